/*
 * Updates a member card's discount on the server. The request body is itself a MemberDetail, and
 * the reply is parsed back into a MemberDetail inside a ResponseResult. The caller sets that
 * MemberDetail with setRequest and runs the task, and onPostExecute forwards the result to the
 * base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 修改会员卡折扣
 */
public class EditMemberCardDiscountTask extends BaseApiTask<MemberDetail> {
    private Activity activity;
    /**
     * The same model type serves both as the posted body and as the expected payload of the
     * response.
     */
    private MemberDetail request;

    public EditMemberCardDiscountTask(Activity activity, TaskListener<ResponseResult<MemberDetail>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(MemberDetail request) {
        this.request = request;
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
    protected ResponseResult<MemberDetail> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<MemberDetail> result = null;
        try {
            // The TypeToken gives Gson the full generic type so the reply's data becomes a
            // MemberDetail.
            Type type = new TypeToken<ResponseResult<MemberDetail>>() {
            }.getType();
            result = ApiClient.post(activity, "/member/editMemberCardDiscount", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<MemberDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
