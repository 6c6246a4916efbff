/*
 * Saves edited member information by posting an EditMemberInfoRequest to
 * /member/editMemberInfoV4_0_0 and returns the updated MemberDetail wrapped in a ResponseResult.
 * The request must be set with setRequest before the task runs. The listener from the constructor
 * receives the outcome through the base class. A failed call is printed and produces a null
 * result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.EditMemberInfoRequest;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class EditMemberInfoTask extends BaseApiTask<MemberDetail> {

    private EditMemberInfoRequest request;
    private Activity activity;

    public EditMemberInfoTask(Activity activity, TaskListener<ResponseResult<MemberDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Stores the reference, not a copy, so changes made to the same object before the post are
     * what get sent.
     */
    public void setRequest(EditMemberInfoRequest request1) {
        request = request1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<MemberDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<MemberDetail> doInBackground(String... uri) {
        // The uri arguments are never read, the endpoint is fixed, and the base doInBackground is
        // not called.
        ResponseResult<MemberDetail> responseResult = null;
        try {
            Type type = new TypeToken<ResponseResult<MemberDetail>>() {}.getType();
            responseResult = ApiClient.post(activity, "/member/editMemberInfoV4_0_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<MemberDetail> result) {
        super.onPostExecute(result);
    }

}
