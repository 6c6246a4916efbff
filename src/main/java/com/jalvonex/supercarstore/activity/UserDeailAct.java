/*
 * Staff detail screen that hosts a StaffDetailFragment. onActivityResult takes role and job picks
 * from other screens, matched by ROLE_REQUEST_CODE or JOB_REQUEST_CODE. It passes both the display
 * text and the SelectRoleAndJobResult to the fragment. goBack sets RESULT_OK and finishes.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.StaffDetailFragment;
import com.jalvonex.supercarstore.model.SelectRoleAndJobResult;

public class UserDeailAct extends TitleWithLeftIconFragAct{
    private StaffDetailFragment userFragment = new StaffDetailFragment();
    private Activity activity;

    @Override
    protected Fragment getContentFragment() {
        return userFragment;
    }
	//选角色、岗位返回代码
	public static int ROLE_REQUEST_CODE = 9999;
	/**
	 * Both request codes are public, static and not final, so onActivityResult compares against
	 * whatever values they hold at that moment.
	 */
	public static int JOB_REQUEST_CODE = 1111;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// Results that are not OK, or that carry no Intent, are dropped before either request code
		// is checked.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (data == null){
			return;
		}
		// For roles, the text is set before the result is appended. For jobs, the result is
		// appended first and the text is set last. A null SelectRoleAndJobResult skips only the
		// append step, not the text update.
		if (requestCode == ROLE_REQUEST_CODE) {
            String roles = data.getStringExtra("roles");
            userFragment.setRolesText(roles);
			SelectRoleAndJobResult selectRoleAndJobResult  = (SelectRoleAndJobResult) data.getSerializableExtra("selectRoleAndJobResult");
			if (selectRoleAndJobResult != null){
				userFragment.appendRoles(selectRoleAndJobResult);
			}
		}
		else if (requestCode == JOB_REQUEST_CODE) {
			String jobs = data.getStringExtra("jobs");
			SelectRoleAndJobResult selectRoleAndJobResult  = (SelectRoleAndJobResult) data.getSerializableExtra("selectRoleAndJobResult");
			if (selectRoleAndJobResult != null){
				userFragment.appendJobs(selectRoleAndJobResult);
			}
			userFragment.setJobsText(jobs);
		}
    }

    @Override
    protected String getDefaultTitle() {
        return "员工详情";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        this.activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }
    @Override
    protected void goBack() {
        super.goBack();
        activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
    private void findViews() {
    }

    private void bindListeners() {
    }

    private void updateTitle() {
    }

}
