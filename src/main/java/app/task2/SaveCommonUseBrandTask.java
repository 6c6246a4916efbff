/*
 * Saves a commonly used brand entry by posting a SaveCommonUseBrandRequest to
 * "/commonUseBrand/save"; the response carries no payload. Call setRequest before execute, because
 * doInBackground reads the request field only when it runs. The string arguments to execute are
 * ignored.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.SaveCommonUseBrandRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class SaveCommonUseBrandTask extends BaseApiTask<Void> {
    private Activity activity;
    /**
     * Null until setRequest is called, and posted unchanged.
     */
    private SaveCommonUseBrandRequest request;

    public SaveCommonUseBrandTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(SaveCommonUseBrandRequest request) {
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
        ResponseResult<Void> result = null;
        String url = "/commonUseBrand/save";
        try {
            // Type token for ResponseResult<Void>, which Gson cannot infer from the erased class
            // alone.
            Type receveType = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity, url, request, receveType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }
}
