/*
 * Asks the server for the usage state of a feature in the background and returns it as a
 * DtoFeature. The FeatureRequest set through setFeatureRequest before running is the posted body.
 * Run-time params are passed only to the base doInBackground.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DtoFeature;
import com.jalvonex.supercarstore.model.FeatureRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * @Description 查询功能使用状态
 */
public class QueryFeatureTask extends BaseApiTask<DtoFeature> {
    /**
     * Null until setFeatureRequest is called; the value present when the background step runs is
     * the one sent.
     */
    private FeatureRequest featureRequest;
    private Activity activity;

    public QueryFeatureTask(Activity activity, TaskListener<ResponseResult<DtoFeature>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setFeatureRequest(FeatureRequest featureRequest) {
        this.featureRequest = featureRequest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<DtoFeature>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<DtoFeature> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<DtoFeature> ret = null;
        try {
            Type resultType = new TypeToken<ResponseResult<DtoFeature>>() {
            }.getType();
            // Posts to the feature state endpoint; any exception thrown here skips the assignment
            // and leaves ret null.
            ret = ApiClient.post(activity, "/feature/queryFeatureUsingState", featureRequest, resultType);
        } catch (Exception e) {

            // Printed and swallowed, so callers see a null result.
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ResponseResult<DtoFeature> result) {
        super.onPostExecute(result);

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
