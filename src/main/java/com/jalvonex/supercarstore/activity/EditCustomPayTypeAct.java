/*
 * Hosts an EditCustomPayTypeFragment and drives its selection from a title-bar button. The int
 * extra type, default 0, picks one of three titles for the values 0, 1 and 2; any other value
 * keeps the empty default title. Each tap on the button flips allSelected, swaps its label and
 * calls selectAll or clearSelection on the fragment. onActivityResult only calls the base class.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.EditCustomPayTypeFragment;

public class EditCustomPayTypeAct extends TitleWithLeftIconFragAct {
    private static final String TAG = AddCustomPayTypeAct.class.getSimpleName();
    private String title = "";
    private EditCustomPayTypeFragment fragment = new EditCustomPayTypeFragment();
    private Activity activity;
    private TextView selectAllButton;
    /**
     * Tracks the button's own toggle state; it starts false and nothing in this class changes it
     * except the button's listener, so selections made inside the list do not update it.
     */
    private boolean allSelected;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initView() {
        super.initView();
        activity=this;
        // A missing extra reads as 0, giving the first title.
        int pageType = activity.getIntent().getIntExtra("type",0);
        if (0 == pageType) {
            setTitleText("启用设置");
        } else if (1 == pageType) {
            setTitleText("共享设置");
        } else if (2 == pageType) {
            setTitleText("批量删除");
        }
        addSelectAllButton();
    }

    private void addSelectAllButton() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.common_title_substitute, null);
        selectAllButton = (TextView) root.findViewById(R.id.tv_click_text);
        // The starting label matches allSelected being false, so the first tap selects all.
        selectAllButton.setText("全选");
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label always names the action the next tap will take: after selectAll it
                // shows the deselect text, after clearSelection the select-all text.
                if (allSelected) {
                    allSelected = false;
                    selectAllButton.setText("全选");
                    fragment.clearSelection();
                } else {
                    allSelected = true;
                    selectAllButton.setText("全不选");
                    fragment.selectAll();
                }

            }
        });

        setSlotView(root, 0, true);
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getDefaultTitle() {
        return title;
    }
}
