/*
 * Starts a ShouQianBa member payment by posting a ShouQianBaPayMemberRequest to
 * /member/shouQianBaPay. The reply is decoded into a ShouQianBaPayResult. The caller sets the
 * request, then runs the task. The background step sends it and onPostExecute passes the outcome
 * to the base class. An exception during the call is printed and replaced by a null result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ShouQianBaPayMemberRequest;
import com.jalvonex.supercarstore.model.ShouQianBaPayResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class ShouQianBaPayTask extends BaseApiTask<ShouQianBaPayResult> {

    /**
     * Only doInBackground reads this field. It holds the value from the last setRequest call, or
     * null if none was made.
     */
    private ShouQianBaPayMemberRequest request;
    private Activity activity;

    public ShouQianBaPayTask(Activity activity, TaskListener<ResponseResult<ShouQianBaPayResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ShouQianBaPayMemberRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ShouQianBaPayResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ShouQianBaPayResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ShouQianBaPayResult> responseResult = null;
        try {
            // The type token keeps the payload type so the result fields decode into
            // ShouQianBaPayResult.
            Type type = new TypeToken<ResponseResult<ShouQianBaPayResult>>() {
            }.getType();
            String url = "/member/shouQianBaPay";
            responseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is null after any failure, so the caller cannot tell a network error from a decode
        // error.
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<ShouQianBaPayResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
