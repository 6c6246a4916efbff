/*
 * Fetches balance main-board statistics for a StatisticRequest. It posts the request from
 * doInBackground and parses the reply as ResponseResult<BalanceMainBoardResult>. A caller builds
 * the task with an activity and a listener, calls setRequest, and then runs it. doInBackground
 * reads the stored request only at that point, so the setter has to come first. Any Exception
 * during the post is printed and turns into a null result. The other overrides only defer to
 * BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BalanceMainBoardResult;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class BalanceMainBoardTask extends BaseApiTask<BalanceMainBoardResult> {
    /**
     * Posted as the request body. It holds the reference given to setRequest and stays null until
     * then, in which case a null body is passed to ApiClient.post.
     */
    private StatisticRequest statisticRequest;
    /**
     * Kept as well as being handed to the base constructor, because ApiClient.post takes the
     * activity as its first argument.
     */
    private Activity activity;

    public BalanceMainBoardTask(Activity activity, TaskListener<ResponseResult<BalanceMainBoardResult>> aListener) {
        super(activity, aListener);
        this.activity = activity;
    }

    public void setRequest(StatisticRequest statisticRequest) {
        this.statisticRequest = statisticRequest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<BalanceMainBoardResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<BalanceMainBoardResult> doInBackground(String... strings) {
        super.doInBackground(strings);
        ResponseResult<BalanceMainBoardResult> result = null;
        try {
            // The anonymous TypeToken subclass keeps the full generic type, so Gson can build the
            // nested BalanceMainBoardResult inside ResponseResult despite type erasure.
            Type type = new TypeToken<ResponseResult<BalanceMainBoardResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/statisticBalance/mainBoard",
                    statisticRequest, type);
        } catch (Exception e) {
            // Nothing is rethrown, so result is still null here and callers must treat null as a
            // failed call.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<BalanceMainBoardResult> balanceAccountResultResponseResult) {
        super.onPostExecute(balanceAccountResultResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
