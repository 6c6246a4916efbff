/*
 * Shows one car's details in CarDetailFragment and, depending on ACL codes and an intent flag,
 * adds edit and delete controls to the title bar. Edit opens the fragment's car edit page. Delete
 * opens an action sheet whose single item asks the fragment to confirm deletion. A client chosen
 * on another screen returns with request code 1024 and is bound to the fragment. An EventMessage
 * with action "refresh_client_info_action" sets the title to the car number and reloads the
 * details.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CarDetailFragment;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

public class CarDetailCheckAct extends TitleWithLeftIconFragAct implements View.OnClickListener {
    private static final String TAG = CarDetailCheckAct.class.getSimpleName();
    private Activity activity;
    private CarDetailFragment detailFragment = new CarDetailFragment();
    private LinearLayout editButton;

    @Override
    protected Fragment getContentFragment() {
        return detailFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        this.activity = this;
        findViews();
        updateTitle();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are dropped. For code 1024, a missing intent or a missing "Client" extra
        // leaves the fragment unchanged.
        if (android.app.Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 1024:
                if (null == data) {
                    return;
                }
                Client client = (Client) data.getSerializableExtra("Client");
                if (null != client) {
                    detailFragment.bindClient(client);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        if ("refresh_client_info_action".equals(event.getAction())) {
            // The event's "CarInfoDetailResult" object may be absent; the title then keeps its old
            // text, but the details still reload.
            CarInfoDetailResult carInfoDetailResult = (CarInfoDetailResult) event.getObject("CarInfoDetailResult");
            if (null != carInfoDetailResult) {
                setTitleText(carInfoDetailResult.carNumber);
            }
            detailFragment.loadCarDetail();
        }
    }

    private void findViews() {
    }

    private void updateTitle() {
        bindListeners();
    }

    private void bindListeners() {
        Intent intent = activity.getIntent();
        boolean isCanDelete = intent.getBooleanExtra("isCanDelete", false);
        Set<String> aclSet = LocalStore.getAclSet();
        // ACL code "53" is needed for any button. Delete also needs "336" and the caller's
        // "isCanDelete" extra, which defaults to false, so a caller that does not pass it never
        // gets a delete button.
        if (aclSet.contains("53")) {
            addEditButton();
            if (aclSet.contains("336") && isCanDelete) {
                addDeleteButton();
            }
        }
    }

    /**
     * 点击[删除]弹出操作菜单
     */
    private void addDeleteButton() {
        ImageButton deleteButton = (ImageButton) LayoutInflater.from(activity).inflate(R.layout.image_button, null);
        deleteButton.setImageResource(R.drawable.action_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(view);
            }
        });
        // Delete goes to slot 0 and edit to slot 1, so the two do not share a slot when both are
        // shown.
        setSlotView(deleteButton, 0, true);
    }

    /**
     *
     * 点击弹出删除操作
     */
    private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
        ArrayList<ActionSheetPopup.MenuItem> items = new ArrayList<>();
        ActionSheetPopup.MenuItem deleteItem = new ActionSheetPopup.MenuItem();
        // Code 1 is the value the switch in showMenu matches, so the two must stay equal.
        deleteItem.code = 1;
        deleteItem.title = "删除";
        items.add(deleteItem);
        return items;
    }
    private void showMenu(View view){
        ActionSheetPopup.show(activity, view, buildMenuItems(), new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem item) {
                // Only code 1 is acted on; any other item code does nothing.
                switch (item.code) {
                    case 1:
                        if (detailFragment != null) {
                            detailFragment.confirmDeleteCar();
                        }
                    break;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void addEditButton() {
        editButton = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.button_view, null);
        TextView text_button = (TextView) editButton.findViewById(R.id.text_button);
        text_button.setText("编辑");
        // The listener is on the whole inflated layout, so a tap anywhere in the button area opens
        // the edit page.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != detailFragment) {
                    detailFragment.openCarEditPage();
                }
            }
        });
        setSlotView(editButton, 1, true);
    }

    @Override
    protected String getPageTitle() {
        return "车辆详情";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
