/*
 * Wraps one shared OkHttp client to send asynchronous GET and JSON POST requests, and hands each
 * result back through a CallBack posted on the main thread handler from MainUtils. Transport
 * errors are mapped to negative error codes. Responses on the GET and string-map POST paths are
 * first scanned for login-expired markers. When one is found and no re-login is running, the
 * static onReLogin flag is raised and reLogin signs in again with the credentials kept in
 * PreferencesUtils. It then stores the new token and replays the same request with the same
 * callback, so PreferencesUtils must be initialized before any re-login can run.
 */
package com.telvario.vehicle.usanew.util;

import android.text.TextUtils;

import com.telvario.vehicle.usanew.mode.model.LoginModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpUtils {

    private static final String TAG = "OkHttpUtils";

    /**
     * Negative values, outside the range of HTTP status codes; the first three come from
     * checkFailureMessage, and the last from reLogin when signing in again fails.
     */
    public static final int REQUEST_ERROR_CODE_TIME_OUT = -78901;
    public static final int REQUEST_ERROR_CODE_CONN = -78902;
    public static final int REQUEST_ERROR_CODE_OTHER = -78903;
    public static final int REQUEST_ERROR_CODE_LOGON = -78904;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

    /**
     * One client shared by every request here, so cancelAll reaches all of them through its
     * dispatcher.
     */
    private static OkHttpClient OK_HTTP_CLIENT = new OkHttpClient();

    /**
     * Set when a re-login starts and cleared on either login outcome; while it is set, a further
     * login-expired response reaches its callback as an ordinary response instead of starting a
     * second login.
     */
    private static boolean onReLogin;

    private OkHttpUtils() {
    }

    /**
     * OkHttp reports cancelled calls to onFailure, which checkFailureMessage turns into
     * REQUEST_ERROR_CODE_OTHER.
     */
    public static void cancelAll() {
        OK_HTTP_CLIENT.dispatcher().cancelAll();
    }

    public static void makeGetRequest(String url, CallBack callBack) {
        // The headers map is a fresh mutable HashMap because reLogin adds the token header to it
        // before replaying the request.
        makeGetRequest(url, new HashMap<>(1), callBack);
    }

    public static void makeGetRequest(final String url, final Map<String, String> headers, final CallBack callBack) {
        //创建一个Request
        final Request request = new Request.Builder()
                .url(url)
                .headers(Headers.of(headers))
                .build();
        // enqueue runs the call off the caller's thread; both outcomes are reposted to the main
        // thread handler before the callback sees them.
        OK_HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final int errCode = checkFailureMessage(e);
                MainUtils.mainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(errCode);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int responseCode = response.code();
                // The body is read fully into a string on OkHttp's thread, so the posted runnable
                // only gets plain values; OkHttp gives a non-null body to responses passed to
                // onResponse.
                final String responseBody = response.body().string();

                MainUtils.mainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a body containing "\"Code\":430" while no re-login runs sets
                        // the flag and hands the request to reLogin; the callback then hears only
                        // from the replayed request or from a REQUEST_ERROR_CODE_LOGON failure.
                        if (checkNeedReLogin(responseBody) && !onReLogin) {
                            onReLogin = true;
                            reLogin("Get", url, null, headers, callBack);
                        } else {
                            callBack.onResponse(responseCode, responseBody);
                        }
                    }
                });
            }
        });
    }

    public static void makePostRequest(String url, HashMap<String, String> params, CallBack callBack) {
        // A null params map becomes an empty one, so the request body is "{}".
        makePostRequest(url, params == null ? new HashMap<String, String>(1) : params, new HashMap<String, String>(1), callBack);
    }

    public static void makePostRequest(final String url, HashMap<String, String> params, Map<String, String> headers, final CallBack callBack) {
        if (params == null) {
            params = new HashMap<>();
        }
        // Params are serialized as one JSON object; for example {a=1} gives {"a":"1"}, since every
        // value is a String.
        final RequestBody body = RequestBody.create(JSON, new JSONObject(params).toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .headers(Headers.of(headers))
                .build();
        // Effectively final alias of params, so the callback can pass the same map to a replayed
        // POST.
        final HashMap<String, String> newParams = params;
        OK_HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final int errCode = checkFailureMessage(e);
                MainUtils.mainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(errCode);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int responseCode = response.code();
                final String responseBody = response.body().string();

                MainUtils.mainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (checkNeedReLogin(responseBody) && !onReLogin) {
                            onReLogin = true;
                            reLogin("Post", url, newParams, headers, callBack);
                        } else {
                            callBack.onResponse(responseCode, responseBody);
                        }
                    }
                });
            }
        });
    }


    /**
     * Takes values of any type for the JSON body; responses on this path skip the login-expired
     * check, so it never starts reLogin.
     */
    public static void makeObjectPostRequest(final String url, HashMap<String, Object> params, Map<String, String> headers, final CallBack callBack){
        if (params == null) {
            params = new HashMap<>();
        }
        final RequestBody body = RequestBody.create(JSON, new JSONObject(params).toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .headers(Headers.of(headers))
                .build();
        OK_HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final int errCode = checkFailureMessage(e);
                MainUtils.mainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(errCode);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int responseCode = response.code();
                final String responseBody = response.body().string();

                MainUtils.mainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                            callBack.onResponse(responseCode, responseBody);
                    }
                });
            }
        });
    }



    /**
     * Timeout is tested first; anything that is neither a timeout nor a refused connection,
     * cancellation included, falls into REQUEST_ERROR_CODE_OTHER.
     */
    private static int checkFailureMessage(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return REQUEST_ERROR_CODE_TIME_OUT;
        } else if (e instanceof ConnectException) {
            return REQUEST_ERROR_CODE_CONN;
        } else {
            return REQUEST_ERROR_CODE_OTHER;
        }
    }

    /**
     * Plain substring checks on the raw body with no JSON parsing; a body containing any of the
     * three markers anywhere counts, whatever the status code.
     */
    private static boolean checkNeedReLogin(String body) {
        return body.indexOf("LogonOut") > -1
                || body.indexOf("\"Code\":430") > -1
                || body.indexOf("No Logon (LOGIN CUSTOM)") > -1;
    }

    /**
     * Missing stored credentials come back from getString as empty strings and are still sent to
     * the login.
     */
    private static void reLogin(final String type, final String url, final HashMap<String, String> params, final Map<String, String> headers, final CallBack callBack) {
        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance();
        String username = preferencesUtils.getString(PreferencesUtils.KEY_USERNAME);
        String password = preferencesUtils.getString(PreferencesUtils.KEY_PASSWORD);
        String userType = preferencesUtils.getString(PreferencesUtils.KEY_USER_TYPE);
        new LoginModel().login(username, password, userType, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int errCode) {
                Logger.ec(errCode);
                // Cleared before any callback runs, so a later login-expired response can start a
                // new re-login.
                onReLogin = false;
                callBack.onFailure(REQUEST_ERROR_CODE_LOGON);
            }

            @Override
            public void connectSuccess(int responseCode, String body) {
                Logger.response(responseCode, body);
                onReLogin = false;
                // Each rejection reports REQUEST_ERROR_CODE_LOGON; only a 200 body that parses to
                // JSON with a positive UId is accepted. For example {"UId":17,"TokenPass":"t"}
                // passes and {"UId":0} fails.
                if (TextUtils.isEmpty(body)) {
                    callBack.onFailure(REQUEST_ERROR_CODE_LOGON);
                } else if (body.indexOf("the password invalid") > -1) {
                    callBack.onFailure(REQUEST_ERROR_CODE_LOGON);
                } else if (responseCode != 200) {
                    callBack.onFailure(REQUEST_ERROR_CODE_LOGON);
                } else {
                    JSONObject json = JSONUtils.parseString2Object(body);
                    if (json == null) {
                        callBack.onFailure(REQUEST_ERROR_CODE_LOGON);
                    } else if (json.optInt("UId", 0) <= 0) {
                        callBack.onFailure(REQUEST_ERROR_CODE_LOGON);
                    } else {
                        String token = json.optString("TokenPass");
                        // The token is saved before the replay, so later requests can read it from
                        // preferences.
                        PreferencesUtils.getInstance().putString(PreferencesUtils.KEY_TOKEN, token);
                        headers.put("Token ", token);
                        // "Get" replays as GET; any other type ("Post" here) replays through the
                        // string-map POST with the original params.
                        if (type.equals("Get")) {
                            OkHttpUtils.makeGetRequest(url, headers, callBack);
                        } else {
                            OkHttpUtils.makePostRequest(url, params, headers, callBack);
                        }
                    }
                }
            }
        });
    }

    /**
     * Results arrive on the main thread handler; onResponse gets the HTTP status and body for any
     * status, and onFailure gets one of the REQUEST_ERROR_CODE values.
     */
    public interface CallBack {
        void onResponse(int responseCode, String body);

        void onFailure(int errCode);
    }

    public interface DownloadImageCallback{
        void onResponse(byte[] bytes);
        void onFailure(String error);
    }
}
