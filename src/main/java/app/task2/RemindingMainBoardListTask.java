/*
 * Fetches the reminder list by posting a RemindingMainBoardListRequest and parsing the reply as a
 * ResponseResult holding a RemindingResult. Call setRequest before execution. doInBackground runs
 * the base step first, then the post, and any exception becomes a null result. The other overrides
 * simply delegate, so results reach the listener through the base onPostExecute.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RemindingMainBoardListRequest;
import com.jalvonex.supercarstore.model.RemindingResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class RemindingMainBoardListTask extends BaseApiTask<RemindingResult> {
    /**
     * Holds the query body until doInBackground posts it.
     */
    private RemindingMainBoardListRequest request;
    private Activity activity;

    public RemindingMainBoardListTask(Activity activity, TaskListener<ResponseResult<RemindingResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(RemindingMainBoardListRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<RemindingResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<RemindingResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<RemindingResult> responseResult;

        try {
            // The token preserves the generic argument RemindingResult, which Gson needs to parse
            // the payload.
            Type type = new TypeToken<ResponseResult<RemindingResult>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/reminding/listV5_4_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception is printed and reported as null; nothing is retried.
            responseResult = null;
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<RemindingResult> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
