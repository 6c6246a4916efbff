/*
 * Asks the server for version update information. The current version number comes in as the first
 * execute argument. Each run builds a VersionCheckRequest with a fixed client type label and that
 * number, posts it to /version/checkV3_0_0, and decodes a Version from the reply. Any exception
 * inside the call is printed and results in null.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Version;
import com.jalvonex.supercarstore.model.VersionCheckRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 版本更新信息接口
 */
public class VersionCheckTask extends BaseApiTask<Version> {

    private Activity activity;

    public VersionCheckTask(Activity activity, TaskListener<ResponseResult<Version>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Version>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Version> doInBackground(String... params) {
        super.doInBackground(params);
        VersionCheckRequest request = new VersionCheckRequest();
        // This label is fixed in code and is sent on every check, whatever the caller passes.
        request.type = "SuperManagerAndroid";
        // The task must be executed with the version string as its first argument. Without one,
        // params[0] throws before the try block and is not caught here.
        request.versionNumber = params[0];
        ResponseResult<Version> responseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<Version>>() {
            }.getType();
            String url = "/version/checkV3_0_0";
            // The request is built fresh each run, so a reused task sends only the version passed
            // this time.
            responseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<Version> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
