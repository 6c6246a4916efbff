/*
 * Loads a list of chain-control entries: the caller sets a ChainControlMainBoardRequest with
 * setRequest, then doInBackground posts it through ApiClient and returns the reply as
 * ResponseResult<List<ChainControlDetail>>, or null if the post throws. The other callbacks only
 * defer to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ChainControlDetail;
import com.jalvonex.supercarstore.model.ChainControlMainBoardRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

import app.net.ApiClient;

public class ChainControlListTask extends BaseApiTask<List<ChainControlDetail>> {
    /**
     * Own reference to the Activity, set in the constructor and passed to ApiClient.post as its
     * first argument.
     */
    private Activity activity;

    public ChainControlListTask(Activity activity,
                                TaskListener<ResponseResult<List<ChainControlDetail>>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<ChainControlDetail>>> listener) {
        super.setListener(listener);
    }

    private ChainControlMainBoardRequest request;

    /**
     * Call before execution, since doInBackground reads the field only when it posts; nothing here
     * checks it for null.
     */
    public void setRequest(ChainControlMainBoardRequest request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ResponseResult<List<ChainControlDetail>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<ChainControlDetail>> responseResult = null;
        try {
            // The anonymous TypeToken subclass keeps the full generic type
            // List<ChainControlDetail> inside ResponseResult, which a plain class literal would
            // lose to erasure.
            Type type = new TypeToken<ResponseResult<List<ChainControlDetail>>>() {
            }.getType();
            responseResult = ApiClient.post(activity,"/chainControl/list", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<ChainControlDetail>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
