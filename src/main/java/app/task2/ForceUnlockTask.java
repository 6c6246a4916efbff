/*
 * Posts a LockInfoRequest to the force-unlock endpoint on a background thread and returns the
 * UnLockInfo reply wrapped in a ResponseResult. The listener is passed to the constructor, and the
 * request must be supplied with setLockInfoRequest before the task executes. Any exception from
 * the post is caught and produces a null result.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.LockInfoRequest;
import com.jalvonex.supercarstore.model.UnLockInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class ForceUnlockTask extends BaseApiTask<UnLockInfo> {

    /**
     * Null unless setLockInfoRequest is called; a null value is posted as a null body.
     */
    private LockInfoRequest lockInfoRequest;

    private Activity activity;


    public ForceUnlockTask(Activity context, TaskListener<ResponseResult<UnLockInfo>> listener) {
        super(context, listener);
        this.activity = context;
    }


    public  void  setLockInfoRequest(LockInfoRequest lockInfoRequest){
        this.lockInfoRequest = lockInfoRequest;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<UnLockInfo>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<UnLockInfo> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<UnLockInfo> response = null;

        try {
            // The TypeToken carries the UnLockInfo type argument into deserialization, so the data
            // field is built as that type.
            Type responseType = new TypeToken<ResponseResult<UnLockInfo>>() {
            }.getType();
            response = ApiClient.post(activity, "/concurrency/forceUnlock", lockInfoRequest, responseType);
        } catch (Exception e) {
            // This catches everything, including parse errors, so response stays null.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<UnLockInfo> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }


}
