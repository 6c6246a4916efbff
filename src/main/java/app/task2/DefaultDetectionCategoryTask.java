/*
 * Asks the server to apply the default car detection categories. A CheckItem set as the request is
 * posted, and the reply is read as ResponseResult<List<CheckItem>>. The same type serves as both
 * the request body and the element type of the returned list.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CheckItem;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 申请默认检测分类
 */
public class DefaultDetectionCategoryTask extends BaseApiTask<List<CheckItem>> {
    private Activity activity;
    /**
     * Sent as the post body; it remains null if setRequest is not called before the task runs.
     */
    private CheckItem request;

    public DefaultDetectionCategoryTask(Activity activity,
                            TaskListener<ResponseResult<List<CheckItem>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(CheckItem request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<CheckItem>>> listener){
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<CheckItem>> doInBackground(
            String... params) {
        super.doInBackground(params);
        ResponseResult<List<CheckItem>> response = null;
        try {
            // The TypeToken subclass records List<CheckItem> inside ResponseResult, so the list
            // elements are typed as CheckItem when the response is built.
            Type type = new TypeToken<ResponseResult<List<CheckItem>>>() {
            }.getType();
            response = (ResponseResult<List<CheckItem>>) ApiClient
                    .post(activity, "/car/applyForDefaultCarDetectionCategory", request, type);
        } catch (Exception e) {
            // Exceptions are printed and swallowed, and the method then returns null.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<CheckItem>> result) {
        super.onPostExecute(result);
        
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
