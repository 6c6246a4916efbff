/*
 * Posts the stored AfreshPurchaseRequest to "/purchase/afreshPurchase" and returns the reply as a
 * ResponseResult carrying a PurchaseDetail. Callers construct the task with an Activity and a
 * listener, then call setRequest before the task runs, because doInBackground reads the request
 * field only at that point. The other overrides only defer to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AfreshPurchaseRequest;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class AfreshPurchaseTask extends BaseApiTask<PurchaseDetail> {
    private Activity activity;
    private AfreshPurchaseRequest request;

    public AfreshPurchaseTask(Activity activity, TaskListener<ResponseResult<PurchaseDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(AfreshPurchaseRequest request) {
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
        ResponseResult result = null;
        try {
            // The anonymous TypeToken subclass keeps the full generic type
            // ResponseResult<PurchaseDetail> at runtime, which a plain class literal cannot
            // express because of erasure.
            Type type = new TypeToken<ResponseResult<PurchaseDetail>>() {
            }.getType();
            result = ApiClient.post(activity, "/purchase/afreshPurchase", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<PurchaseDetail> result) {
        super.onPostExecute(result);
    }
}
