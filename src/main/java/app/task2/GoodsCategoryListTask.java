/*
 * Fetches goods categories as an ArrayList<GoodsCategory>. A flag set before running chooses
 * between the top-directory endpoint and the full category query. No request body is sent, so the
 * endpoint alone decides what comes back. Exceptions are printed and produce a null result, which
 * onPostExecute hands to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 获取商品分类
 */
public class GoodsCategoryListTask extends BaseApiTask<ArrayList<GoodsCategory>> {

    /**
     * Defaults to false. Unless setTopDirectory(true) is called first, the task queries
     * /goods/queryCategory.
     */
    private boolean topDirectory;
    private Activity activity;

    public GoodsCategoryListTask(Activity activity, TaskListener<ResponseResult<ArrayList<GoodsCategory>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setTopDirectory(boolean topDirectory) {
        this.topDirectory = topDirectory;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ArrayList<GoodsCategory>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ArrayList<GoodsCategory>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ArrayList<GoodsCategory>> responseResult = null;
        String url;
        // The flag is read at run time, so it must be set before the task starts. Changes made
        // afterwards have no effect on that run.
        if (topDirectory) {
            url = "/goods/listTopDirectory";
        } else {
            url = "/goods/queryCategory";
        }
        try {
            Type type = new TypeToken<ResponseResult<ArrayList<GoodsCategory>>>() {
            }.getType();
            // null is passed as the body for both endpoints.
            responseResult = ApiClient.post(activity, url, null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<ArrayList<GoodsCategory>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
