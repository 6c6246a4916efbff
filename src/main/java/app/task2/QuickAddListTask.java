/*
 * Fetches quick-add items on a background thread by posting a QuickAddItemRequest and parsing the
 * reply into a ResponseResult wrapping List<QuickAddResult>. The listener is given at
 * construction, and the request must be set with setQuickAddRequest before the task executes,
 * because doInBackground reads it only then. Any exception from the post leads to a null result.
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

public class QuickAddListTask extends BaseApiTask<List<QuickAddResult>> {

    /**
     * Read on the worker thread. If it is null, the post sends a null body.
     */
    private QuickAddItemRequest quickAddRequest;

    private Activity activity;


    public QuickAddListTask(Activity context, TaskListener<ResponseResult<List<QuickAddResult>>> listener) {
        super(context, listener);
        this.activity = context;
    }


    public  void  setQuickAddRequest(QuickAddItemRequest quickAddRequest){
        this.quickAddRequest = quickAddRequest;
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
        ResponseResult<List<QuickAddResult>> response = null;

        try {
            // List<QuickAddResult> is erased at runtime. The TypeToken lets Gson build
            // QuickAddResult elements instead of generic maps.
            Type responseType = new TypeToken<ResponseResult<List<QuickAddResult>>>() {
            }.getType();
            response = ApiClient.post(activity, "/item/listQuickAdd", quickAddRequest, responseType);
        } catch (Exception e) {
            // Errors are printed and swallowed, so onPostExecute gets null.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<QuickAddResult>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }


}
