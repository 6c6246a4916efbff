/*
 * Queries voice settings from the server with no request body and parses the reply into a
 * ResponseResult holding a List of VoiceSettingResult. The task has no setters, so it needs
 * nothing before execution. Any failure in the call yields null.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.VoiceSettingResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

public class VoiceSettingQueryTask extends BaseApiTask<List<VoiceSettingResult>> {
    private Activity activity;

    public VoiceSettingQueryTask(Activity activity, TaskListener<ResponseResult<List<VoiceSettingResult>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<VoiceSettingResult>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<VoiceSettingResult>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<VoiceSettingResult>> result = null;
        try {
            // The whole nested type is captured, so each list element is built as a
            // VoiceSettingResult rather than a raw map.
            Type type = new TypeToken<ResponseResult<List<VoiceSettingResult>>>() {
            }.getType();
            // The body is null because the task keeps no request object; every run sends the same
            // query.
            result = ApiClient.post(activity, "/voiceSetting/query", null, type);
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so a null return is how a failure shows.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<VoiceSettingResult>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
