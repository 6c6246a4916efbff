/*
 * Saves a client level, either creating it or updating an existing one depending on a flag in the
 * request, and returns the saved ClientLevel. The caller must set a ClientLevelRequest with
 * setRequest before running the task. doInBackground picks the endpoint from request.isEdit and
 * posts the same request to it.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ClientLevel;
import com.jalvonex.supercarstore.model.ClientLevelRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 保存客户等级
 */
public class ClientLevelSaveTask extends BaseApiTask<ClientLevel> {
    private Activity activity;
    private ClientLevelRequest request;

    public ClientLevelSaveTask(Activity context, TaskListener<ResponseResult<ClientLevel>> listener) {
        super(context, listener);
        activity = context;
    }

    public void setRequest(ClientLevelRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ClientLevel>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ClientLevel> doInBackground(String... url) {
        super.doInBackground(url);
        // Defaults to the add endpoint. For example, isEdit false posts to addClientLevel, while
        // isEdit true switches to editClientLevel.
        String pathUrl = "/client/addClientLevel";
        // request is dereferenced here, outside the try, so an unset request raises
        // NullPointerException instead of yielding a null result.
        if (request.isEdit) {
            pathUrl = "/client/editClientLevel";
        }
        ResponseResult<ClientLevel> result = null;
        try {
            Type type = new TypeToken<ResponseResult<ClientLevel>>() {
            }.getType();
            result = ApiClient.post(activity, pathUrl, request, type);
        } catch (Exception e) {
            // Failures of the post itself are logged, and the method returns null.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResponseResult<ClientLevel> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
