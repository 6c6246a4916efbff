/*
 * Saves a dispatch bill by posting the whole DispatchDetailResult back to the server. It picks the
 * add or edit endpoint from whether the bill already has an id, and afterwards requests a location
 * to log the action. doInBackground chooses url and actionName and keeps them in fields. After the
 * base class has handled the result, onPostExecute reuses them to ask CachedLocationProvider for a
 * location and hand it to LogReporter with the same url and label.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import app.net.ApiClient;
import app.util3.CachedLocationProvider;
import app.util3.LogReporter;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.DispatchDetailResult;
import com.jalvonex.supercarstore.model.UpdateLocationInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class DispatchSaveTask extends BaseApiTask<DispatchDetailResult> {

    /**
     * The same type serves as both the request body and the response payload. It must be set
     * before running, because dispatchBillId is read before the try block.
     */
    private DispatchDetailResult request;
    private Activity activity;
    /**
     * These are fields rather than locals because onPostExecute needs them for the address log.
     * They stay null until doInBackground has run.
     */
    private String url;
    private String actionName;

    public DispatchSaveTask(Activity activity, TaskListener<ResponseResult<DispatchDetailResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(DispatchDetailResult request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<DispatchDetailResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<DispatchDetailResult> doInBackground(String... params) {
        super.doInBackground(params);
        // a bill without id is a new dispatch, otherwise it is a reassignment
        if (TextUtils.isEmpty(request.dispatchBillId)) {
            // For example, an empty or null dispatchBillId selects /dispatch/add with the first
            // label; any non-empty id selects /dispatch/edit.
            url = "/dispatch/add";
            actionName = "派工";
        } else {
            url = "/dispatch/edit";
            actionName = "改派";
        }
        ResponseResult<DispatchDetailResult> responseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<DispatchDetailResult>>() {
            }.getType();
            responseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<DispatchDetailResult> result) {
        super.onPostExecute(result);
        // This runs regardless of the result, including null after a failed post, so an address
        // log is requested for failed saves as well.
        CachedLocationProvider.getLocation(activity.getApplication(), new CachedLocationProvider.LocationCallback() {
            @Override
            public void onLocated(UpdateLocationInfo info) {
                // The log uses the url and label chosen in doInBackground, so it names the
                // endpoint that was actually called.
                LogReporter.getInstance(activity).uploadAddressLog(url, actionName, info);
            }
        });
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
