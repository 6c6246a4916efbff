/*
 * Lists packages in a selection fragment and fills the title bar according to how the screen was
 * opened. Entrance type 6 gets a complete button whose label shows the fragment's running total.
 * Other entrances get an add button, but only if the user has the needed ACL code. The screen
 * listens on the EventBus for refresh_package_detail_action and reinitialises the list when it
 * arrives.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.PackageSelectFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Set;

import permission.LocalStore;

public class PackageListAct extends TitleWithLeftIconFragAct {
    private static String title = "套餐管理";

    private Activity activity;
    private PackageSelectFragment listFragment;

    /**
     * Created in addCompleteButton and rewritten by the fragment's total callback.
     */
    public TextView completeText;

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        // A total above zero is cast to int for the label, so 3.0 shows 完成(3) and 2.7 shows 完成(2).
        // Zero or less shows 完成 alone.
        listFragment = new PackageSelectFragment(new ReceptionAddItemAct.TotalChangeListener() {
            @Override
            public void onTotalChanged(float total) {
                if (total > 0) {
                    completeText.setText("完成(" + (int)total + ")");
                } else {
                    completeText.setText("完成");
                }
            }
        });
        return listFragment;
    }

    private void addAddButton() {
        ImageButton addButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.even_title_add_button, null);
        addButton.setImageResource(R.drawable.add_new_icon);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the package editor with no existing package, whereas the detail screen
                // passes its current one.
                ActivityNavigator.openEditMemberPackage(activity, null);
            }
        });
        setSlotView(addButton, 0, true);
    }

    private void addCompleteButton() {
        LinearLayout completeLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.even_title_add_text, null);
        completeText = (TextView) completeLayout.findViewById(R.id.tv);
        completeText.setText("完成");
        completeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        setSlotView(completeLayout, 0, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        //解注册
        EventBus.getDefault().unregister(activity);
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        // Type 6 shows the complete button. Any other type, including the default 0 when the extra
        // is missing, shows the add button only with ACL code "191".
        int entranceType = getIntent().getIntExtra("type", 0);
        if (entranceType == 6) {
            addCompleteButton();
        } else {
            Set<String> acl = LocalStore.getAclSet();
            if (acl.contains("191")) {
                addAddButton();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        String action = eventMessage.getAction();
        // The package detail screen posts this event after a delete, so the list reloads.
        if ("refresh_package_detail_action".equals(action)) {
            listFragment.init();
        }
    }
}
