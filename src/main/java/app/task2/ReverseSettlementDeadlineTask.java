/*
 * Retrieves the list of reverse settlement deadline types from the system settings endpoint as
 * State items. No request is needed: doInBackground posts a null body via ApiClient, and Gson
 * parses the reply into a ResponseResult<List<State>>. onPostExecute then forwards it to the base
 * class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询反结算期限类型
 */
public class ReverseSettlementDeadlineTask extends BaseApiTask<List<State>> {
    /**
     * Used only as the first argument to ApiClient.post.
     */
    private Activity activity;

    public ReverseSettlementDeadlineTask(Activity activity, TaskListener<ResponseResult<List<State>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<State>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<State>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<State>> result = null;
        try {
            // The token carries List<State> past erasure so each element is parsed as a State.
            Type type = new TypeToken<ResponseResult<List<State>>>() {
            }.getType();
            result = ApiClient.post(activity, "/systemSetting/listReverseSettlementDeadlineType", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<State>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
