/*
 * Runs a purchase-out operation against an endpoint the caller chooses. setUrl picks the path and
 * setRequest the CommonPurchaseOperateRequest body, and doInBackground posts both, expecting a
 * ResponseResult<PurchaseOutDetail>. Because the path is a field, one task class serves any
 * endpoint that takes this request and returns this detail. Errors are printed and turn into a
 * null result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonPurchaseOperateRequest;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class PurchaseOutOperateTask extends BaseApiTask<PurchaseOutDetail> {

    /**
     * Call both setters before the task runs, because doInBackground reads this field and the
     * request only when it posts.
     */
    private String url = "";
    private CommonPurchaseOperateRequest request;
    private Activity activity;

    public PurchaseOutOperateTask(Activity activity, TaskListener<ResponseResult<PurchaseOutDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setUrl(String url1) {
        this.url = url1;
    }

    public void setRequest(CommonPurchaseOperateRequest request1) {
        request = request1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<PurchaseOutDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<PurchaseOutDetail> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<PurchaseOutDetail> responseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<PurchaseOutDetail>>() {}.getType();
            // The endpoint is whatever setUrl last stored at the moment this line runs.
            responseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<PurchaseOutDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
