/*
 * Fetches the reminding types together with the client levels in a single call and returns them as
 * a RemindingTypesAndClientLevelsResult. There is no request setter, so the body is always null.
 * The caller builds the task with an activity and a listener and then runs it.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RemindingTypesAndClientLevelsResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/** 提醒基础数据(客户等级+提醒类型)*/
public class RemindingTypesAndClientLevelsTask extends BaseApiTask<RemindingTypesAndClientLevelsResult>{
    /**
     * This activity is passed to ApiClient as the context for the background call.
     */
    private Activity activity;

    public RemindingTypesAndClientLevelsTask(Activity context,
                                             TaskListener<ResponseResult<RemindingTypesAndClientLevelsResult>> listener) {
        super(context, listener);
        activity=context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<RemindingTypesAndClientLevelsResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<RemindingTypesAndClientLevelsResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<RemindingTypesAndClientLevelsResult> responseResult = null;
        try{
            // The anonymous TypeToken subclass keeps the full generic type, so the nested result
            // class survives erasure and Gson can build it.
            Type type = new TypeToken<ResponseResult<RemindingTypesAndClientLevelsResult>>(){}.getType();
            // Null is passed as the body because this endpoint is given no request object by this
            // task.
            responseResult = ApiClient.post(activity, "/reminding/queryAllRemindingTypesAndClientLevels", null,type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<RemindingTypesAndClientLevelsResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
