/*
 * Posts the request field to /bill/listAllCheckType and parses the reply as a ResponseResult
 * wrapping a List of ListAllCheckTypeResult. The activity goes to the superclass and is also
 * stored locally as the context given to ApiClient.post. doInBackground calls the superclass
 * method first, then posts. Exceptions are printed and replaced by a null result. The other
 * overrides only forward to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ListAllCheckTypeResult;
import com.jalvonex.supercarstore.model.QueryAllCheckTypeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

public class CheckTypeListTask extends BaseApiTask<List<ListAllCheckTypeResult>>{

    private Activity activity;

    public CheckTypeListTask(Activity activity, TaskListener<ResponseResult<List<ListAllCheckTypeResult>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }
    /**
     * Passed unchanged as the body of the post in doInBackground.
     */
    private QueryAllCheckTypeRequest request;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<ListAllCheckTypeResult>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<ListAllCheckTypeResult>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<ListAllCheckTypeResult>> result = null;
        try {
            // TypeToken captures ResponseResult<List<ListAllCheckTypeResult>> with both generic
            // levels intact, so each list element is parsed as ListAllCheckTypeResult.
            Type responseType = new TypeToken<ResponseResult<List<ListAllCheckTypeResult>>>() {}.getType();
            result = ApiClient.post(activity, "/bill/listAllCheckType", request, responseType);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<ListAllCheckTypeResult>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
