/*
 * Posts an InvalidMemberRequest to /member/invalidV4_0_0 and returns the reply parsed as
 * ResponseResult<InvalidMemberResult>. The request can be set through setRequest or by assigning
 * the public field directly. Either way it must be in place before the task runs. Unlike most
 * tasks here, doInBackground does not call the superclass doInBackground before posting.
 * Exceptions are printed and give a null result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.InvalidMemberRequest;
import com.jalvonex.supercarstore.model.InvalidMemberResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class InvalidMemberTask extends BaseApiTask<InvalidMemberResult> {

    private Activity activity;
    /**
     * Public, so callers can assign it without setRequest. doInBackground posts whichever value is
     * current when it runs.
     */
    public InvalidMemberRequest request;

    public InvalidMemberTask(Activity activity, TaskListener<ResponseResult<InvalidMemberResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(InvalidMemberRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<InvalidMemberResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<InvalidMemberResult> doInBackground(String... params) {
        ResponseResult<InvalidMemberResult> result = null;
        try {
            // TypeToken keeps InvalidMemberResult as the wrapper's type argument for parsing.
            Type responseType = new TypeToken<ResponseResult<InvalidMemberResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/member/invalidV4_0_0", request, responseType);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<InvalidMemberResult> result) {
        super.onPostExecute(result);
    }
}
