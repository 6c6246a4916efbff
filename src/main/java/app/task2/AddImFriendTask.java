/*
 * Sends an add-friend request body to the /neteasyim/addIMFriends endpoint and passes the parsed
 * ResponseResult<Void> to the base task, which was given the listener at construction. The caller
 * sets the request with setRequest before running the task, and doInBackground reads it once when
 * it posts. Any exception during the call is printed and becomes a null result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AddImFriendRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class AddImFriendTask extends BaseApiTask<Void> {

    private AddImFriendRequest request;
    private Activity activity;

    public AddImFriendTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(AddImFriendRequest request1) {
        request = request1;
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
        // The base doInBackground is not called here and the params are ignored; the result stays
        // null if the post throws.
        ResponseResult<Void> responseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<Void>>() {}.getType();
            responseResult = ApiClient.post(activity, "/neteasyim/addIMFriends", request, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

}
