/*
 * Deletes a client level. The first execution argument is placed in a fresh
 * DeleteClientLevelRequest and posted, and the reply is parsed as ResponseResult<Void>. No setter
 * is involved, so the task needs only its constructor arguments and the value passed at execution.
 * Failures in the call are caught and produce null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DeleteClientLevelRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * @Description (删除客户等级)
 */
public class DeleteClientLevelTask extends BaseApiTask<Void> {
    private Activity activity;

    public DeleteClientLevelTask(Activity activity, TaskListener<ResponseResult<Void>> aListener) {
        super(activity, aListener);
        this.activity = activity;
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
    protected ResponseResult<Void> doInBackground(String... ids) {
        super.doInBackground(ids);
        DeleteClientLevelRequest delete = new DeleteClientLevelRequest();
        // Only ids[0] is used. The read happens before the try, so an empty argument list ends in
        // ArrayIndexOutOfBoundsException rather than a null result. A null element is copied into
        // the request unchanged.
        delete.clientLevel = ids[0];
        ResponseResult<Void> result = null;
        try {
            // Gson needs the full ResponseResult<Void> type, which the anonymous subclass
            // preserves.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity, "/client/deleteClientLevel", delete, type);
        } catch (Exception e) {
            // After printing the stack trace, result is still null and is returned.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> voidResponseResult) {
        super.onPostExecute(voidResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
