/*
 * Deletes a goods category by posting the GoodsCategoryDetail set through setCategory. The reply
 * carries no payload, so it is parsed as ResponseResult of Void and only the wrapper itself
 * carries information. Any failure in the call is printed and yields null.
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

public class DeleteGoodsCategoryTask extends BaseApiTask<Void> {

    private Activity activity;
    /**
     * The whole category object is sent as the request body, not just an identifier. It is null
     * until setCategory is called.
     */
    private GoodsCategoryDetail category;

    public DeleteGoodsCategoryTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setCategory(GoodsCategoryDetail category) {
        this.category = category;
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
            // With Void as the type argument, the parsed ResponseResult can hold no usable data
            // value.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity, "/category/deleteV5_0_0", category, type);
        } catch (Exception e) {
            // Errors are swallowed here, so a null return is the only sign that the delete call
            // failed.
            e.printStackTrace();
        }
        return result;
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
