/*
 * Sends user feedback. The feedback text arrives as the first execution parameter, is wrapped in a
 * new FeedbackRequest, and is posted to the feedback endpoint. The reply is typed as
 * ResponseResult<Void>, so it declares no payload type.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.FeedbackRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 意见反馈
 */
public class FeedbackTask extends BaseApiTask<Void> {

    private Activity activity;

    public FeedbackTask(Activity activity,TaskListener<ResponseResult<Void>> listener) {
        super(activity,listener);
        this.activity = activity;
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
        // A fresh request is built on each run, which is why there is no setRequest; the text must
        // be passed when the task is executed.
        FeedbackRequest request = new FeedbackRequest();
        // Needs at least one parameter: with none, params[0] throws before the try, and that
        // exception is not caught here. A null string is passed through as the content.
        request.content = params[0];
        ResponseResult<Void> response = null;
        try {
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            response = (ResponseResult<Void>) ApiClient
                    .post(activity, "/statistic/feedback", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
        
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
