/*
 * Wraps a SelectCompanyFragment in a titled screen with a confirm button in the title bar;
 * pressing the button asks the fragment to finish with its current selection. The title comes from
 * the "userState" intent extra and is set in initView, after the base class has set it up.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.SelectCompanyFragment;

public class SelectCompanyListAct extends TitleWithLeftIconFragAct {

    /**
     * This is only the starting title; initView replaces it with a text chosen from the intent.
     */
    private static String disabledLabel = "禁用";
    private Activity activity;

    private SelectCompanyFragment listFragment = new SelectCompanyFragment();


    private void addConfirmButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout confirmPanel = (LinearLayout) inflater.inflate(R.layout.title_add_button, null);
        TextView tv = (TextView) confirmPanel.findViewById(R.id.text);
        tv.setText("确定");
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the static fragmentOf, so the anonymous listener reaches the
                // enclosing activity's fragment field.
                fragmentOf(SelectCompanyListAct.this).finishWithSelection();
            }
        });
        setSlotView(confirmPanel, 0, true);
    }

    @Override
    protected String getTitleText() {
        return disabledLabel;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;

        String userState = getIntent().getStringExtra("userState");
        // This is a string comparison: only exactly "0" picks the first title, and null or any
        // other value picks the second.
        if("0".equals(userState)){
            setTitleText("禁用");
        }else{
            setTitleText("解除禁用");
        }


        addConfirmButton();//添加确定按钮
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    /**
     * Returns the single fragment instance created with the given activity.
     */
    static SelectCompanyFragment fragmentOf(SelectCompanyListAct act) {
        return act.listFragment;
    }
}
