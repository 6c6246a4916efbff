/*
 * Posts a ClientEditRequest to "/client/editV9_1_0" and returns the reply parsed as
 * ResponseResult<Client>. The request must be supplied through setRequest before the task runs.
 * onPreExecute, setListener, onPostExecute and onProgressUpdate add nothing beyond their
 * superclass calls.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.ClientEditRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @desc 编辑客户档案
 */
public class EditClientTask extends BaseApiTask<Client> {

    /**
     * Body of the edit call. It is null if setRequest was never called, and that null goes
     * straight to ApiClient.post.
     */
    private ClientEditRequest request;

    private Activity activity;

    public EditClientTask(Activity context, TaskListener<ResponseResult<Client>> listener) {
        super(context, listener);
        activity = context;
    }

    public void setRequest(ClientEditRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Client>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Client> doInBackground(String... params) {
        super.doInBackground(params);
        // If building the type or posting throws, the exception is caught and printed, and this
        // null is returned.
        ResponseResult<Client> responseData = null;
        try {
            // 响应数据类型
            Type sType = new TypeToken<ResponseResult<Client>>() {
            }.getType();
            // The Activity given to the constructor is the first argument of this call.
            responseData = ApiClient.post(activity, "/client/editV9_1_0", request, sType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
    }

    @Override
    protected void onPostExecute(ResponseResult<Client> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
