/*
 * Fetches a list of companies from an endpoint the caller chooses and returns it as a
 * ResponseResult wrapping a List of Company. Both setUrl and setRequest must be called before the
 * task runs: the url field supplies the path and the ParentRequest is the body. The url varargs
 * that doInBackground receives are only forwarded to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.ParentRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 列出公司列表
 */
public class ShareCompanyListTask extends BaseApiTask<List<Company>> {
    private Activity activity;
    private ParentRequest request;
    /**
     * Endpoint path to post to; this lets the same task type hit different company list endpoints.
     */
    private String url;

    public ShareCompanyListTask(Activity context, TaskListener<ResponseResult<List<Company>>> listener) {
        super(context, listener);
        activity = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRequest(ParentRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<Company>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<Company>> doInBackground(String... url) {
        super.doInBackground(url);
        ResponseResult<List<Company>> result = null;
        try {
            Type type = new TypeToken<ResponseResult<List<Company>>>() {
            }.getType();
            // The parameter named url shadows this field, so this.url is needed to reach the path
            // set by setUrl.
            result = ApiClient.post(activity, this.url, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResponseResult<List<Company>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
