/*
 * Requests an OssStsResult from "/ossService/getSts" for one fixed bucket and returns it wrapped
 * in a ResponseResult. Unlike the tasks that take a request, this one has no setRequest.
 * doInBackground builds its own OssRequest on every run, so callers only construct and start it.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.OssRequest;
import com.jalvonex.supercarstore.model.OssStsResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class GetOssStsTask extends BaseApiTask<OssStsResult> {
    private Activity activity;

    public GetOssStsTask(Activity activity, TaskListener<ResponseResult<OssStsResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<OssStsResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<OssStsResult> doInBackground(String... params) {
        // The base implementation runs first, but its return value is discarded, and params is not
        // used anywhere else.
        super.doInBackground(params);
        OssRequest ossRequest = new OssRequest();
        // The bucket name is a fixed literal, so every instance asks for the same bucket; changing
        // the target means editing this line.
        ossRequest.bucket = "scs-pic";
        ResponseResult result = null;
        try {
            Type type = new TypeToken<ResponseResult<OssStsResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/ossService/getSts", ossRequest, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<OssStsResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
