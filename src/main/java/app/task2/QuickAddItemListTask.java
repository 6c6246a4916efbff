/*
 * Loads quick-add item entries by posting a QuickAddItemRequest and parsing the reply as a
 * ResponseResult holding a List of QuickAddResult. The request comes from setRequest.
 * doInBackground calls the base implementation, then posts through ApiClient with a Gson type
 * token, and maps any exception to null. onPreExecute, setListener, onPostExecute and
 * onProgressUpdate only call through to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.QuickAddItemRequest;
import com.jalvonex.supercarstore.model.QuickAddResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class QuickAddItemListTask extends BaseApiTask<List<QuickAddResult>> {
    /**
     * Read on each run of doInBackground as the post body.
     */
    private QuickAddItemRequest request;
    private Activity activity;

    public QuickAddItemListTask(Activity activity, TaskListener<ResponseResult<List<QuickAddResult>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(QuickAddItemRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<QuickAddResult>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<QuickAddResult>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<QuickAddResult>> responseResult;
        try {
            // The token keeps the QuickAddResult element type available to Gson at runtime.
            Type type = new TypeToken<ResponseResult<List<QuickAddResult>>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/item/listQuickAddV8_2_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
            // Assigning null completes every path for the return and marks the failure to the
            // caller.
            responseResult = null;
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<QuickAddResult>> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
