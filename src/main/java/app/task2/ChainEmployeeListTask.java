/*
 * Requests a list of chain employees. The caller sets a ListChainEmployeeRequest and then runs the
 * task, whose doInBackground posts that request and returns the reply as
 * ResponseResult<CommonRowsResult<ChainEmployee>>. setRequest must come before execution because
 * the request field is read only inside doInBackground.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ChainEmployee;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.ListChainEmployeeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 查询连锁员工列表
 */
public class ChainEmployeeListTask extends BaseApiTask<CommonRowsResult<ChainEmployee>> {

    /**
     * Stays null until setRequest is called, and a null value is passed on to ApiClient.post
     * unchanged.
     */
    private ListChainEmployeeRequest request;
    private Activity activity;

    public ChainEmployeeListTask(Activity activity,
                                 TaskListener<ResponseResult<CommonRowsResult<ChainEmployee>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ListChainEmployeeRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<ChainEmployee>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<ChainEmployee>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CommonRowsResult<ChainEmployee>> response = null;
        try {
            // The TypeToken subclass carries the nested generic type, so the response is built as
            // a CommonRowsResult of ChainEmployee rows rather than a raw type.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<ChainEmployee>>>() {
            }.getType();
            response = (ResponseResult<CommonRowsResult<ChainEmployee>>) ApiClient
                    .post(activity, "/user/listChainEmployee", request, type);
        } catch (Exception e) {
            // On any exception the stack trace is printed, response stays null, and the method
            // returns null.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<ChainEmployee>> result) {
        super.onPostExecute(result);
        
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
