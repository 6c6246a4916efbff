/*
 * Asks the server for picture URLs by posting an OssUrlRequest. The reply is parsed as a
 * ResponseResult holding an ArrayList of String. setRequest must come before the run.
 * doInBackground calls the base implementation, posts with a Gson type token, and returns null if
 * anything throws. Every other override only delegates to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.OssUrlRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class OssSourcePictureUrlTask extends BaseApiTask<ArrayList<String>> {
    /**
     * Sent unchanged as the post body on each run.
     */
    private OssUrlRequest request;
    private Activity activity;

    public OssSourcePictureUrlTask(Activity activity, TaskListener<ResponseResult<ArrayList<String>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(OssUrlRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ArrayList<String>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ArrayList<String>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ArrayList<String>> responseResult;

        try {
            // The token names ArrayList<String> explicitly, so the payload is parsed as that list
            // type with String elements.
            Type type = new TypeToken<ResponseResult<ArrayList<String>>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/ossService/getSourcePictureUrl", request, type);
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the caller gets null instead of a partial list.
            responseResult = null;
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<ArrayList<String>> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
