/*
 * Deletes a revenue subtype by posting the request set through setRequest to
 * /revenue/deleteRevenueSubtype. The response has no payload, so the task is typed on Void and
 * only the ResponseResult wrapper reaches the listener through the base class. Any exception
 * during the post is printed and replaced by a null result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DeleteRevenueSubtypeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class DeleteRevenueSubtypeTask extends BaseApiTask<Void> {

    private DeleteRevenueSubtypeRequest request;
    private Activity activity;

    public DeleteRevenueSubtypeTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Only stores the reference; if it is never called, doInBackground posts a null body.
     */
    public void setRequest(DeleteRevenueSubtypeRequest request1) {
        request = request1;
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
        ResponseResult<Void> responseResult = null;
        try {
            // Void still needs the TypeToken so the wrapper's generic argument survives erasure
            // when the response is parsed.
            Type type = new TypeToken<ResponseResult<Void>>() {}.getType();
            responseResult = ApiClient.post(activity, "/revenue/deleteRevenueSubtype", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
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
