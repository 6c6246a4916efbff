/*
 * Fetches service categories from the server, either the top level only or all of them, depending
 * on a flag set before running. doInBackground picks the endpoint from that flag, posts with a
 * null body through ApiClient, and parses the reply into a
 * ResponseResult<ArrayList<ServiceCategory>>. onPostExecute hands that result to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 查询服务分类
 */
public class ServiceCategoryTask extends BaseApiTask<ArrayList<ServiceCategory>> {
    private Activity activity;
    /**
     * Defaults to false, so without a call to setTopDirectoryOnly the task queries every category.
     */
    private boolean topDirectoryOnly;//是否只查询顶级目录

    public ServiceCategoryTask(Activity activity, TaskListener<ResponseResult<ArrayList<ServiceCategory>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setTopDirectoryOnly(boolean topDirectoryOnly) {
        this.topDirectoryOnly = topDirectoryOnly;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ArrayList<ServiceCategory>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ArrayList<ServiceCategory>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ArrayList<ServiceCategory>> result = null;
        try {
            // For example, after setTopDirectoryOnly(true) this yields
            // /serviceCategory/listTopDirectory; left at false it yields /serviceCategory/listAll.
            String path = topDirectoryOnly ? "/serviceCategory/listTopDirectory" : "/serviceCategory/listAll";
            Type type = new TypeToken<ResponseResult<ArrayList<ServiceCategory>>>() {
            }.getType();
            // Either path is posted without a body.
            result = ApiClient.post(activity, path, null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<ArrayList<ServiceCategory>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
