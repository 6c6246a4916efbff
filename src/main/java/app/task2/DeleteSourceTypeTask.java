/*
 * Posts the EditSourceTypeRequest from setRequest to /bill/deleteSourceType. The payload type is
 * Void, so any usable outcome sits in the ResponseResult wrapper rather than in typed data.
 * SaveSourceTypeTask uses the same request type for adds and edits. doInBackground calls the
 * superclass method, then posts. Exceptions are printed and give a null result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.EditSourceTypeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class DeleteSourceTypeTask extends BaseApiTask<Void> {

    private EditSourceTypeRequest request;
    private Activity activity;

    public DeleteSourceTypeTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(EditSourceTypeRequest request) {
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
            // With Void as the type argument the parsed wrapper carries no typed payload. The
            // TypeToken still supplies the generic shape for parsing.
            Type responseType = new TypeToken<ResponseResult<Void>>() {}.getType();
            result = ApiClient.post(activity, "/bill/deleteSourceType", request, responseType);
        } catch (Exception e) {
            result = null;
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
