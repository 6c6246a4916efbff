/*
 * Posts a CommonPurchaseOperateRequest to an endpoint chosen by the caller and returns the reply
 * as a PurchaseDetail. Before running the task, the caller calls setPath and setRequest.
 * doInBackground reads both fields at run time, so the same task class serves every endpoint that
 * returns a PurchaseDetail.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonPurchaseOperateRequest;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class PurchaseOperateTask extends BaseApiTask<PurchaseDetail> {
    private Activity activity;
    // 接口路径由调用方设置
    private String path = "";
    /**
     * This stays null until setRequest is called, and would then be posted as a null body.
     */
    private CommonPurchaseOperateRequest request;
    public PurchaseOperateTask(Activity context, TaskListener<ResponseResult<PurchaseDetail>> listener) {
        super(context, listener);
        this.activity = context;
    }
    /**
     * Without this call the empty default is what gets posted to.
     */
    public void setPath(String path) {
        this.path = path;
    }
    public void setRequest(CommonPurchaseOperateRequest request) {
        this.request = request;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<PurchaseDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<PurchaseDetail> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<PurchaseDetail> result = null;
        try {
            // The anonymous TypeToken records ResponseResult<PurchaseDetail> so that Gson can
            // build the nested type.
            Type type = new TypeToken<ResponseResult<PurchaseDetail>>() {
            }.getType();
            // Both the path and the request are read here, when the task runs, rather than when it
            // is built.
            result = ApiClient.post(activity, path, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<PurchaseDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
