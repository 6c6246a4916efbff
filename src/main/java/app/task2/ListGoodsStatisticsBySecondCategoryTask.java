/*
 * Requests statistics grouped by second-level category from
 * "/outputValue/listGoodsOrServiceStatisticsBySecondCategory". The reply is returned as a
 * ResponseResult wrapping a List of GoodsOrServiceStatisticsBySecondCategory. The caller sets a
 * ListGoodsOrServiceStatisticsBySecondCategoryRequest before running the task, and doInBackground
 * sends that object together with the Activity passed at construction. The lifecycle overrides
 * other than doInBackground add nothing to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.GoodsOrServiceStatisticsBySecondCategory;
import com.jalvonex.supercarstore.model.ListGoodsOrServiceStatisticsBySecondCategoryRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

import app.net.ApiClient;

/**
 * 商品/维修项目按二级分类统计
 *
 */
public class ListGoodsStatisticsBySecondCategoryTask extends BaseApiTask<List<GoodsOrServiceStatisticsBySecondCategory>> {
    /**
     * Same object the constructor passes to super. It is stored again here for use in
     * ApiClient.post.
     */
    private Activity activity;
    private ListGoodsOrServiceStatisticsBySecondCategoryRequest request;

    public ListGoodsStatisticsBySecondCategoryTask(Activity context, TaskListener<ResponseResult<List<GoodsOrServiceStatisticsBySecondCategory>>> listener) {
        super(context, listener);
        this.activity = context;
    }

    /**
     * Must be called before the task runs. doInBackground reads this field at that time, and if it
     * is unset, null is posted.
     */
    public void setRequest(ListGoodsOrServiceStatisticsBySecondCategoryRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<GoodsOrServiceStatisticsBySecondCategory>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<GoodsOrServiceStatisticsBySecondCategory>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult result = null;
        try {
            // A TypeToken is needed because the reply type nests a generic List inside
            // ResponseResult, and a plain Class object cannot describe
            // List<GoodsOrServiceStatisticsBySecondCategory>.
            Type type = new TypeToken<ResponseResult<List<GoodsOrServiceStatisticsBySecondCategory>>>() {
            }.getType();
            result = ApiClient.post(activity, "/outputValue/listGoodsOrServiceStatisticsBySecondCategory", request, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<GoodsOrServiceStatisticsBySecondCategory>> response) {
        super.onPostExecute(response);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
