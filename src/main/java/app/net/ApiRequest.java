/*
 * Sends one JSON POST through OkHttp and returns the response body as a string, or a canned error
 * JSON from JsonResponses when the call fails. execute2 builds a fresh client and request for each
 * attempt, and the client's HeaderInterceptor calls buildHeaders at send time, so every attempt
 * carries a new request id, a server-adjusted timestamp, the session id and a signature over the
 * exact body bytes. Calls to URLs containing the login path are RSA-encrypted on the way out and
 * decrypted on the way back. Response headers feed state back into LocalStore and BaseApiTask's
 * static fields, and a timestamp header of "1" triggers up to three repeats.
 */
package app.net;

import android.text.TextUtils;

import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.utils.Codec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import app.util3.JsonResponses;
import app.util3.Logger;
import app.util3.NetworkUtils;
import app.util3.RequestPhoneResolver;
import app.util3.RsaCipher;
import permission.LocalStore;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpException;

public class ApiRequest {
    private static final String TAG = "g";

    /**
     * Static, so it is shared by all instances and threads; getAndIncrement gives each header
     * build a distinct id starting at 0, and a repeated attempt gets a new id.
     */
    private static AtomicLong requestCounter = new AtomicLong(0L);

    private String shortUrl = "";
    private ApiRequestParams params;
    /**
     * Counts repeats of this instance; execute2 recurses only while it is below 3 and resets it to
     * 0 once a response needs no repeat.
     */
    private int retryCount = 0;

    public ApiRequest(ApiRequestParams params) {
        this.params = params;

        if (this.params != null && this.params.url != null) {
            // Only the request base URL is stripped: a url of that base plus "/user/info" becomes
            // "/user/info...", while a trial URL stays whole. The result is passed only to
            // LogUtils calls.
            shortUrl = this.params.url.replace(LocalStore.getRequestUrl(), "") + "...";
        }
    }

    /**
     * A new client per attempt, each with 15-second connect, write and read timeouts; headers are
     * added by the interceptor when the call is sent, not here.
     */
    private OkHttpClient buildClient(ApiRequestParams params) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.addInterceptor(new HeaderInterceptor(params));
        return builder.build();
    }

    private Request buildRequest() {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(params.url);
        // Defaulting an empty or null body to "{}" here, before the interceptor runs, means
        // buildHeaders already finds "{}" and signs the same body that is posted.
        if (TextUtils.isEmpty(params.body)) {
            params.body = "{}";
        }

        // Only URLs containing the login path send RSA-encrypted UTF-8 bytes; the content type
        // still says JSON.
        if (params.url.contains("/user/loginMd5")) {
            try {
                byte[] paramsBytes = params.body.getBytes(Charset.forName("UTF-8"));
                // 登录接口加密处理
                paramsBytes = RsaCipher.encrypt(paramsBytes);
                RequestBody requestBody =
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsBytes);
                requestBuilder.post(requestBody);
            } catch (Exception e) {
                // If encryption fails, no body is attached and the builder keeps its default GET
                // method.
                e.printStackTrace();
            }
        } else {
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.body);
            requestBuilder.post(requestBody);
        }
        return requestBuilder.build();
    }

    /**
     * Runs on every interceptor call, so all values reflect the moment of sending. Only X-Raid
     * from a stored user and sid are skipped when their source is null; the other values are put
     * as returned.
     */
    private HashMap<String, String> buildHeaders(ApiRequestParams params) {
        HashMap<String, String> headers = new HashMap<>();

        headers.put("Connection", "Keep-Alive");
        headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.1.1; ja-jp; Galaxy Nexus Build/JRO03H) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");

        long requestId = requestCounter.getAndIncrement();
        LogUtils.logRequestId(shortUrl, requestId);
        headers.put("requestId", requestId + "");
        headers.put("platform", "android");
        headers.put("source", NetworkUtils.getSource(params.context));
        headers.put("clientVersion", "20250426210000");

        headers.put("externalClientVersion", "v" + NetworkUtils.getAppVersion(params.context));

        headers.put("imsi", NetworkUtils.getImsi(params.context));
        headers.put("udid", NetworkUtils.getUdid(params.context));

        // For paths RequestPhoneResolver reports as cached, the phone comes from it; otherwise it
        // comes from the stored user, and with no stored user X-Raid is absent.
        if (RequestPhoneResolver.isCachedRequestPath(params.path)) {
            headers.put("X-Raid", RequestPhoneResolver.consumePendingPhone(params.path));
        } else {
            UserInfo userInfo = LocalStore.getUserInfo();
            if (userInfo != null) {
                headers.put("X-Raid", userInfo.phone);
            }
        }

        // The same value is used for the timestamp header and for the signature below, so both see
        // one instant.
        Long timeStamp = currentTimestamp();
        headers.put("timestamp", String.valueOf(timeStamp));

        String sessionId = LocalStore.getSid();
        LogUtils.logSessionId(shortUrl, sessionId);
        if (sessionId != null) {
            headers.put("sid", sessionId);
        }

        if (!params.noSign) {
            if (TextUtils.isEmpty(params.body)) {
                params.body = "{}";
            }

            // The signature covers the bytes actually sent: for the login path the body is
            // encrypted again here with the same call buildRequest uses.
            byte[] paramsBytes = params.body.getBytes(Charset.forName("UTF-8"));
            if (params.url.contains("/user/loginMd5")) {
                try {
                    paramsBytes = RsaCipher.encrypt(paramsBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An encryption failure returns the headers with no sign entry.
                    return headers;
                }
            }
            // Uses the same IMSI, UDID, session id and timestamp sources as the headers set above,
            // plus the app id and the platform string "android".
            headers.put("sign", Codec.sign(NetworkUtils.getAppId(params.context), "android", NetworkUtils.getImsi(params.context), LocalStore.getSid(), NetworkUtils.getUdid(params.context), paramsBytes, timeStamp));
        }

        return headers;
    }

    /**
     * Local clock plus the stored server offset, when one exists: a local 1,000,000 with a delta
     * of 5,000 gives 1,005,000; with no stored offset, the local time is used unchanged.
     */
    private Long currentTimestamp() {
        Long currentTimeStamp = System.currentTimeMillis();
        Long delta = LocalStore.getServerTimeDelta();
        if (delta != null) {
            currentTimeStamp += delta;
        }
        return currentTimeStamp;
    }

    private boolean needsRetry(Response response) {
        String timestamp = response.header("timestamp");
        // Only a timestamp header equal to exactly "1" means repeat; an absent header or any other
        // value means no repeat.
        return timestamp != null && "1".equals(timestamp);
    }

    /**
     * A missing header leaves the previous static value in place; the field is shared by all
     * tasks.
     */
    private void applyAppUpdateHeader(Response response) {
        String appUpdateHeader = response.header("appUpdate");
        if (appUpdateHeader != null) {
            BaseApiTask.APP_UPDATE_MODE = appUpdateHeader;
        }
    }

    /**
     * Each changeFlag header that is present overwrites the matching static field on BaseApiTask;
     * absent headers keep earlier values.
     */
    private void applyChangeFlags(Response response) {
        String changeFlag0 = response.header("changeFlag0");
        if (changeFlag0 != null) {
            BaseApiTask.CHANGEFLAG0 = changeFlag0;
        }

        String changeFlag1 = response.header("changeFlag1");
        if (changeFlag1 != null) {
            BaseApiTask.CHANGEFLAG1 = changeFlag1;
        }

        String changeFlag2 = response.header("changeFlag2");
        if (changeFlag2 != null) {
            BaseApiTask.CHANGEFLAG2 = changeFlag2;
        }

        String changeFlag4 = response.header("changeFlag4");
        if (changeFlag4 != null) {
            BaseApiTask.CHANGEFLAG4 = changeFlag4;
        }

        String changeFlag5 = response.header("changeFlag5");
        if (changeFlag5 != null) {
            BaseApiTask.CHANGEFLAG5 = changeFlag5;
        }

        String changeFlag6 = response.header("changeFlag6");
        if (changeFlag6 != null) {
            BaseApiTask.CHANGEFLAG6 = changeFlag6;
        }

        String changeFlag7 = response.header("changeFlag7");
        if (changeFlag7 != null) {
            BaseApiTask.CHANGEFLAG7 = changeFlag7;
        }
    }

    private void applyKeyHeader(Response response) {
        String keyHeader = response.header("key");
        if (keyHeader != null) {
            // An absent key header keeps the previously stored key.
            LocalStore.setEncryptKey(keyHeader);
        }
    }

    private void applySidHeader(Response response) {
        String sidHeader = response.header("sid");
        if (sidHeader != null) {
            // The new session id is what the next buildHeaders call sends and signs.
            LocalStore.setSid(sidHeader);
        }
    }

    /**
     * Server time is taken only when the round trip since requestTimestamp took at most 1000 ms,
     * and it only moves forward: a timestamp not newer than the latest stored one is ignored.
     * Example: a server time of 1,700,000,005,000 read at local 1,700,000,000,000 stores a delta
     * of 5,000.
     */
    private void syncServerTime(Response response, long requestTimestamp) {
        String timeStampString = response.header("timestamp");
        if (timeStampString != null) {
            long currentTimeStamp = System.currentTimeMillis();
            long deltaRequestStamp = currentTimeStamp - requestTimestamp;
            if (deltaRequestStamp > 1000) {
                return;
            }

            if (!TextUtils.isEmpty(timeStampString)) {
                Long timeStamp = Long.parseLong(timeStampString);
                if (timeStamp > LocalStore.getLatestServerTime()) {
                    LocalStore.setLatestServerTime(timeStamp);
                    LocalStore.setServerTimeDelta(timeStamp - currentTimeStamp);
                }
            }
        }
    }

    /**
     * Checked failures come back as canned JSON text rather than exceptions, so callers such as
     * ApiClient can always parse the result the same way.
     */
    public String execute2() {
        if (params == null) {
            return JsonResponses.loadFailedJson();
        }

        LogUtils.logRequestStart(params);
        LogUtils.logRequest(shortUrl, params);

        // Taken before the client is built, so syncServerTime measures the whole round trip, setup
        // included.
        long requestTimestamp = Calendar.getInstance().getTimeInMillis();
        OkHttpClient client = buildClient(params);
        Request request = buildRequest();
        Response response;
        try {
            // Each specific catch must precede IOException because these types are its subclasses.
            // Timeouts map to the network error, SecurityException to the phone-permission error,
            // and the rest to load failure.
            response = client.newCall(request).execute();
        } catch (ConnectTimeoutException e) {
            LogUtils.logConnectTimeout(e);
            return JsonResponses.networkErrorJson();
        } catch (SocketTimeoutException e) {
            LogUtils.logSocketTimeout(e);
            return JsonResponses.networkErrorJson();
        } catch (SecurityException e) {
            LogUtils.logSecurityException(e);
            return JsonResponses.phonePermissionErrorJson();
        } catch (UnsupportedEncodingException e) {
            LogUtils.logUnsupportedEncoding(e);
            return JsonResponses.loadFailedJson();
        } catch (HttpException e) {
            LogUtils.logHttpException(e);
            return JsonResponses.loadFailedJson();
        } catch (IOException e) {
            LogUtils.logIOException(e);
            return JsonResponses.loadFailedJson();
        }

        // On a non-2xx status the body is closed unread and no response headers are applied.
        if (!response.isSuccessful()) {
            response.close();
            return JsonResponses.loadFailedJson();
        }

        // These run before the repeat check, so the session id, key and clock offset are taken
        // even from responses that lead to a repeat.
        applySidHeader(response);
        applyKeyHeader(response);
        syncServerTime(response, requestTimestamp);

        // At most three repeats, four sends in all, and each recursive call builds new headers. If
        // the fourth response still asks to repeat, it is processed as the final one.
        if (needsRetry(response) && retryCount < 3) {
            response.close();
            retryCount += 1;
            return execute2();
        }
        retryCount = 0;

        // Only the final response sets the change flags and the update mode.
        applyChangeFlags(response);
        applyAppUpdateHeader(response);

        String returnedString;
        if (params.url.contains("/user/loginMd5")) {
            // 登陆接口解密处理
            try {
                // Login responses are read as raw bytes and RSA-decrypted; the bytes become text
                // in the platform default charset.
                byte[] bytes = response.body().bytes();
                bytes = RsaCipher.decrypt(bytes);
                returnedString = new String(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                return JsonResponses.loadFailedJson();
            }
        } else {
            try {
                // string() reads the body fully and closes it.
                returnedString = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return JsonResponses.loadFailedJson();
            }
        }
        LogUtils.logResponse(shortUrl, returnedString);
        return returnedString;
    }

    /**
     * A non-static inner class, so it can call the enclosing instance's buildHeaders. addHeader
     * appends rather than replaces.
     */
    private class HeaderInterceptor implements Interceptor {
        private ApiRequestParams params;

        public HeaderInterceptor(ApiRequestParams params) {
            this.params = params;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            HashMap<String, String> headerHashMap = buildHeaders(params);

            Set<Map.Entry<String, String>> set = headerHashMap.entrySet();
            for (Map.Entry<String, String> entry : set) {
                String key = entry.getKey();
                String value = entry.getValue();
                requestBuilder.addHeader(key, value);
            }

            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }

    private static class LogUtils {
        public static void logConnectTimeout(Exception e) {
            Logger.warnWithThrowable(TAG, "@@...scs...网络请求异常...ConnectTimeoutException", e);
        }

        public static void logHttpException(Exception e) {
            Logger.warnWithThrowable(TAG, "@@...scs...网络请求异常...HttpException", e);
        }

        public static void logIOException(Exception e) {
            Logger.warnWithThrowable(TAG, "@@...scs...网络请求异常...IOException", e);
        }

        public static void logRequest(String url, ApiRequestParams params) {
        }

        public static void logRequestId(String url, long requestId) {
        }

        public static void logRequestStart(ApiRequestParams params) {

        }

        public static void logResponse(String url, String responseString) {
        }

        public static void logSecurityException(Exception e) {
            Logger.warnWithThrowable(TAG, "@@...scs...网络请求异常...SecurityException", e);
        }

        public static void logSessionId(String url, String sessionId) {
        }

        public static void logSocketTimeout(Exception e) {
            Logger.warnWithThrowable(TAG, "@@...scs...网络请求异常...SocketTimeoutException", e);
        }

        public static void logUnsupportedEncoding(Exception e) {
            Logger.warnWithThrowable(TAG, "@@...scs...网络请求异常...UnsupportedEncodingException", e);
        }
    }
}
