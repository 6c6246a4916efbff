/*
 * Fetches a partner total summary and hands the parsed SumPartnerTotalResult to the listener
 * through the base task. No request object is sent and no execute parameter is read here.
 * doInBackground only posts with a TypeToken describing the reply; if the call throws, it prints
 * the exception and returns null. The other overrides only defer to the base class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.SumPartnerTotalResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class PartnerTotalTask extends BaseApiTask<SumPartnerTotalResult>{

    private Activity activity;

    public PartnerTotalTask(Activity activity,
                            TaskListener<ResponseResult<SumPartnerTotalResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Only forwards to the base class, which decides where the result is delivered.
     */
    @Override
    public void setListener(
            TaskListener<ResponseResult<SumPartnerTotalResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<SumPartnerTotalResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<SumPartnerTotalResult> result = null;
        try {
            Type type = new TypeToken<ResponseResult<SumPartnerTotalResult>>() {
            }.getType();
            // null is passed as the request object; the activity is the only context handed to
            // ApiClient.post.
            result = ApiClient.post(activity, "/client/sumPartnerTotal", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<SumPartnerTotalResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
