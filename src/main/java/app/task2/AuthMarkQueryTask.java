/*
 * Posts to /user/queryAuthMark with no request body and returns the reply parsed as
 * ResponseResult<QueryAuthMarkResult>. The constructor passes the activity and listener to
 * BaseApiTask and also keeps the activity for the network call. doInBackground first runs the
 * superclass version, then builds the generic response type and posts. Any exception is printed
 * and becomes a null result, which onPostExecute passes to the superclass unchanged.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.QueryAuthMarkResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class AuthMarkQueryTask extends BaseApiTask<QueryAuthMarkResult> {

    /**
     * Kept so doInBackground can pass it to ApiClient.post as the calling context.
     */
    private Activity activity;

    public AuthMarkQueryTask(Activity activity, TaskListener<ResponseResult<QueryAuthMarkResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<QueryAuthMarkResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<QueryAuthMarkResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<QueryAuthMarkResult> result = null;
        try {
            // The anonymous TypeToken subclass keeps the full generic type
            // ResponseResult<QueryAuthMarkResult>, which a plain class literal would lose to
            // erasure, so the nested payload can be parsed.
            Type responseType = new TypeToken<ResponseResult<QueryAuthMarkResult>>() {}.getType();
            result = ApiClient.post(activity, "/user/queryAuthMark", null, responseType);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<QueryAuthMarkResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
