package app.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalvonex.supercarstore.model.base.ResponseResult;

import java.lang.reflect.Type;

import app.util3.JsonResponses;
import permission.LocalStore;

public final class ApiClient {
    private enum HttpMethod {
        POST(""),
        GET("");
        private String label = null;
        private HttpMethod(String label){
            this.label = label;
        }
    }

    /**
     * Both addresses come from LocalStore's settings: the trial URL in trial mode, else the
     * request URL (whose default is the production entry of ServerEnvironment).
     */
    public static String getBaseUrl() {
        return LocalStore.getUseTrialUrl() ? LocalStore.getTrialUrl() : LocalStore.getRequestUrl();
    }

    public static String buildUrl(String path) {
        return getBaseUrl() + path;
    }

    public static <K, T> ResponseResult<T> request(Context context, HttpMethod method, String path, K body, Type type) {
        if (method == HttpMethod.POST) {
            return doPost(context, path, body, type);
        }
        return null;
    }

    /**
     * The result's type is the one the caller assigns or casts it to; type describes the same.
     */
    @SuppressWarnings("unchecked")
    public static <K, R extends ResponseResult<?>> R post(Context context, String path, K body, Type type) {
        return (R) request(context, HttpMethod.POST, path, body, type);
    }

    /**
     * Returns null on any failure while building, sending or parsing, so callers must check for
     * null. type has to describe the whole ResponseResult<T>, not only T.
     */
    private static <K, T> ResponseResult<T> doPost(Context context, String path, K body, Type type) {
        ResponseResult<T> retunedResponseResult = null;
        try {
            ApiRequestParams params = new ApiRequestParams();
            params.context = context;
            params.url = buildUrl(path);
            params.body = JsonResponses.toJson(body);
            // false makes ApiRequest add a sign header computed over the body.
            params.noSign = false;
            params.files = null;
            // The relative path is kept apart from url so header building can look it up in
            // RequestPhoneResolver.
            params.path = path;
            String jsonResp = new ApiRequest(params).execute2();
            retunedResponseResult = JSON.parseObject(jsonResp, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retunedResponseResult;
    }
}
