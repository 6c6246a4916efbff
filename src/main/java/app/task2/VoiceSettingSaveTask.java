/*
 * Saves or updates voice settings by posting a VoiceSettingDetailRequest. The ResponseResult has a
 * Void payload, so the caller can only check the wrapper. setRequest supplies the settings before
 * the task runs, and doInBackground sends them through ApiClient.post with the Activity passed to
 * the constructor.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.VoiceSettingDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @类名VoiceSettingSaveTask
 * @描述 保存语音设置信息
 */
public class VoiceSettingSaveTask extends BaseApiTask<Void>{

    private Activity activity;
    private VoiceSettingDetailRequest request;

    public VoiceSettingSaveTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Must be called before execution; the field is read when doInBackground runs.
     */
    public void setRequest(VoiceSettingDetailRequest request){
        this.request = request;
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
        ResponseResult<Void> result = null;
        try {
            Type listType = new TypeToken<ResponseResult<Void>>(){}.getType();
            result = ApiClient.post(activity, "/voiceSetting/saveOrUpdate", request, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> result) {
        super.onPostExecute(result);
    }

    /**
     * Progress values go straight to the base class.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
