/*
 * Queries insurance login info on a background thread and returns an InsuranceLoginInfo wrapped in
 * ResponseResult. There is no request setter: the task needs only the activity and the listener
 * given to the constructor, and it passes null as the request object. Exceptions are printed and
 * produce a null result.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InsuranceLoginInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class InsuranceLoginInfoTask extends BaseApiTask<InsuranceLoginInfo> {

    /**
     * Passed to ApiClient.post as its first argument each time the task runs.
     */
    private Activity activity;


    public InsuranceLoginInfoTask(Activity context, TaskListener<ResponseResult<InsuranceLoginInfo>> listener) {
        super(context, listener);
        this.activity = context;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<InsuranceLoginInfo>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<InsuranceLoginInfo> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<InsuranceLoginInfo> response = null;

        try {
            Type responseType = new TypeToken<ResponseResult<InsuranceLoginInfo>>() {
            }.getType();
            // No request object exists for this query, so null is passed in its place.
            response = ApiClient.post(activity, "/insuranceProxy/queryLoginInfo", null, responseType);
        } catch (Exception e) {
            // If anything fails, response remains null for onPostExecute.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<InsuranceLoginInfo> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }


}
