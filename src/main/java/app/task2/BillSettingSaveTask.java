/*
 * Saves or updates bill settings by posting the request from setRequest to the server. The payload
 * is typed as Void, so callers only get what ResponseResult itself carries, with no typed data
 * beside it. Any exception during the post is printed and yields a null result. That null then
 * passes unchanged to onPostExecute in the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillSettingRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class BillSettingSaveTask extends BaseApiTask<Void> {
    /**
     * Holds the body for the next run and is read only inside doInBackground.
     */
    private BillSettingRequest request;
    private Activity activity;

    public BillSettingSaveTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(BillSettingRequest request) {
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
        ResponseResult<Void> responseResult;
        try {
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            // The same Activity passed to the constructor is handed to ApiClient along with the
            // path and request.
            responseResult = ApiClient.post(activity, "/systemSetting/saveOrUpdateBillSetting", request, type);
        } catch (Exception e) {
            e.printStackTrace();
            // Assigning null here satisfies definite assignment and is the only failure signal the
            // caller gets.
            responseResult = null;
        }

        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
