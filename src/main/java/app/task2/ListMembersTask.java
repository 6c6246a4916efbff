/*
 * Posts a MemberCardRequest to "/member/listV4_2_0" and returns the reply typed as
 * ResponseResult<MemberListResult>. Callers construct the task with an Activity and listener, set
 * the request, and then run it. doInBackground does the single network call, and the other
 * overrides simply defer to BaseApiTask.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MemberCardRequest;
import com.jalvonex.supercarstore.model.MemberListResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class ListMembersTask extends BaseApiTask<MemberListResult> {
    private Activity activity;
    /**
     * Filled in by setRequest and read only in doInBackground. It stays null if never set.
     */
    private MemberCardRequest request;

    public ListMembersTask(Activity context, TaskListener<ResponseResult<MemberListResult>> listener) {
        super(context, listener);
        this.activity = context;
    }

    /**
     * Must be called before the task starts, since the request is read when the background step
     * runs.
     */
    public void setRequest(MemberCardRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<MemberListResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<MemberListResult> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult result = null;
        try {
            // The anonymous TypeToken subclass records ResponseResult<MemberListResult> with its
            // type argument, which a class literal would lose.
            Type type = new TypeToken<ResponseResult<MemberListResult>>(){}.getType();
            result= ApiClient.post(activity, "/member/listV4_2_0",request,type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<MemberListResult> response){
        super.onPostExecute(response);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
