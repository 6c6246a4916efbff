/*
 * Saves or updates a revenue subtype in one task. setRequest supplies the
 * EditRevenueSubtypeRequest; doInBackground picks the save or update endpoint from that request's
 * id, posts the request through ApiClient and returns ResponseResult<EditRevenueSubtypeResult>, or
 * null if the post throws.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.EditRevenueSubtypeRequest;
import com.jalvonex.supercarstore.model.EditRevenueSubtypeResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class EditRevenueSubtypeTask extends BaseApiTask<EditRevenueSubtypeResult> {
    public EditRevenueSubtypeTask(Activity activity,
                                  TaskListener<ResponseResult<EditRevenueSubtypeResult>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<EditRevenueSubtypeResult>> listener) {
        super.setListener(listener);
    }

    private Activity activity = null;
    private EditRevenueSubtypeRequest request;

    /**
     * Required before execution: doInBackground reads request.id outside its try block, so a
     * missing request raises a NullPointerException there instead of yielding a null result.
     */
    public void setRequest(EditRevenueSubtypeRequest request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ResponseResult<EditRevenueSubtypeResult> doInBackground(String... params) {
        ResponseResult<EditRevenueSubtypeResult> result = null;
        // No id yet means a new subtype is saved, otherwise the existing one is updated
        String path = TextUtils.isEmpty(request.id) ? "/revenue/saveRevenueSubtype" : "/revenue/updateRevenueSubtype";
        try {
            Type type = new TypeToken<ResponseResult<EditRevenueSubtypeResult>>() {
            }.getType();
            result = ApiClient.post(activity,path, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<EditRevenueSubtypeResult> result) {
        super.onPostExecute(result);
    }
}
