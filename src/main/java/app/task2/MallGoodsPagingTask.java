/*
 * Loads one page of store goods by posting a paging request to "/store/goods/listStoreGoods" and
 * parsing the reply as a paging result of MallGoods. Set the paging request before running; the
 * page fetched is whatever the stored request describes at the moment doInBackground runs.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BasePagingRequest;
import com.jalvonex.supercarstore.model.BasePagingResult;
import com.jalvonex.supercarstore.model.MallGoods;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class MallGoodsPagingTask extends BaseApiTask<BasePagingResult<MallGoods>> {
    private Activity activity;
    /**
     * Carries the paging parameters sent as the body; null until setRequest is called.
     */
    private BasePagingRequest request;

    public MallGoodsPagingTask(Activity activity, TaskListener<ResponseResult<BasePagingResult<MallGoods>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(BasePagingRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<BasePagingResult<MallGoods>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<BasePagingResult<MallGoods>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<BasePagingResult<MallGoods>> result = null;
        try {
            // Two levels of generics are involved here, so the TypeToken is what lets the parser
            // know the list elements are MallGoods.
            Type type = new TypeToken<ResponseResult<BasePagingResult<MallGoods>>>() {
            }.getType();
            result = ApiClient.post(activity, "/store/goods/listStoreGoods", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<BasePagingResult<MallGoods>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
