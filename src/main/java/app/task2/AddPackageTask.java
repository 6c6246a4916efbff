/*
 * Saves a package on the server and returns the server's reply, parsed into a ResponseResult of
 * AddPackageRequest. Call setRequest before the task runs, because doInBackground reads the
 * request field. doInBackground chooses the endpoint from the request, posts through ApiClient
 * with a Gson type token, and turns any exception into a null result for onPostExecute.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AddPackageRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class AddPackageTask extends BaseApiTask<AddPackageRequest> {
    /**
     * Must be set before execution. doInBackground reads its packageId outside the try block, so
     * nothing there catches a failure on that read.
     */
    private AddPackageRequest request;
    private Activity activity;

    public AddPackageTask(Activity activity, TaskListener<ResponseResult<AddPackageRequest>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(AddPackageRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<AddPackageRequest>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<AddPackageRequest> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<AddPackageRequest> responseResult = null;
        String url;
        // A request that already carries a package id edits that package; otherwise a new one is added.
        if (!TextUtils.isEmpty(request.packageId)) {
            url = "/package/edit";
        } else {
            url = "/package/add";
        }
        try {
            // The anonymous TypeToken subclass keeps the full generic type at runtime. Gson needs
            // this because a plain class literal would lose the AddPackageRequest argument to
            // erasure.
            Type type = new TypeToken<ResponseResult<AddPackageRequest>>() {
            }.getType();
            responseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            // A network or parsing failure is only printed. responseResult keeps its initial null,
            // and that null is what the task returns.
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<AddPackageRequest> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
