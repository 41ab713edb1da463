/*
 * Sends single sign-on account requests and turns their JSON replies into calls on a single
 * LoginListener. Most request methods pass bean parameters and a string key to
 * UtilHttpConnection.get, with this object as the ResponseCallback. The reply comes back through
 * rendercallback, which matches the key, posts the work to the handler, parses the body with
 * SSOJSONParser and calls onLoginSuccess with the parsed map and the key. The two String-argument
 * token methods instead call the endpoint through AQuery and parse the reply in their own
 * callback. Transport errors arrive in errorcallback and become onLoginError, and replies that
 * arrive while no listener is set are dropped.
 */
package com.alrovio.mobile.android.mylife.service.sso;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.mylife.service.sso.json.SSOJSONParser;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanLogin;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanLoginAll;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanLoginMobilePassword;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanMigrateUser;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanPushUser;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanReAccessToken;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanResetPushUser;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanValidateAccessToken;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.util.HashMap;

import org.json.JSONException;

public class Login implements ResponseCallback {
    Context context;
    /**
     * Built with the looper of the thread that constructs Login, so every runnable posted here
     * runs on that thread. Constructing Login on a thread that has no looper fails.
     */
    Handler handler = new Handler();
    /**
     * Holds one listener at a time, and setOnListener replaces it. Each callback checks it for
     * null when it runs, not when the request was sent, so a listener set after sending still gets
     * the reply.
     */
    private LoginListener listener;
    /**
     * Shared by all requests and overwritten by each parsed reply, so after a callback it holds
     * only the most recent response.
     */
    private SSOJSONParser json = null;
    AQuery aQuery;

    public Login(Context context) {
        this.context = context;
        // Used only by the String overloads of validateAccessToken and reAccessToken; every other
        // request goes through UtilHttpConnection.
        this.aQuery = new AQuery(context);
    }

    public void login(BeanLogin beanLogin) {
        // The key passed here must match a branch in rendercallback, compared ignoring case;
        // otherwise the reply never reaches the listener.
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanLogin.getParamObj(), "loginAlrovio", null, 0,
                this, false, false);
    }

    /**
     * Sent under the key loginMobile, which rendercallback handles in its own branch.
     */
    public void loginMobilePassword(BeanLoginMobilePassword beanLogin) {
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanLogin.getParamObj(), "loginMobile",
                null, 0, this, false, false);
    }

    public void loginAll(BeanLoginAll beanLogin) {
        // Differs from login only in its key, loginAll, and in passing true as the final flag
        // where the other requests pass false.
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanLogin.getParamObj(), "loginAll", null,
                0, this, false, true);
    }

    public void validateAccessToken(String access_token) {
        // Uri.encode escapes the token, so a value such as a&b becomes a%26b and cannot split into
        // a second query parameter.
        String url = "https://accounts.example/api/proxyAPI.php"
                + "?method=validAccessToken&access_token=" + Uri.encode(access_token);
        // This path skips rendercallback and the handler: the callback below parses the reply and
        // notifies the listener directly.
        aQuery.ajax(url, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String data, AjaxStatus status) {
                super.callback(url, data, status);
                // The AjaxStatus is never inspected, so success or error depends only on whether
                // SSOJSONParser accepts the body.
                if (null != listener) {
                    try {
                        json = new SSOJSONParser(data);
                        listener.onLoginSuccess(json.parserData(),
                                "validAccessToken");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // String.valueOf turns a null exception message into the text "null", so
                        // the listener never receives a null string.
                        listener.onLoginError(String.valueOf(e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Uses the same method key as the String overload, but its reply comes back through the
     * validAccessToken branch of rendercallback instead of an inline callback.
     */
    public void validateAccessToken(BeanValidateAccessToken beanValidateAccessToken) {
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanValidateAccessToken.getParamObj(),
                "validAccessToken", null, 0, this, false,
                false);
    }

    public void reAccessToken(String access_token) {
        String url = "https://accounts.example/api/proxyAPI.php"
                + "?method=reAccessToken&access_token=" + Uri.encode(access_token);
        // Works the same way as validateAccessToken(String) with method reAccessToken, and the
        // listener receives the key reAccessToken.
        aQuery.ajax(url, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String data, AjaxStatus status) {
                super.callback(url, data, status);
                if (null != listener) {
                    try {
                        json = new SSOJSONParser(data);
                        listener.onLoginSuccess(json.parserData(),
                                "reAccessToken");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoginError(String.valueOf(e.getMessage()));
                    }
                }
            }
        });
    }

    public void reAccessToken(BeanReAccessToken beanReAccessToken) {
        // The reply is routed by the key reAccessToken, the same key the String overload reports.
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanReAccessToken.getParamObj(),
                "reAccessToken", null, 0, this, false,
                false);
    }

    public void migrateUser(BeanMigrateUser beanMigrateUser) {
        // Sent under the key migrateUser, which has its own branch in rendercallback.
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanMigrateUser.getParamObj(),
                "migrateUser", null, 0, this, false, false);
    }

    public void pushUser(BeanPushUser beanMigrateUser) {
        // The key pushUser shares a branch in rendercallback with resetPushUser.
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanMigrateUser.getParamObj(), "pushUser",
                null, 0, this, false, false);
    }

    public void resetPushUser(BeanResetPushUser beanResetPushUser) {
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanResetPushUser.getParamObj(),
                "resetPushUser", null, 0, this, false,
                false);
    }

    /**
     * A reply is delivered only if a listener is set at the moment its callback runs.
     */
    public void setOnListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void errorcallback(final String msg) {
        // Posting keeps error delivery on the handler's thread, matching the success path, so the
        // listener never sees the two kinds of result on different threads.
        handler.post(new Runnable() {
            public void run() {
                if (null != listener) {
                    listener.onLoginError(String.valueOf(msg));
                }
            }
        });
    }

    // Parses the response on the handler's thread and reports it under the request key
    @Override
    public void rendercallback(final String data, final String connection_key) {
        // Keys are compared with equalsIgnoreCase, so LOGINALL also matches. A null key throws
        // here, and a key with no branch produces no callback at all.
        if (connection_key
                .equalsIgnoreCase("loginAlrovio")
                || connection_key
                .equalsIgnoreCase("loginAll")) {
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(
                                    data);
                            // Each branch runs the same parse-and-notify steps and differs only in
                            // the keys it accepts; the listener receives the key as it arrived
                            // here.
                            listener.onLoginSuccess(json.parserData(), connection_key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onLoginError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        } else if (connection_key
                .equalsIgnoreCase("loginMobile")) {
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(
                                    data);
                            listener.onLoginSuccess(json.parserData(), connection_key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onLoginError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        } else if (connection_key
                .equalsIgnoreCase("validAccessToken")) {
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(data);
                            listener.onLoginSuccess(json.parserData(), connection_key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onLoginError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        } else if (connection_key
                .equalsIgnoreCase("reAccessToken")) {
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(
                                    data);
                            listener.onLoginSuccess(json.parserData(), connection_key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onLoginError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        } else if (connection_key
                .equalsIgnoreCase("migrateUser")) {
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(data);
                            listener.onLoginSuccess(json.parserData(), connection_key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onLoginError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        } else if (connection_key
                .equalsIgnoreCase("pushUser")
                || connection_key
                .equalsIgnoreCase("resetPushUser")) {
            // pushUser and resetPushUser share this branch, and the listener tells them apart only
            // by the key argument.
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(
                                    data);
                            listener.onLoginSuccess(json.parserData(), connection_key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onLoginError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        }
    }

    /**
     * onLoginSuccess receives the parsed map together with the request key, so one listener can
     * handle every request kind.
     */
    public interface LoginListener {
        public void onLoginSuccess(HashMap<String, Object> data, String key);

        public void onLoginError(String msg);
    }
}
