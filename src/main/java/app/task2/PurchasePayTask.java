/*
 * Posts a purchase payment request to "/purchase/pay" and returns the reply typed as
 * ResponseResult<PurchaseDetail>. The request is supplied through setRequest before the task runs,
 * and doInBackground sends it with the stored Activity. All other overrides only call through to
 * BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.PurchasePayRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class PurchasePayTask extends BaseApiTask<PurchaseDetail>{
    private Activity activity;
    /**
     * Sent as the body of the pay call. It is null unless setRequest was called first.
     */
    private PurchasePayRequest request;
    public PurchasePayTask(Activity context, TaskListener<ResponseResult<PurchaseDetail>> listener) {
        super(context, listener);
        this.activity = context;
    }

    /**
     * Must precede running the task, because the background step reads this field at that time.
     */
    public void setRequest(PurchasePayRequest request) {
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
        ResponseResult data = null;
        try  {
            // The TypeToken preserves ResponseResult<PurchaseDetail> with its type argument so
            // that ApiClient.post can produce the typed reply.
            Type type = new TypeToken<ResponseResult<PurchaseDetail>>(){}.getType();
            data = ApiClient.post(activity, "/purchase/pay", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(ResponseResult<PurchaseDetail> data){
        super.onPostExecute(data);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
