/*
 * Hosts an InventorySettingFragment as a basic-settings screen. A save button in the title bar
 * calls fragment.saveSettings. An EventBus message with action "inventory_update_setting_room"
 * carries a StoreRoomDetail that replaces the fragment's store room. The activity registers with
 * the default bus in onCreate and unregisters in onDestroy, passing the activity field to both
 * calls. initView assigns that field and adds the save button.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.InventorySettingFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.StoreRoomDetail;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class InventoryBaseSettingAct extends TitleWithLeftIconFragAct implements
        View.OnClickListener {
    private static final String TAG = InventoryBaseSettingAct.class.getSimpleName();
    private static String TITLE = "基础设置";
    private Activity activity;
    /**
     * Created when the field is initialised, so the save button and the event handler act on the
     * same fragment that getContentFragment supplies.
     */
    private InventorySettingFragment fragment = new InventorySettingFragment();

    /**
     * Inflates the shared edit slot layout into title-bar slot 0 and wires its ok button to
     * fragment.saveSettings.
     */
    private void addSaveButton() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.titlebar_slot_edit, null);
        TextView edit = (TextView) layout.findViewById(R.id.btn_ok);
        edit.setText("保存");
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.saveSettings();
            }
        });
        setSlotView(layout, 0, true);
    }

    @Override
    protected String getTitleText() {
        return TITLE;
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        addSaveButton();
    }

    @Subscribe
    public void onEventMainThread(EventMessage msg) {
        if (msg == null) {
            return;
        }
        String action = msg.getAction();
        if ("inventory_update_setting_room".equals(action)) {
            StoreRoomDetail room = (StoreRoomDetail) msg
                    .getObject("StoreRoomDetail");
            if (room != null) {
                fragment.setStoreRoom(room);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the object held in activity, which initView sets to this.
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the same activity field given to register, so both calls refer to one object.
        EventBus.getDefault().unregister(activity);
    }
}
