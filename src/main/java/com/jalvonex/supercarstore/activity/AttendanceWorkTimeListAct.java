/*
 * Shift management list built around a WorkDaysListFragment, with a title-bar slot that opens the
 * shift editor through ActivityNavigator. When an activity returns RESULT_OK for request code 1 or
 * 2, the fragment's init runs again to reload the list.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.WorkDaysListFragment;

public class AttendanceWorkTimeListAct extends TitleWithLeftIconFragAct {
    private String title = "班次管理";
    private WorkDaysListFragment fragment = new WorkDaysListFragment();
    private Activity activity;
    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }


    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave the list as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Codes 1 and 2 share one reload. Any other request code leaves the list unchanged, even
        // when the result is RESULT_OK.
        switch(requestCode) {
            case 1:
            case 2:
                if (fragment != null) {
                    // init is the fragment's reload entry point here; the null check only guards
                    // the call.
                    fragment.init();
                }
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    @Override
    protected void goBack() {
        finish();
    }

    private void bindListeners() {
    }

    private void updateTitle() {
        addCreateButton();
    }

    private void addCreateButton() {
        // The whole inflated layout takes the click, not just its text, and it fills slot 0 of the
        // title bar.
        LinearLayout titleLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_linear_icon_text,null);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigator call takes only the activity.
                ActivityNavigator.openAttendanceEditWorkTimeDefault(activity);
            }
        });
        TextView textView = (TextView) titleLayout.findViewById(R.id.tv_title);
        textView.setText("新建班次");
        setSlotView(titleLayout,0,true);
    }



    private void findViews() {
    }
}
