/*
 * Fetches ImAccount details for a user by posting a UserInfoRequest and returns them as
 * ResponseResult<ImAccount>. The Activity from the constructor is the context for ApiClient.post,
 * and the request is read from the field filled by setRequest. Any exception during the post or
 * parsing is printed, and null is returned.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ImAccount;
import com.jalvonex.supercarstore.model.UserInfoRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @类名:ImAccountTask.java
 * @描述: im用户
 */
public class ImAccountTask extends BaseApiTask<ImAccount>{
    private Activity activity;
    private UserInfoRequest request;

    public ImAccountTask(Activity activity, TaskListener<ResponseResult<ImAccount>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Call this before the task runs; doInBackground reads the field when it executes.
     */
    public void setRequest(UserInfoRequest request){
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<ImAccount>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<ImAccount> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<ImAccount> result = null;
        try {
            // The TypeToken subclass keeps ResponseResult<ImAccount> so Gson fills an ImAccount
            // rather than an untyped map.
            Type listType = new TypeToken<ResponseResult<ImAccount>>(){}.getType();
            result = ApiClient.post(activity, "/neteasyim/queryAccountDetail", request, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<ImAccount> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
