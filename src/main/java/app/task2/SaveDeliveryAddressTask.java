/*
 * Sends an EditDeliveryAddressRequest to "/receiverAddress/saveOrUpdateReceiverAddress" and
 * returns the reply typed as ResponseResult<DeliveryAddressDetail>. The caller sets the request
 * before running the task. doInBackground posts it using the Activity stored by the constructor.
 * Unlike most sibling tasks, it does not override onProgressUpdate.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DeliveryAddressDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.EditDeliveryAddressRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class SaveDeliveryAddressTask extends
    BaseApiTask<DeliveryAddressDetail> {

    /**
     * Read when doInBackground runs. It is posted as null if setRequest was never called.
     */
    private EditDeliveryAddressRequest request;
    private Activity activity;

    public SaveDeliveryAddressTask(Activity context, TaskListener<ResponseResult<DeliveryAddressDetail>> listener) {
        super(context, listener);
        this.activity=context;
    }

    /**
     * Must be called before the task runs, since the field is read only at that point.
     */
    public void setRequest(EditDeliveryAddressRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<DeliveryAddressDetail>> listener) {
        super.setListener(listener);
    }


    @Override
    protected ResponseResult<DeliveryAddressDetail> doInBackground(String... params) {
        ResponseResult<DeliveryAddressDetail> data = null;
        try {
            // The TypeToken keeps ResponseResult<DeliveryAddressDetail> with its type argument so
            // that ApiClient.post receives the full reply type.
            Type type = new TypeToken<ResponseResult<DeliveryAddressDetail>>() {}.getType();
            data = ApiClient.post(activity, "/receiverAddress/saveOrUpdateReceiverAddress", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;

    }

    @Override
    protected void onPostExecute(ResponseResult<DeliveryAddressDetail> data) {
        super.onPostExecute(data);
    }
}
