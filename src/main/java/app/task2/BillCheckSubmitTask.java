/*
 * Submits a bill check, then logs the submission with a location. setRequest supplies the
 * BillRequest, and doInBackground posts it to the submit-check path and returns
 * ResponseResult<BillDetailResult>, or null if the post throws. onPostExecute then asks
 * CachedLocationProvider for a location and, once it arrives, sends an address log through
 * LogReporter. The path field links the two steps: doInBackground sets it and the log reads it, so
 * the log carries the right path only after the request step has run.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.UpdateLocationInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;
import app.util3.CachedLocationProvider;
import app.util3.LogReporter;

public class BillCheckSubmitTask extends BaseApiTask<BillDetailResult> {
    public BillCheckSubmitTask(Activity activity,
                               TaskListener<ResponseResult<BillDetailResult>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<BillDetailResult>> listener) {
        super.setListener(listener);
    }

    private Activity activity = null;
    private BillRequest request;

    /**
     * Must be called before execution; the stored request is posted as is, and nothing here checks
     * it for null.
     */
    public void setRequest(BillRequest request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ResponseResult<BillDetailResult> doInBackground(String... params) {
        super.doInBackground(params);
        // Kept in a field rather than a local so that onPostExecute can tag the location log with
        // the same path.
        path = "/bill/submitCheckV7_1_0";
        ResponseResult<BillDetailResult> result = null;

        try {
            Type type = new TypeToken<ResponseResult<BillDetailResult>>() {
            }.getType();
            result = ApiClient.post(activity,path, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    private String path;

    @Override
    protected void onPostExecute(ResponseResult<BillDetailResult> result) {
        // The log is requested whether or not result is null or reports a failure, so a failed
        // submission is logged too.
        super.onPostExecute(result);
        // Log the submission together with the current location
        CachedLocationProvider.getLocation(activity.getApplication(), new CachedLocationProvider.LocationCallback() {
            @Override
            public void onLocated(UpdateLocationInfo updateLocationInfo) {
                // The callback captures activity, which is used here to obtain the LogReporter
                // instance and earlier to reach the Application passed to the provider.
                LogReporter.getInstance(activity).uploadAddressLog(path, "提交结账", updateLocationInfo);
            }
        });
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
