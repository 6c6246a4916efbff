/*
 * Posts a QueryNextAnnualSurveyDateRequest to the car next-annual-survey-date endpoint and returns
 * the reply as a NextAnnualSurveyDate. The caller builds the task with an activity and a listener,
 * calls setRequest, and then runs the task. doInBackground reads the stored request and activity
 * at that point.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.NextAnnualSurveyDate;
import com.jalvonex.supercarstore.model.QueryNextAnnualSurveyDateRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 描述:获取下次年审时间
 *
 */

public class NextAnnualSurveyDateTask extends BaseApiTask<NextAnnualSurveyDate> {

    /**
     * This activity is kept for the ApiClient call made during the background step.
     */
    private Activity activity;
    private QueryNextAnnualSurveyDateRequest request;
    public NextAnnualSurveyDateTask(Activity context, TaskListener<ResponseResult<NextAnnualSurveyDate>> listener) {
        super(context, listener);
        this.activity = context;
    }

    /**
     * If this is not called first, the post is sent with a null body.
     */
    public void setRequest(QueryNextAnnualSurveyDateRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<NextAnnualSurveyDate>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<NextAnnualSurveyDate> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<NextAnnualSurveyDate> result = null;
        try {
            // The TypeToken keeps the NextAnnualSurveyDate type argument, which a plain class
            // literal would lose.
            Type type = new TypeToken<ResponseResult<NextAnnualSurveyDate>>() {
            }.getType();
            result = ApiClient.post(activity, "/car/queryNextAnnualSurveyDate", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<NextAnnualSurveyDate> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
