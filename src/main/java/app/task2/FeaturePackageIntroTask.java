/*
 * Queries the introduction of a feature package. A QueryFeaturePackageIntroductionRequest set
 * beforehand is posted, and the reply is returned as ResponseResult<FeatureCheckSetResult>. Only
 * doInBackground does work of its own; the other overrides forward to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.FeatureCheckSetResult;
import com.jalvonex.supercarstore.model.QueryFeaturePackageIntroductionRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 查询功能包介绍
 */
public class FeaturePackageIntroTask extends BaseApiTask<FeatureCheckSetResult> {

    /**
     * Set through setRequest and read when doInBackground posts; it is null if never set.
     */
    private QueryFeaturePackageIntroductionRequest request;
    private Activity activity;

    public FeaturePackageIntroTask(Activity activity,
                                   TaskListener<ResponseResult<FeatureCheckSetResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(QueryFeaturePackageIntroductionRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
    }

    @Override
    public void setListener(TaskListener<ResponseResult<FeatureCheckSetResult>> listener) {
        super.setListener(listener);
    }

    /**
     * This override does not call super.doInBackground; it only builds the type and posts the
     * request.
     */
    @Override
    protected ResponseResult<FeatureCheckSetResult> doInBackground(String... params) {
        ResponseResult<FeatureCheckSetResult> response = null;
        try {
            // The TypeToken subclass keeps FeatureCheckSetResult as the type argument, which a
            // plain class literal would lose to erasure.
            Type type = new TypeToken<ResponseResult<FeatureCheckSetResult>>() {
            }.getType();
            response = (ResponseResult<FeatureCheckSetResult>) ApiClient
                    .post(activity, "/feature/queryFeaturePackageIntroduction", request, type);
        } catch (Exception e) {
            // Any exception is printed and swallowed, which leaves a null return value.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<FeatureCheckSetResult> result) {
        super.onPostExecute(result);
        
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
