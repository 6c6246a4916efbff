/*
 * Lists items waiting to be purchased in a tab fragment and keeps their count in the title. The
 * constructor builds the fragment with a CountListener, so the fragment can push its count back
 * before or after initView. initView sets the activity field and runs updateTitle, which reads
 * whether the screen was opened from the inventory manager, may write the passed count into the
 * title, and adds a menu button. Bus events between onCreate and onDestroy can reload the list,
 * refresh the fragment's button or set the title count.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.PurchaseTabFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

/**
 * 待采购列表
 */
public class InventoryListWaitPurchaseBillAct extends TitleWithLeftIconFragAct {
    private boolean fromInventoryManager;
    private PurchaseTabFragment listFragment;
    private Activity activity;
    private static String title = "待采购";

    public InventoryListWaitPurchaseBillAct() {
        super();
        // Fragment counts reach the title only when the screen was not opened from the inventory
        // manager. The flag is still false until updateTitle reads the extra, so early counts are
        // shown. For example, a count of 3 gives "待采购（3）".
        listFragment = new PurchaseTabFragment(new CountListener() {
            @Override
            public void onCountChanged(int num) {
                if (!fromInventoryManager) {
                    setTitleText("待采购（" + num + "）");
                }
            }
        });
    }

    /**
     * The callback the fragment uses to report its current item count.
     */
    public static interface CountListener {
        void onCountChanged(int num);
    }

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

    /**
     * 更新标题栏
     */
    private void updateTitle() {
        // Expects the "isFromInventoryManager" extra as a serialized Boolean. When it is true, the
        // title takes "waitPurchaseNum" (0 when absent), and later fragment counts leave the title
        // alone.
        fromInventoryManager = (Boolean) activity.getIntent().
                getSerializableExtra("isFromInventoryManager");
        int num = activity.getIntent().getIntExtra("waitPurchaseNum", 0);
        if (fromInventoryManager) {
            setTitleText(title + "（" + num + "）");
        }
        // The menu button is added whatever the flag's value.
        addMenuButton();
    }

    private void addMenuButton() {
        ImageButton menuBtn = (ImageButton)LayoutInflater.from(this).inflate(R.layout.even_title_add_button, null);
        menuBtn.setImageResource(R.drawable.more_btn_selector);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        setSlotView(menuBtn, 0, true);
    }

    /**
     * Builds a one-item menu whose code 1 marks the "采购记录" (purchase records) entry that showMenu
     * matches on.
     */
    private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
        ArrayList<ActionSheetPopup.MenuItem> menuList = new ArrayList<>();
        ActionSheetPopup.MenuItem menuItem = new ActionSheetPopup.MenuItem();
        menuItem.code = 1;
        menuItem.title = "采购记录";
        menuList.add(menuItem);
        return menuList;
    }

    /**
     * Selecting code 1 opens the purchase bill list; any other code does nothing.
     */
    private void showMenu(View anchorView) {
        ActionSheetPopup.show(activity, anchorView, buildMenuItems(), new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem selectedItem) {
                if (selectedItem.code == 1) {
                    ActivityNavigator.toPurchaseBillList(activity, null);
                }
            }
        });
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
     * The base class sees every result first; request code 2222 with an OK result reloads the
     * list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2222:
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
        String action = eventMessage.getAction();
        if (" set_purchase_number".equals(action)) {
            listFragment.updateButton();
        } else if ("set_purchase_title_number_action".equals(action)) {
            // This title update ignores fromInventoryManager. The "num" payload is cast to
            // Integer, so the sender has to store an Integer under that key.
            int act =(Integer) eventMessage.getObject("num");
            setTitleText(title + "（" + act + "）");
        } else if("refresh_inventory_manager_action".equals(action)){
            listFragment.carFragment.clearSelections();
            listFragment.carFragment.init();
        }
    }
}
