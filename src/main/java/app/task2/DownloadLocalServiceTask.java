/*
 * Downloads service entries for local use. The DownloadToLocalGoodsOrServiceRequest stored by
 * setRequest is posted to "/service/downloadToLocalService" with the caller's Activity. The reply
 * is parsed as a ResponseResult wrapping a List<ServiceBillDetail>. The listener and the pre, post
 * and progress hooks are all delegated to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrServiceRequest;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 下载服务到本地
 */
public class DownloadLocalServiceTask extends BaseApiTask<List<ServiceBillDetail>> {
    private Activity activity;
    /**
     * This is the request body. It must be set through setRequest before the task runs, or null is
     * posted.
     */
    private DownloadToLocalGoodsOrServiceRequest request;

    public DownloadLocalServiceTask(Activity activity, TaskListener<ResponseResult<List<ServiceBillDetail>>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;
    }

    /**
     * Stores the reference only. The request is read later, when doInBackground runs.
     */
    public void setRequest(DownloadToLocalGoodsOrServiceRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<ServiceBillDetail>>> taskListener) {
        super.setListener(taskListener);
    }

    @Override
    protected ResponseResult<List<ServiceBillDetail>> doInBackground(String... strings) {
        // The strings go to the base class. This task reads its input only from the request field.
        super.doInBackground(strings);
        ResponseResult<List<ServiceBillDetail>> responseResult = null;
        try {
            // The element type inside the List would be lost without this TypeToken. Gson would
            // then fill the list with generic maps instead of ServiceBillDetail objects.
            Type tType = new TypeToken<ResponseResult<List<ServiceBillDetail>>>() {
            }.getType();

            responseResult = ApiClient.post(activity, "/service/downloadToLocalService", request, tType);

        } catch (Exception e) {

            // Errors are only logged, so the listener path receives a null result instead of an
            // exception.
            e.printStackTrace();
        }

        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<ServiceBillDetail>> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
