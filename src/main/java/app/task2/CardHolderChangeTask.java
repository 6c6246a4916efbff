/*
 * Changes the holder of a member card by posting a ChangeMemberCardHolderRequest to the server.
 * The reply is a ResponseResult with a Void payload. doInBackground sends the request set through
 * setRequest and returns null if anything throws. Here doInBackground posts without calling
 * super.doInBackground first.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ChangeMemberCardHolderRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class CardHolderChangeTask extends BaseApiTask<Void> {
    /**
     * Read once per run in doInBackground. A later setRequest call replaces it for the next
     * execution.
     */
    private ChangeMemberCardHolderRequest request;
    private Activity activity;

    public CardHolderChangeTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ChangeMemberCardHolderRequest request) {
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
        ResponseResult<Void> responseResult;
        try {
            // The anonymous subclass captures ResponseResult<Void> so Gson can deserialize the
            // generic wrapper.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/member/changeMemberCardHolder", request, type);
        } catch (Exception e) {
            e.printStackTrace();
            // A null return is the failure marker passed to onPostExecute.
            responseResult = null;
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> responseResult) {
        super.onPostExecute(responseResult);
    }
}
