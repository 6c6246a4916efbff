/*
 * Posts a location-based receiver-address query and hands back the parsed AddressIdBean wrapped in
 * a ResponseResult. A caller builds the task with an Activity and a listener, calls setRequest,
 * then runs it. doInBackground makes the single network call and does not use its url arguments
 * for the path. The other overrides only pass through to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AddressIdBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.AddressIdRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 获取定位收货地址
 */
public class AddressIdTask extends BaseApiTask<AddressIdBean> {

    /**
     * Request body, sent exactly as given; it stays null unless setRequest is called before the
     * task runs.
     */
    private AddressIdRequest request;
    private Activity activity;

    public AddressIdTask(Activity context, TaskListener<ResponseResult<AddressIdBean>> listener) {
        super(context, listener);
        this.activity = context;
    }

    public void setRequest(AddressIdRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<AddressIdBean>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<AddressIdBean> doInBackground(String... url) {
        super.doInBackground(url);
        ResponseResult<AddressIdBean> result = null;
        try {
            // The anonymous TypeToken subclass keeps ResponseResult<AddressIdBean> at runtime,
            // which a class literal would lose to erasure, so the inner payload type reaches
            // ApiClient.post.
            Type type = new TypeToken<ResponseResult<AddressIdBean>>() {
            }.getType();
            result = ApiClient.post(activity, "/receiverAddress/getLocationReceiverAddress", request, type);
        } catch (Exception e) {
            // Any failure in the call is only logged, and the method returns null instead of
            // throwing.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResponseResult<AddressIdBean> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
