/*
 * Sends a new member card to the server, then logs the device location against the endpoint once
 * the call ends. setMemberDetail has to be called before the task runs, because doInBackground
 * posts that object as the request body. doInBackground writes url and onPostExecute reads it back
 * for the location log, so the two steps share state through that field. A failed call ends as a
 * null result rather than a thrown exception.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import app.util3.CachedLocationProvider;
import app.util3.LogReporter;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AddMemberDetail;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.UpdateLocationInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class AddRechargeMemberTask extends BaseApiTask<AddRechargeMemberResult> {
    private Activity activity;
    /**
     * Filled in by doInBackground and read by onPostExecute, so it is null until the background
     * step has run.
     */
    private String url;
    private AddMemberDetail memberDetail;

    public void setMemberDetail(AddMemberDetail memberDetail) {
        this.memberDetail = memberDetail;
    }

    public AddRechargeMemberTask(Activity activity, TaskListener<ResponseResult<AddRechargeMemberResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<AddRechargeMemberResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<AddRechargeMemberResult> doInBackground(String... params) {
        super.doInBackground(params);
        // Kept in a field rather than a local so the location log in onPostExecute can name the
        // same path.
        url = "/member/addMemberCardV5_6_0";
        ResponseResult<AddRechargeMemberResult> result = null;
        try {
            // The anonymous TypeToken subclass keeps the full generic type, so the JSON parser can
            // build a ResponseResult holding an AddRechargeMemberResult despite erasure.
            Type type = new TypeToken<ResponseResult<AddRechargeMemberResult>>() {
            }.getType();
            result = ApiClient.post(activity, url, memberDetail, type);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<AddRechargeMemberResult> result) {
        super.onPostExecute(result);
        // Runs after the base handling whatever the result was, including null, so a location log
        // is sent for failed calls too. The application context is passed to the provider, not the
        // activity.
        CachedLocationProvider.getLocation(activity.getApplication(), new CachedLocationProvider.LocationCallback() {
            @Override
            public void onLocated(UpdateLocationInfo updateLocationInfo) {
                LogReporter.getInstance(activity).uploadAddressLog(url, "会员卡开卡", updateLocationInfo);
            }
        });
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
