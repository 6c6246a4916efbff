/*
 * Requests an IM account from the server's neteasyim endpoint and parses it into a ResponseResult
 * of ImAccount. The task is created with an activity and listener and run directly. doInBackground
 * posts the StatisticRequest field through ApiClient, and onPostExecute forwards the parsed result
 * to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ImAccount;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 查询IM账号
 */
public class GetImAccountTask extends BaseApiTask<ImAccount> {
    /**
     * Passed to ApiClient.post together with the endpoint path and body.
     */
    private Activity activity;
    private StatisticRequest request;

    public GetImAccountTask(Activity activity, TaskListener<ResponseResult<ImAccount>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ImAccount>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ImAccount> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ImAccount> result = null;
        try {
            // Gson reads the generic ResponseResult<ImAccount> type from this anonymous TypeToken
            // subclass.
            Type type = new TypeToken<ResponseResult<ImAccount>>() {
            }.getType();
            result = ApiClient.post(activity, "/neteasyim/getIMAccount", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<ImAccount> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
