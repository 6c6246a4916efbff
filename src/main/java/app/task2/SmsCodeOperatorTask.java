/*
 * Fetches the SMS code operator information and returns it as a SmsCodeOperatorResult. There is no
 * request setter, so the body is always null. The caller builds the task with an activity and a
 * listener and then runs it.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.SmsCodeOperatorResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 描述:获取运营商
 *
 */

public class SmsCodeOperatorTask extends BaseApiTask<SmsCodeOperatorResult> {

    /**
     * This activity is stored so the background step can pass it to ApiClient.
     */
    private Activity activity;
    public SmsCodeOperatorTask(Activity context, TaskListener<ResponseResult<SmsCodeOperatorResult>> listener) {
        super(context, listener);
        this.activity = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<SmsCodeOperatorResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<SmsCodeOperatorResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<SmsCodeOperatorResult> result = null;
        try {
            // The anonymous TypeToken subclass captures ResponseResult<SmsCodeOperatorResult>
            // whole, which a plain class literal cannot do.
            Type type = new TypeToken<ResponseResult<SmsCodeOperatorResult>>() {
            }.getType();
            // Null is passed as the body because this call takes no request object from this task.
            result = ApiClient.post(activity, "/smsCode/operator", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<SmsCodeOperatorResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
