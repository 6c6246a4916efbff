/*
 * Requests a forced lock by posting a LockInfoRequest to the concurrency endpoint. The
 * ResponseResult has a Void payload, so success or failure is read from the wrapper alone. The
 * lock request is supplied through setRequest before execution. doInBackground posts it using the
 * Activity stored by the constructor and returns null if the call throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.LockInfoRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @类名ForceLockTask
 * @描述 独占锁
 */
public class ForceLockTask extends BaseApiTask<Void>{

    private Activity activity;
    private LockInfoRequest request;

    public ForceLockTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Sets the lock details that doInBackground sends; it must be called before the task runs.
     */
    public void setRequest(LockInfoRequest request){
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
            Type listType = new TypeToken<ResponseResult<Void>>(){}.getType();
            result = ApiClient.post(activity, "/concurrency/forceLock", request, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    /**
     * Forwards progress strings unchanged to the base class.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
