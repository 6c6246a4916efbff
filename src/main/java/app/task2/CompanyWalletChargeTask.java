/*
 * Requests a company-wallet top-up from the server in the background and returns a payment voucher
 * result. The charge details come from setCompanyWalletChargeRequest, which has to be called
 * before running; run-time params are not used.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CompanyWalletChargeRequest;
import com.jalvonex.supercarstore.model.PayVoucherResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * @Description 企业钱包充值
 */
public class CompanyWalletChargeTask extends BaseApiTask<PayVoucherResult> {
    private Activity activity;
    /**
     * Holds the charge body; null until setCompanyWalletChargeRequest is called.
     */
    private CompanyWalletChargeRequest companyWalletChargeRequest;

    public CompanyWalletChargeTask(Activity activity, TaskListener<ResponseResult<PayVoucherResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setCompanyWalletChargeRequest(CompanyWalletChargeRequest companyWalletChargeRequest) {
        this.companyWalletChargeRequest = companyWalletChargeRequest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<PayVoucherResult>> listener) {
        super.setListener(listener);
    }


    @Override
    protected ResponseResult<PayVoucherResult> doInBackground(String... params) {
        // Unlike most tasks here, this doInBackground does not call the base implementation before
        // posting.
        ResponseResult<PayVoucherResult> ret = null;
        try {
            Type resultType = new TypeToken<ResponseResult<PayVoucherResult>>() {
            }.getType();
            ret = ApiClient.post(activity, "/companyWallet/charge", companyWalletChargeRequest, resultType);
        } catch (Exception e) {

            // Errors are printed and swallowed, so a failed charge request yields null rather than
            // an exception.
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ResponseResult<PayVoucherResult> result) {
        super.onPostExecute(result);
    }

}
