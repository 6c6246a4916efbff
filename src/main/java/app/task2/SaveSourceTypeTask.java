/*
 * Sends an EditSourceTypeRequest to one of two endpoints, chosen in doInBackground from the
 * request's billSourceTypeId. It goes to /bill/editSourceType when that id is non-empty and to
 * /bill/addSourceType otherwise. The request comes from setRequest. The payload type is Void, so
 * the caller reads only the ResponseResult wrapper. doInBackground does not call the superclass
 * doInBackground. Exceptions are printed and give a null result.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.EditSourceTypeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class SaveSourceTypeTask extends BaseApiTask<Void> {

    private EditSourceTypeRequest request;
    private Activity activity;

    public SaveSourceTypeTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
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
        ResponseResult<Void> result = null;
        // Example: billSourceTypeId "7" selects /bill/editSourceType. A null request, a null id or
        // "" selects /bill/addSourceType, because TextUtils.isEmpty is true for null and zero
        // length. A single space is not empty and therefore selects edit.
        String path = null;
        // An existing source type id means edit, otherwise add
        if (request != null && !TextUtils.isEmpty(request.billSourceTypeId))
            path = "/bill/editSourceType";
        else
            path = "/bill/addSourceType";
        try {
            // TypeToken keeps the ResponseResult<Void> shape for parsing, though no typed payload
            // results.
            Type responseType = new TypeToken<ResponseResult<Void>>() {}.getType();
            result = ApiClient.post(activity, path, request, responseType);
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
}
