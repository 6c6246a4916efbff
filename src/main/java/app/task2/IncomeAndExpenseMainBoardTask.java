/*
 * Fetches income-and-expense dashboard data by posting the stored request to
 * "/incomeAndExpense/mainBoard" and parsing the reply into a ResponseResult of
 * IncomeAndExpenseMainBoardResult. The caller sets the request before running the task.
 * doInBackground does not call super.doInBackground, so it goes straight to the post.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.IncomeAndExpenseMainBoardRequest;
import com.jalvonex.supercarstore.model.IncomeAndExpenseMainBoardResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class IncomeAndExpenseMainBoardTask extends BaseApiTask<IncomeAndExpenseMainBoardResult> {
    private Activity activity;
    /**
     * Posted as-is as the request body; null until setRequest is called.
     */
    private IncomeAndExpenseMainBoardRequest request;

    public IncomeAndExpenseMainBoardTask(Activity activity, TaskListener<ResponseResult<IncomeAndExpenseMainBoardResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(IncomeAndExpenseMainBoardRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<IncomeAndExpenseMainBoardResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<IncomeAndExpenseMainBoardResult> doInBackground(String... params) {
        ResponseResult<IncomeAndExpenseMainBoardResult> result = null;
        try {
            // Capturing the nested generic type in a TypeToken lets the parser see the payload
            // type despite erasure.
            Type type = new TypeToken<ResponseResult<IncomeAndExpenseMainBoardResult>>() {
            }.getType();
            result = ApiClient.post(activity, "/incomeAndExpense/mainBoard", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<IncomeAndExpenseMainBoardResult> result) {
        super.onPostExecute(result);
    }
}
