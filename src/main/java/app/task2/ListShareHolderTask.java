/*
 * Posts a ListShareHolderRequest to "/shareholder/listShareholder" and returns the reply as
 * ResponseResult<CommonRowsResult<ShareHolder>>. The request comes in through setRequest and is
 * read once in doInBackground. The other overrides only forward to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.ListShareHolderRequest;
import com.jalvonex.supercarstore.model.ShareHolder;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @desc 获取股东列表
 */
public class ListShareHolderTask extends BaseApiTask<CommonRowsResult<ShareHolder>> {

    /**
     * Null until setRequest runs. If it never runs, null is the body passed to ApiClient.post.
     */
    private ListShareHolderRequest request;

    private Activity activity;

    /**
     * The Activity is stored here as well as handed to the superclass, so doInBackground can pass
     * it to ApiClient.post.
     */
    public ListShareHolderTask(Activity context, TaskListener<ResponseResult<CommonRowsResult<ShareHolder>>> listener) {
        super(context, listener);
        activity = context;
    }

    public void setRequest(ListShareHolderRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<ShareHolder>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<ShareHolder>> doInBackground(String... params) {
        super.doInBackground(params);
        // Stays null on failure, because exceptions inside the try are printed and not rethrown.
        ResponseResult<CommonRowsResult<ShareHolder>> responseData = null;
        // The Type built below names the full nested shape (envelope, row container and
        // ShareHolder) for the post call.
        try {
            // 获取类型
            Type sType = new TypeToken<ResponseResult<CommonRowsResult<ShareHolder>>>() {
            }.getType();
            responseData = ApiClient.post(activity, "/shareholder/listShareholder", request, sType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<ShareHolder>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
