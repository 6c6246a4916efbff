/*
 * Posts a GoodsServiceRequest to "/service/queryDetailV6_0_0" and returns the reply as
 * ResponseResult<ServiceBillDetail>. The request is set through setRequest, stored, and read once
 * in doInBackground. params go only to the superclass call, and the other overrides just delegate
 * to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @desc 获取服务单详情
 */
public class ServiceDetailTask extends BaseApiTask<ServiceBillDetail> {

    /**
     * Null unless setRequest was called; in that case null would be the posted body.
     */
    private GoodsServiceRequest request;

    private Activity activity;

    public ServiceDetailTask(Activity context, TaskListener<ResponseResult<ServiceBillDetail>> listener) {
        super(context, listener);
        activity = context;
    }

    public void setRequest(GoodsServiceRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ServiceBillDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ServiceBillDetail> doInBackground(String... params) {
        super.doInBackground(params);
        // Remains null if anything in the try throws, since the catch only prints the trace.
        ResponseResult<ServiceBillDetail> responseData = null;
        // The anonymous TypeToken records ServiceBillDetail as the envelope's type argument for
        // ApiClient.post.
        try {
            // 获取类型
            Type sType = new TypeToken<ResponseResult<ServiceBillDetail>>() {
            }.getType();
            responseData = ApiClient.post(activity, "/service/queryDetailV6_0_0", request, sType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
    }

    @Override
    protected void onPostExecute(ResponseResult<ServiceBillDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
