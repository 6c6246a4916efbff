/*
 * Hosts the detection category list fragment with an edit button in slot 0. The list is reloaded
 * when an add or edit screen returns with RESULT_OK.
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
import com.jalvonex.supercarstore.fragment.DetectionCategoryFragment;

/**
 * 摘要：检测项目设置
 */
public class CarCheckItemListAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private static String title = "检车项目设置";
    private DetectionCategoryFragment listFragment = new DetectionCategoryFragment();

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user backing out, leaves the list as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only the add screen's REQUEST_CODE (3333) and CarCheckItemListEditAct.requestCode
        // trigger a reload; other request codes are ignored.
        if (requestCode == CarCheckItemAddAct.REQUEST_CODE
                || requestCode == CarCheckItemListEditAct.requestCode) {
            listFragment.init();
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
        updateTitle();
    }

    private void updateTitle() {
        addEditButton();
    }

    private void addEditButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout rightView = (LinearLayout) inflater.inflate(R.layout.view_text_button, null);
        TextView viewText = (TextView) rightView.findViewById(R.id.view_text);
        viewText.setText("编辑");
        // The listener is on the text view, and starting the editor is left to the fragment.
        viewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listFragment.openCategoryEditor();
            }
        });
        setSlotView(rightView, 0, true);
    }
}
