/*
 * Loads company wallet income and expense entries from /companyWallet/listIncomeAndExpenseDetail.
 * The BasePagingRequest set beforehand supplies the paging parameters and is posted unchanged. The
 * reply is decoded into a BalanceDetailResult holding IncomeAndExpense items. Any exception while
 * posting or decoding is printed, and the task then returns null to the base class.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.BalanceDetailResult;
import com.jalvonex.supercarstore.model.BasePagingRequest;
import com.jalvonex.supercarstore.model.IncomeAndExpense;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 获取收支明细列表
 */
public class IncomeAndExpenseListTask extends BaseApiTask<BalanceDetailResult<IncomeAndExpense>> {

    /**
     * The base paging type is accepted, so any subclass instance can be passed. It is serialized
     * as whatever object is given.
     */
    private BasePagingRequest request;
    private Activity activity;

    public IncomeAndExpenseListTask(Activity activity, TaskListener<ResponseResult<BalanceDetailResult<IncomeAndExpense>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(BasePagingRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<BalanceDetailResult<IncomeAndExpense>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<BalanceDetailResult<IncomeAndExpense>> doInBackground(String... params) {
        ResponseResult<BalanceDetailResult<IncomeAndExpense>> responseResult = null;
        try {
            // The three-level generic type is captured so the list entries decode as
            // IncomeAndExpense rather than untyped maps.
            Type type = new TypeToken<ResponseResult<BalanceDetailResult<IncomeAndExpense>>>() {
            }.getType();
            String url = "/companyWallet/listIncomeAndExpenseDetail";
            responseResult = ApiClient.post(activity, url, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is null if the call failed, or the decoded wrapper otherwise.
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<BalanceDetailResult<IncomeAndExpense>> result) {
        super.onPostExecute(result);
    }
}
