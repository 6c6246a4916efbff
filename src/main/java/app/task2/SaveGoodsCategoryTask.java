/*
 * Saves a goods category by posting a GoodsCategoryDetail, set through setRequest, to
 * /category/saveOrUpdate. The reply carries no payload, so only a ResponseResult<Void> reaches the
 * base class and its listener. Exceptions in the post are printed and the task returns null.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.GoodsCategoryDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class SaveGoodsCategoryTask extends BaseApiTask<Void> {

    /**
     * The detail object itself is the request body; there is no separate request type.
     */
    private GoodsCategoryDetail request;
    private Activity activity;

    public SaveGoodsCategoryTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(GoodsCategoryDetail request) {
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
        // Stays null unless the post returns, so the base sees null for any thrown exception.
        ResponseResult<Void> result = null;
        try {
            Type type = new TypeToken<ResponseResult<Void>>() {}.getType();
            result = ApiClient.post(activity, "/category/saveOrUpdate", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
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
