/*
 * Reports an ad click to the report service on a background thread and, when the server answers
 * with success, clears the ad click data held in LocalStore. The constructor takes only the
 * activity, so a listener is attached through setListener, and the request through
 * setAdClickRequest, before the task runs. doInBackground posts the request and onPostExecute
 * decides whether to clear.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.AdClickBean;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;
import permission.LocalStore;

import java.lang.reflect.Type;

public class AdClickReportTask extends BaseApiTask<Void> {

    /**
     * Body of the post. If setAdClickRequest is never called, this stays null and null is posted.
     */
    private AdClickBean adClickRequest;

    private Activity activity;


    public AdClickReportTask(Activity context) {
        super(context);
        // The activity is kept in its own field because ApiClient.post takes it as its first
        // argument.
        this.activity = context;
    }

    public void setAdClickRequest(AdClickBean adClickRequest) {
        this.adClickRequest = adClickRequest;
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
        ResponseResult<Void> response = null;

        try {
            Type responseType = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            // Any exception from building the type or from the post is caught below, so the task
            // returns null instead of failing.
            response = ApiClient.post(activity, "/reportService/report/adInfo", adClickRequest, responseType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        // The base class handles the result first; the local clear happens after it.
        super.onPostExecute(result);
        // Stored ad click data is cleared only for a non-null result whose success flag is set, so
        // a null result from a failed post leaves it in place.
        if (result != null && result.success) {
            LocalStore.clearAdClickInfo();
        }
    }


}
