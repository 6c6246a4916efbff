/*
 * Retrieves the output value main board data by posting a StatisticRequest and returns it as
 * ResponseResult<OutputValueMainBoardResult>. The caller constructs the task with an Activity and
 * a listener, supplies the statistic request through setRequest, then runs it. doInBackground
 * posts the stored request with that Activity as context and yields null if anything throws.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.OutputValueMainBoardResult;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @类名:OutputValueMainBoardTask.java
 * @描述: 输出值任务
 */
public class OutputValueMainBoardTask extends BaseApiTask<OutputValueMainBoardResult>{
    private Activity activity;
    private StatisticRequest request;
    public OutputValueMainBoardTask(Activity activity, TaskListener<ResponseResult<OutputValueMainBoardResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }
    /**
     * The statistic request is read only in doInBackground, so set it first.
     */
    public void setRequest(StatisticRequest request){
        this.request = request;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    public void setListener(TaskListener<ResponseResult<OutputValueMainBoardResult>> listener) {
        super.setListener(listener);
    }
    @Override
    protected ResponseResult<OutputValueMainBoardResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<OutputValueMainBoardResult> result = null;
        try {
            // The anonymous subclass captures the nested generic type that Gson needs to build an
            // OutputValueMainBoardResult.
            Type listType = new TypeToken<ResponseResult<OutputValueMainBoardResult>>(){}.getType();
            result = ApiClient.post(activity, "/outputValue/mainBoard", request, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * The result may be null after a failure and is passed on unchanged.
     */
    @Override
    protected void onPostExecute(ResponseResult<OutputValueMainBoardResult> result) {
        super.onPostExecute(result);
    }
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
