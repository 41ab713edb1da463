/*
 * Sends account profile and password requests and reports each parsed JSON reply to a single
 * UserProfileListener. Each request method passes bean parameters, an endpoint and a method key to
 * UtilHttpConnection.get with this object as the callback. Most requests use the proxy endpoint,
 * while the access-token profile lookup and the profile update by user id each go to their own
 * host. rendercallback matches the key ignoring case, posts to the handler, parses with
 * SSOJSONParser and calls onProfileSuccess with the map and key. errorcallback posts
 * onProfileError, and replies that arrive with no listener set are dropped.
 */
package com.alrovio.mobile.android.mylife.service.sso;

import android.content.Context;
import android.os.Handler;

import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.mylife.service.sso.json.SSOJSONParser;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanChangePassword;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanForgetPassword;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanGetProfileByAccessToken;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanGetProfileByUID;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanUpdatePassword;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanUpdatePasswordByUID;
import com.alrovio.mobile.android.service.sso.model.BeanUpdateProfileByUserId;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.util.HashMap;

import org.json.JSONException;

public class UserProfile implements ResponseCallback {
    /**
     * Checked for null inside each posted runnable, so a reply that arrives before a listener is
     * set is lost.
     */
    private UserProfileListener listener = null;

    /**
     * Bound to the looper of the thread that constructs UserProfile, so all listener calls run
     * there.
     */
    Handler handler = new Handler();
    /**
     * Shared across requests and overwritten by each reply, so it holds only the last parsed
     * response.
     */
    private SSOJSONParser json = null;
    private Context context;

    public UserProfile(Context context) {
        this.context = context;
    }


    public void setOnListener(UserProfileListener listener) {
        this.listener = listener;
    }

    public void getProfileByAccessToken(BeanGetProfileByAccessToken beanGetProfileByAccessToken) {
        // Uses a separate user-info endpoint, and its key getProfileByAccessToken has its own
        // branch in rendercallback.
        UtilHttpConnection.get(context, "https://userinfo.example/me",
                beanGetProfileByAccessToken.getParamObj(),
                "getProfileByAccessToken", null, 0, this, false,
                false);
    }

    public void getProfileByUID(BeanGetProfileByUID beanGetProfileByUID) {
        // Sent under the key getProfileByUid. Matching ignores case, so UID and Uid route alike,
        // but the letters must agree.
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanGetProfileByUID.getParamObj(),
                "getProfileByUid", null, 0, this, false,
                false);
    }

    public void setUpdatePassword(BeanUpdatePassword beanUpdatePassword) {
        // The key updatePassword is distinct from updatePasswordByUid below, and each has its own
        // branch.
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanUpdatePassword.getParamObj(),
                "updatePassword", null, 0, this, false,
                false);
    }

    public void setUpdatePasswordByUID(BeanUpdatePasswordByUID beanUpdatePasswordByUID) {
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanUpdatePasswordByUID.getParamObj(),
                "updatePasswordByUid", null, 0, this, false,
                false);
    }

    public void setChangePassword(BeanChangePassword beanChangePassword) {
        // Routed by the key changePassword, separate from both update-password keys.
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanChangePassword.getParamObj(),
                "changePassword", null, 0, this, false, false);
    }

    public void setUpdateProfileByUserId(BeanUpdateProfileByUserId beanUpdateProfileByUserId) {
        // Goes to a different REST host and uses the underscored key update_profile_by_userid,
        // which rendercallback matches with the same spelling.
        UtilHttpConnection.get(context, "https://auth-adapter.example/rest/",
                beanUpdateProfileByUserId.getParamObj(),
                "update_profile_by_userid", null, 0, this, false,
                false);
    }

    public void setForgetPassword(BeanForgetPassword beanForgetPassword) {
        // The key forgotPasswordAll differs from the method name, and routing depends only on the
        // key.
        UtilHttpConnection.get(context, "https://accounts.example/api/proxyAPI.php",
                beanForgetPassword.getParamObj(),
                "forgotPasswordAll", null, 0, this, false,
                false);
    }

    @Override
    public void errorcallback(final String msg) {
        // Posting keeps error delivery on the handler's thread, the same thread as success
        // callbacks.
        handler.post(new Runnable() {
            public void run() {
                if (null != listener) {
                    listener.onProfileError(String.valueOf(msg));
                }
            }
        });
    }

    // Parses the response on the handler's thread and reports it under the request key
    @Override
    public void rendercallback(final String data, final String method) {
        // There are seven branches, one per request key sent above, and each runs the same
        // parse-and-notify steps. The parameter is the connection key, passed to the listener as
        // its method argument. Any other key gives no callback, and a null key throws.
        if (method
                .equalsIgnoreCase("getProfileByAccessToken")) {
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(
                                    data);
                            listener.onProfileSuccess(json.parserData(),
                                    method);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // String.valueOf turns a null exception message into the text "null",
                            // so onProfileError never gets a null string.
                            listener.onProfileError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        } else if (method
                .equalsIgnoreCase("updatePassword")) {
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(
                                    data);
                            listener.onProfileSuccess(json.parserData(),
                                    method);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onProfileError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        } else if (method
                .equalsIgnoreCase("updatePasswordByUid")) {
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(
                                    data);
                            listener.onProfileSuccess(json.parserData(), method);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onProfileError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        } else if (method.equalsIgnoreCase("changePassword")) {
            // Matches changePassword ignoring case, so CHANGEPASSWORD would also route here.
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(
                                    data);
                            listener.onProfileSuccess(json.parserData(), method);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onProfileError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        } else if (method
                .equalsIgnoreCase("update_profile_by_userid")) {
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(
                                    data);
                            listener.onProfileSuccess(json.parserData(), method);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onProfileError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        } else if (method
                .equalsIgnoreCase("getProfileByUid")) {
            // Matches the key sent by getProfileByUID. The listener receives the key as it
            // arrived, not as it was spelled in the request method.
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(
                                    data);
                            listener.onProfileSuccess(json.parserData(),
                                    method);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onProfileError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        } else if (method
                .equalsIgnoreCase("forgotPasswordAll")) {
            // This is the last branch; a key that reaches past it is ignored without notifying the
            // listener.
            handler.post(new Runnable() {
                public void run() {
                    if (null != listener) {
                        try {
                            json = new SSOJSONParser(
                                    data);
                            listener.onProfileSuccess(json.parserData(),
                                    method);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onProfileError(String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
        }
    }

    /**
     * onProfileSuccess receives the parsed map and the request key, so one listener can tell the
     * seven request kinds apart.
     */
    public interface UserProfileListener {
        public void onProfileSuccess(HashMap<String, Object> data, String method);

        public void onProfileError(String msg);
    }
}
