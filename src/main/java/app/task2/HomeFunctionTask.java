/*
 * Loads the list of home page function entries and passes the parsed list to the listener through
 * the base task. doInBackground calls ApiClient.post with a null request and a TypeToken for a
 * list of SubFunctionItem. Any exception is printed and yields null. Execute parameters are passed
 * to the base doInBackground but not otherwise read.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.SubFunctionItem;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class HomeFunctionTask extends BaseApiTask<List<SubFunctionItem>>{

    private Activity activity;

    public HomeFunctionTask(Activity activity,
                            TaskListener<ResponseResult<List<SubFunctionItem>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<SubFunctionItem>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<SubFunctionItem>> doInBackground(String... params) {
        super.doInBackground(params);
        // Stays null if ApiClient.post throws, and that null goes on to onPostExecute.
        ResponseResult<List<SubFunctionItem>> result = null;
        try {
            Type type = new TypeToken<ResponseResult<List<SubFunctionItem>>>() {
            }.getType();
            // No request object is built here; null is passed in its place.
            result = ApiClient.post(activity, "/workBench/queryHomePageFunction", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<SubFunctionItem>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
