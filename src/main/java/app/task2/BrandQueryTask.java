/*
 * Fetches brand data by posting with no request body to the brand query endpoint, and returns the
 * reply typed as ResponseResult<LetterResult>. The constructor stores the activity and
 * doInBackground performs the post; the other overrides only forward to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.LetterResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 获取品牌信息
 */
public class BrandQueryTask extends BaseApiTask<LetterResult> {

    /**
     * Kept so it can be passed as the first argument of ApiClient.post.
     */
    private Activity activity;

    public BrandQueryTask(Activity activity, TaskListener<ResponseResult<LetterResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
    }

    @Override
    public void setListener(TaskListener<ResponseResult<LetterResult>> listener){
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<LetterResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<LetterResult> response = null;
        try {
            // The anonymous TypeToken subclass keeps the full generic type
            // ResponseResult<LetterResult>, which a plain class literal would lose to erasure.
            Type type = new TypeToken<ResponseResult<LetterResult>>() {
            }.getType();
            response = (ResponseResult<LetterResult>) ApiClient
                    .post(activity, "/car/queryBrandV4_0_0", null, type);
        } catch (Exception e) {
            // Any exception from the post is printed and swallowed, so the method returns null
            // instead of throwing.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<LetterResult> result) {
        super.onPostExecute(result);
        
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
