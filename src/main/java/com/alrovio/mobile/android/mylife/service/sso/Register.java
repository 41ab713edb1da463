/*
 * Sends the three kinds of single sign-on registration request and reports each parsed JSON reply
 * to a single RegisterListener. Each request method passes bean parameters and a key to
 * UtilHttpConnection.get with this object as the callback. rendercallback matches the key, posts
 * to the handler, parses the body with SSOJSONParser and calls onRegisterSuccess, while
 * errorcallback posts onRegisterError. Replies that arrive while no listener is set are dropped.
 */
package com.alrovio.mobile.android.mylife.service.sso;

import android.content.Context;
import android.os.Handler;

import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.mylife.service.sso.json.SSOJSONParser;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanRegisterAll;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanRegisterGlobal;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanRegisterMobilePassword;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.util.HashMap;

import org.json.JSONException;

public class Register implements ResponseCallback {
    Context context;

    /**
     * Bound to the looper of the constructing thread, so listener calls run on that thread; a
     * thread without a looper cannot construct Register.
     */
    Handler handler = new Handler();
    private RegisterListener listener;
    /**
     * Shared by all requests and overwritten by each reply.
     */
    private SSOJSONParser json = null;


    public Register(Context context) {
        this.context = context;
    }


    public void registerGlobal(BeanRegisterGlobal beanRegisterGlobal) {
        // The key registerAlroVio must match the first branch of rendercallback, compared ignoring
        // case.
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanRegisterGlobal.getParamObj(),
                "registerAlroVio", null, 0, this, false,
                false);
    }

    public void registerMobilePassword(BeanRegisterMobilePassword beanRegisterMobilePassword) {
        // The key starts with a space. rendercallback compares it against the same spaced text,
        // and equalsIgnoreCase does not trim, so the key here and in both places in rendercallback
        // must change together.
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanRegisterMobilePassword.getParamObj(),
                " registerMobile", null, 0, this, false,
                false);
    }

    public void registerAll(BeanRegisterAll beanRegisterAll) {
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanRegisterAll.getParamObj(), "registerAll",
                null, 0, this, false, false);
    }

    public void setOnListener(RegisterListener listener) {
        this.listener = listener;
    }

    @Override
    public void errorcallback(final String msg) {
        // Error delivery is posted too, so it runs on the same thread as success callbacks.
        handler.post(new Runnable() {
            public void run() {
                if (null != listener) {
                    listener.onRegisterError(String.valueOf(msg));
                }
            }
        });
    }

    // Global and all-in-one registrations are both reported as "registerAlroVio"
    @Override
    public void rendercallback(final String data, final String connection_key) {
        // A key other than the three sent above produces no callback, and a null key throws.
        if (connection_key
                .equalsIgnoreCase("registerAlroVio")
                || connection_key
                .equalsIgnoreCase("registerAll")) {
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(
                                    data);
                            listener.onRegisterSuccess(json.parserData(),
                                    "registerAlroVio");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A null exception message reaches the listener as the text "null"
                            // because of String.valueOf.
                            listener.onRegisterError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        } else if (connection_key
                .equalsIgnoreCase(" registerMobile")) {
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(
                                    data);
                            // The listener receives the fixed spaced key, the same text the
                            // request was sent with.
                            listener.onRegisterSuccess(json.parserData(), " registerMobile");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRegisterError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        }
    }

    /**
     * onRegisterSuccess gets the parsed map and a fixed key: registerAlroVio for both global and
     * all-in-one registrations, or the spaced registerMobile key.
     */
    public interface RegisterListener {
        public void onRegisterSuccess(HashMap<String, Object> data, String key);

        public void onRegisterError(String msg);
    }
}
