/*
 * Triggers a cloud category download by posting a DownloadCategoryRequest. The response is typed
 * ResponseResult<Void>, so there is no payload to read beyond the wrapper. The request is set
 * through setRequest before the task runs, and doInBackground sends it using the Activity given to
 * the constructor.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DownloadCategoryRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @类名DownloadCategoryTask
 * @描述 下载云端分类
 */
public class DownloadCategoryTask extends BaseApiTask<Void>{

    private Activity activity;
    private DownloadCategoryRequest request;

    public DownloadCategoryTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(DownloadCategoryRequest request){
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
        ResponseResult<Void> result = null;
        try {
            // The TypeToken subclass keeps ResponseResult<Void> intact at runtime for parsing.
            Type listType = new TypeToken<ResponseResult<Void>>(){}.getType();
            result = ApiClient.post(activity, "/cloudCategory/downloadCategory", request, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Hands the result, which is null on failure, to the base implementation.
     */
    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
