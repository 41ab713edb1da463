#!/usr/bin/env bash
# Makes the stand-in server's TLS key store (also the tests' trust store) under target/, naming
# every host of stubs/hosts, once per build directory. No key file is committed.
set -e
cd "$(dirname "$0")/.."
ks=target/stub-keystore.p12
[ -f "$ks" ] && exit 0
mkdir -p target
san=$(grep -v '^#' stubs/hosts | awk '{print "dns:" $2}' | sort -u | paste -sd, -)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext "SAN=$san" -storetype PKCS12 -keystore "$ks" -storepass changeit -keypass changeit >/dev/null
