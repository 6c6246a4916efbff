/*
 * Fetches a list of FunctionItem entries from the work-bench endpoint: doInBackground posts there
 * with no body and returns ResponseResult<List<FunctionItem>>, or null if the post throws. It has
 * no setters, so the Activity passed to the constructor is its only input.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.FunctionItem;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

import app.net.ApiClient;

public class SelectedFunctionListTask extends BaseApiTask<List<FunctionItem>> {
    /**
     * Declared without an initializer and assigned once in the constructor; it is the context
     * given to ApiClient.post.
     */
    private Activity activity;
    public SelectedFunctionListTask(Activity activity,
                                    TaskListener<ResponseResult<List<FunctionItem>>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<FunctionItem>>> listener) {
        super.setListener(listener);
    }


    @SuppressWarnings("unchecked")
    @Override
    protected ResponseResult<List<FunctionItem>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<FunctionItem>> responseResult = null;
        try {
            // The TypeToken subclass carries List<FunctionItem> inside ResponseResult, so the
            // element type survives erasure.
            Type type = new TypeToken<ResponseResult<List<FunctionItem>>>() {
            }.getType();
            responseResult = ApiClient.post(activity,"/workBench/queryAllSelectMarkFunction", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<FunctionItem>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
