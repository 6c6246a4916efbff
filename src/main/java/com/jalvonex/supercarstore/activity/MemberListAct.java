/*
 * Shows the member card list through a MemberCardSelectFragment. The "isSelect" intent extra
 * chooses the title: 借卡 when true, 会员清单 otherwise. The list reloads through listFragment.init() in
 * two cases: a RESULT_OK result for request code 1009 or 1010, and either of two refresh actions
 * on EventBus. A tap on the title bar and the back action both go through goBack, which hides the
 * soft keyboard before deferring to the parent.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvonex.supercarstore.fragment.MemberCardSelectFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 卡清单
 *
 */
public class MemberListAct extends TitleWithLeftIconFragAct {

    private Activity activity;
    private MemberCardSelectFragment listFragment = new MemberCardSelectFragment();
    /**
     * goBack sets RESULT_OK only when this field is true. updateTitle reads the intent extra of
     * the same name, not this field.
     */
    private boolean isSelect = false;

    private void findViews() {

    }

    private void bindListeners() {

    }

    private void updateTitle() {
        if (activity.getIntent().getBooleanExtra("isSelect", false)) {
            setTitleText("借卡");
        }
        else {
            setTitleText("会员清单");
        }
    }


    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    protected String getDefaultTitle() {
        // The empty default title is replaced by updateTitle during initView.
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Both request codes trigger the same full reload of the list.
        if (requestCode == 1009 ||requestCode == 1010) {
            if (listFragment != null) {
                listFragment.init();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping the title bar does the same thing as going back.
        this.setTitleBarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    @Subscribe
    public void onEventMainThread(EventMessage msg) {
        if (msg == null) {
            return;
        }
        // Both refresh actions do the same reload; any other action is ignored.
        if ("refresh_client_info_action".equals(msg.getAction())){
            if(listFragment != null){
                listFragment.init();
            }
        }else if("refresh_member_data_action".equals(msg.getAction())){
            if(listFragment != null){
                listFragment.init();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        if (isSelect) {
            setResult(Activity.RESULT_OK);
        }
        // The keyboard is hidden before the parent's goBack so it does not stay open over the
        // previous screen.
        listFragment.hideSoftInput();
        super.goBack();
    }

}
