/*
 * Fetches one package's detail from /package/queryDetail, taking the package id as the first
 * execute argument instead of a preset request. doInBackground builds a fresh QueryPackageRequest
 * for each run, posts it, and returns the parsed ResponseResult<PackageItemDetail>. onPostExecute
 * then passes that result to the base class. Exceptions from the post are printed and give a null
 * result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PackageItemDetail;
import com.jalvonex.supercarstore.model.QueryPackageRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class PackageItemDetailTask extends BaseApiTask<PackageItemDetail> {

    private Activity activity;

    public PackageItemDetailTask(Activity activity, TaskListener<ResponseResult<PackageItemDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<PackageItemDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<PackageItemDetail> doInBackground(String... params) {
        super.doInBackground(params);
        QueryPackageRequest request = new QueryPackageRequest();
        // This line sits outside the try, so running the task with no arguments throws
        // ArrayIndexOutOfBoundsException instead of yielding null. Any extra arguments are
        // ignored.
        request.packageId = params[0];
        ResponseResult<PackageItemDetail> responseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<PackageItemDetail>>() {}.getType();
            responseResult = ApiClient.post(activity, "/package/queryDetail", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<PackageItemDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
