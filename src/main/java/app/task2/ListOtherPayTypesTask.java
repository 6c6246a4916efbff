/*
 * Posts a ListByOtherPayTypesRequest to "/statisticBalance/listByOtherPayTypes" and returns a
 * ResponseResult wrapping a ListByOtherPayTypesResult. The order of use is construct, setRequest,
 * then start. doInBackground calls the base implementation, builds the response Type, and posts
 * whatever request is stored at that moment.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ListByOtherPayTypesRequest;
import com.jalvonex.supercarstore.model.ListByOtherPayTypesResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class ListOtherPayTypesTask extends BaseApiTask<ListByOtherPayTypesResult> {
    private Activity activity;
    /**
     * Stays null until setRequest is called, and it is passed to ApiClient.post as-is, with no
     * check here.
     */
    private ListByOtherPayTypesRequest request;

    public ListOtherPayTypesTask(Activity activity, TaskListener<ResponseResult<ListByOtherPayTypesResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ListByOtherPayTypesRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ListByOtherPayTypesResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ListByOtherPayTypesResult> doInBackground(String... params) {
        // The value the base call returns is ignored.
        super.doInBackground(params);
        // Raw local: it is returned through an unchecked conversion to the declared ResponseResult
        // type, and it stays null when the post throws.
        ResponseResult result = null;
        try {
            Type type = new TypeToken<ResponseResult<ListByOtherPayTypesResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/statisticBalance/listByOtherPayTypes", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<ListByOtherPayTypesResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }


}
