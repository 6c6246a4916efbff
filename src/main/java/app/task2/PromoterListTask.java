/*
 * Retrieves the promoter list by posting a PromoterRequest and returns a ResponseResult wrapping a
 * PromoterResult. setRequest must be called first. The task's only real work is the single post in
 * doInBackground; its other overrides delegate to the base class unchanged.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PromoterRequest;
import com.jalvonex.supercarstore.model.PromoterResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 列出业务员列表
 */
public class PromoterListTask extends BaseApiTask<PromoterResult> {
    private Activity activity;
    /**
     * Query posted as-is for the promoter list; null if never set.
     */
    private PromoterRequest request;

    public PromoterListTask(Activity context, TaskListener<ResponseResult<PromoterResult>> listener) {
        super(context, listener);
        this.activity = context;
    }

    public void setRequest(PromoterRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<PromoterResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<PromoterResult> doInBackground(String... url) {
        // The varargs go to the base class only, and the path below is fixed.
        super.doInBackground(url);
        ResponseResult<PromoterResult> result = null;
        try {
            // The anonymous subclass records ResponseResult<PromoterResult>, a type that a class
            // literal could not express.
            Type type = new TypeToken<ResponseResult<PromoterResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/promoter/list", request, type);
        } catch (Exception e) {
            // On failure the trace is printed and the null result stands.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final ResponseResult<PromoterResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
