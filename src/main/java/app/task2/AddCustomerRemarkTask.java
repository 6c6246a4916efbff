/*
 * Posts a customer remark to the remark endpoint and returns the parsed reply from doInBackground.
 * The remark comes from setRemark, which must run before the task starts, because doInBackground
 * reads the field and ignores its params.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Remark;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class AddCustomerRemarkTask extends BaseApiTask<Remark> {
    /**
     * Request body; it stays null if setRemark is never called, and the field is passed to the
     * post call as it stands.
     */
    private Remark remark;
    private Activity activity;

    public AddCustomerRemarkTask(Activity activity, TaskListener<ResponseResult<Remark>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRemark(Remark remark) {
        this.remark = remark;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Remark>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Remark> doInBackground(String... params) {
        ResponseResult<Remark> responseResult = null;
        try {
            // The anonymous TypeToken subclass keeps the full type ResponseResult<Remark>, which a
            // class literal loses to erasure.
            Type type = new TypeToken<ResponseResult<Remark>>() {
            }.getType();
            // Any exception from the call or the parsing is printed and swallowed, so the method
            // returns null instead of throwing.
            responseResult = ApiClient.post(activity, "/remark/addCustomerRemark", remark, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<Remark> responseResult) {
        super.onPostExecute(responseResult);
    }
}
