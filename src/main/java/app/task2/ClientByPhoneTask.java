/*
 * Looks up a client's details by phone number and returns them as a ResponseResult<Client>. There
 * is no request setter. The phone number arrives as the first execute argument and is copied into
 * a fresh QueryClientDetailRequest inside doInBackground.
 */
package app.task2;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.QueryClientDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.SimpleApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 电话号码查客户信息
 */
public class ClientByPhoneTask extends SimpleApiTask<Client> {

    /**
     * Kept for the ApiClient.post call; it is typed as Context, so the task is not tied to an
     * Activity.
     */
    private Context context;

    public ClientByPhoneTask(Context context, TaskListener<ResponseResult<Client>> listener) {
        super(context, listener);
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ResponseResult<Client> doInBackground(String... params) {
        super.doInBackground(params);
        QueryClientDetailRequest request = new QueryClientDetailRequest();
        // Needs at least one argument; with none, this index throws before the try block is
        // reached.
        request.phone = params[0];
        ResponseResult result;
        try {
            Type type = new TypeToken<ResponseResult<Client>>() {
            }.getType();
            result = ApiClient.post(context, "/client/queryDetailByPhone", request, type);
        } catch (Exception e) {
            e.printStackTrace();
            // Null here tells the caller the lookup failed, instead of surfacing the exception.
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Client> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
