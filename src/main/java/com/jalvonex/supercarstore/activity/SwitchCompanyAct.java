/*
 * Store-switching screen that hosts a SwitchCompanyFragment. It adds a confirm button to the title
 * bar. Tapping the button hands the choice to the fragment's confirmSelection, and tapping the
 * title bar leaves the screen. initView runs the base setup and then, through updateTitle, adds
 * the button in slot 0.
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
import com.jalvonex.supercarstore.fragment.SwitchCompanyFragment;

public class SwitchCompanyAct extends TitleWithLeftIconFragAct {

    private static final String TAG = ReceptionCarListAct.class.getSimpleName();
    private SwitchCompanyFragment companyFragment = new SwitchCompanyFragment();
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the base default listener, so a tap calls goBack directly and never
        // consults shouldGoBack or shouldInterceptBack.
        setTitleBarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected String getDefaultTitle() {
        return "切换门店";
    }

    @Override
    protected Fragment getContentFragment() {
        return companyFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        this.activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    private void findViews() {
    }

    private void bindListeners() {
    }

    /**
     * The only step here is adding the confirm button, which goes into the right-hand slot rather
     * than changing the title text.
     */
    private void updateTitle() {
        addConfirmButton();
    }

    private void addConfirmButton() {
        // Inflated with no parent and placed in slot 0 with visible set to true. Slot 0 replaces
        // whatever that slot held before.
        LinearLayout rightLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_add_confirm, null);
        TextView btnAdd = (TextView) rightLayout.findViewById(R.id.tv_add_confirm);
        btnAdd.setText("确定");
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reaches the fragment through the static accessor and leaves the confirm logic
                // entirely to it.
                getCompanyFragment(SwitchCompanyAct.this).confirmSelection();
            }
        });
        setSlotView(rightLayout, 0, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void goBack() {
        super.goBack();
    }

    /**
     * Package-level access to the activity's fragment, used by the confirm button's listener.
     */
    static SwitchCompanyFragment getCompanyFragment(SwitchCompanyAct activity) {
        return activity.companyFragment;
    }
}
