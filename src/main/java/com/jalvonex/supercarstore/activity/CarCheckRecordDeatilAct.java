/*
 * Shows a car-check bill's details and, when the bill allows it, a check button that opens the
 * edit screen. The bill arrives as a serialized extra named "BillDetailResult". After the edit
 * screen returns RESULT_OK, the bill is fetched again through MainBoardTask, the detail fragment
 * is re-initialised, and RESULT_OK is passed on to this activity's own caller. canCheck is shared
 * between the button and the reload listener, so the button does nothing once a reload has
 * started.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CarCheckDetailFragment;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.Set;

import permission.LocalStore;

import app.task2.MainBoardTask;

public class CarCheckRecordDeatilAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    public static int requestCode = 1112;
    private CarCheckDetailFragment detailFragment;
    private String title = "检车明细";
    private BillDetailResult billDetail;//单据详情
    /**
     * Cleared in onPreExecute and set back to true only when a reload comes back successful with a
     * non-null bill.
     */
    private boolean canCheck = true;//防止在接口返回之前多次点击

    private void updateTitle() {
        Intent intent = activity.getIntent();
        billDetail = (BillDetailResult) intent.getSerializableExtra("BillDetailResult");
        if (null != billDetail) {
            Set<String> aclSet = LocalStore.getAclSet();
            // The button is added only when the bill's state option value is "0" and the user's
            // ACL set holds "226". A missing extra, or either check failing, leaves the title bar
            // without a button.
            if ("0".equals(billDetail.stateOption.value) && aclSet.contains("226")) {
                addCheckButton();
            }
        }
    }

    private void addCheckButton() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.button_view, null);
        TextView text_button = (TextView) layout.findViewById(R.id.text_button);
        text_button.setText("检车");
        text_button.setVisibility(View.VISIBLE);
        text_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canCheck) {
                    ActivityNavigator.openCarCheckRecordEdit(activity, billDetail);
                }
            }
        });
        setSlotView(layout, 0, true);
    }

    @Override
    protected Fragment getContentFragment() {
        // Each call creates a new fragment and keeps it in detailFragment, which onActivityResult
        // later re-initialises.
        detailFragment = new CarCheckDetailFragment();
        return detailFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        findViews();
        updateTitle();
    }

    private void findViews() {
    }

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancel, is ignored.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (requestCode == CarCheckRecordEditAct.requestCode) {
            //重新获取billDetail
            reloadBillDetail();
            // init is called straight after the reload is started, not from onPostExecute.
            detailFragment.init();
            // Passes the success on to whatever started this activity.
            activity.setResult(Activity.RESULT_OK);
        }
    }

    /**
     * 重新获取billDetail
     */
    private void reloadBillDetail() {
        BillMainBoardRequest request = new BillMainBoardRequest();
        // Without a current bill, the request goes out with no billId set.
        if (null != billDetail) {
            request.billId = billDetail.billId;
        }
        TaskListener taskListener = new TaskListener<ResponseResult<BillDetailResult>>() {

            @Override
            public void onPreExecute() {
                canCheck = false;
            }

            @Override
            public void onPostExecute(ResponseResult<BillDetailResult> result) {
                // Success needs a non-null result whose success flag is true. msg starts as the
                // unknown-error string and is replaced by the server's msg whenever any result
                // comes back, so a failed result shows its own message in the toast. A successful
                // result with a null resultObject shows no toast and keeps the old billDetail.
                boolean isSuccess = false;
                String msg = activity.getString(R.string.UNKNOWN_ERROR);
                if (result != null) {
                    msg = result.msg;
                    if (result.success == true) {
                        isSuccess = true;
                        if (null != result.resultObject) {
                            billDetail = result.resultObject;
                            canCheck = true;
                        }
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        };
        MainBoardTask task = new MainBoardTask(activity, taskListener);
        task.setRequest(request);
        task.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
