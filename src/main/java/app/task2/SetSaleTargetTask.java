/*
 * Sends a chain-control sale target to the server and reports a ResponseResult with a Void payload
 * to the listener through the base task. setRequest must be called before the task runs.
 * doInBackground posts that request; if the call throws, it prints the exception and returns null.
 * onPostExecute only forwards the result to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ChainControlSetSaleTargetRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class SetSaleTargetTask extends BaseApiTask<Void> {

    /**
     * Posted as is by doInBackground; its content is not checked in this class.
     */
    private ChainControlSetSaleTargetRequest request;

    private Activity activity;

    public SetSaleTargetTask(Activity activity,
                             TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ChainControlSetSaleTargetRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Void>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Void> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<Void> goodsDetailResponseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            // null is returned when this post throws, and onPostExecute forwards that null like
            // any other result.
            goodsDetailResponseResult = ApiClient.post(activity, "/chainControl/setSaleTarget", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return goodsDetailResponseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> listResponseResult) {
        super.onPostExecute(listResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
