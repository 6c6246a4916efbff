/*
 * Lists the locations of one store room and, for an active store room when permission allows,
 * offers an add location button. Unlike the other list screens here, the fragment is created in
 * initView from the "isActive" extra rather than in the constructor. updateTitle then reads the
 * store room from the intent, uses its name as the title and keeps it for the add button. An OK
 * result for request code 10 reloads the list; the EventBus registration lasts from onCreate to
 * onDestroy.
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
import com.jalvonex.supercarstore.fragment.StoreRoomLocationFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.StoreRoomDetail;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import permission.LocalStore;

//**********************库位列表信息 页面*****************************/
public class InventoryLocationsListAct extends TitleWithLeftIconFragAct {
    private StoreRoomLocationFragment listFragment;
    private Activity activity;
    /**
     * Read from the "isActive" intent extra, false when absent; it both configures the fragment
     * and gates the add button.
     */
    private boolean isActive;

    public InventoryLocationsListAct() {
        super();
    }
    /**
     * Kept from the intent so that the add location screen is told which store room the new
     * location belongs to; it is null when the extra is missing.
     */
    private StoreRoomDetail storeRoom;//库位的所在仓库的信息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        super.initView();
        isActive = getIntent().getBooleanExtra("isActive",false);
        // getContentFragment returns this field, so it returns null until this line has run.
        listFragment = StoreRoomLocationFragment.newInstance(isActive);
        activity = this;
        updateTitle();
    }

    /**
     * Static and never reassigned in this class, so the title shown when no store room is passed
     * comes from this initial value.
     */
    private static String title = "";

    private void addNewLocationButton() {
        LinearLayout otherView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.even_title_add_text, null);
        TextView otherButton = (TextView) otherView.findViewById(R.id.left_title_btn);
        otherButton.setText("新增库位");
        otherButton.setVisibility(View.VISIBLE);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // storeRoom may be null here if the intent had no "StoreRoomDetail" extra; the
                // third argument of this call is always null.
                ActivityNavigator.toAddInventoryLocation(activity,storeRoom,null);
            }
        });
        setSlotView(otherView, 0, true);
    }

    /**
     * 更新标题栏
     */
    private void updateTitle() {
        storeRoom = (StoreRoomDetail) activity.getIntent().getSerializableExtra("StoreRoomDetail");
        if(storeRoom != null){
            setTitleText(storeRoom.storeRoomName);
        }
        // Both conditions are required: the permission list must contain "87" and the store room
        // must be active.
        if (LocalStore.getPermissions().contains("87")&&isActive) {
            addNewLocationButton();
        }
    }

    @Override
    protected String getDefaultTitle() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }
    /**
     * Any result other than OK, or any request code other than 10, leaves the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 10:
                listFragment.init();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        eventMessage.getAction();
    }
}
