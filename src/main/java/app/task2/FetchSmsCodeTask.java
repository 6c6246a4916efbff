package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.FetchCode;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 获取验证码
 */
public class FetchSmsCodeTask extends BaseApiTask<Void> {
    private Activity activity;
    /**
     * Static, so one value is shared by every instance; it is posted only by a task that was not
     * given its own body through setFetchCode.
     */
    public static FetchCode fetchCode;
    private FetchCode requestBody;

    public FetchSmsCodeTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Writes the shared static field and keeps this task's own body, which is the one this task
     * will send.
     */
    public void setFetchCode(FetchCode fetchCode) {
        FetchSmsCodeTask.fetchCode = fetchCode;
        this.requestBody = fetchCode;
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
        ResponseResult<Void> ret = null;
        try {
            // The token must name the same type as the class generics, or the parsed result will
            // not match the listener.
            Type resultType = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            ret = ApiClient.post(activity, "/sms/fetchSmsCodeV6_4_1",
                    requestBody != null ? requestBody : fetchCode, resultType);
        } catch (Exception e) {
            // On any exception the method returns null.
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
