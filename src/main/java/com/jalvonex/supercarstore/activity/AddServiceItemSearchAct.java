/*
 * Shows a SearchServiceItemFragment for choosing common services and adds a "新增" title-bar button
 * that opens the cloud service list with the fragment's current search text. The quickAddItemPos
 * extra, read in initView and defaulting to 0, is forwarded unchanged to that page. The
 * AddCallback given to the fragment has an empty body, and onActivityResult is overridden with an
 * empty body, so results returned to this activity are not processed here.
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
import com.jalvonex.supercarstore.fragment.SearchServiceItemFragment;

/**
 * 添加服务搜索页面
 */
public class AddServiceItemSearchAct extends TitleWithLeftIconFragAct {

    private static String title = "添加常用服务";

    private Activity activity;

    private int quickAddItemPos;

    private SearchServiceItemFragment fragment = new SearchServiceItemFragment(new AddCallback() {
        @Override
        public void onAdd() {
        }
    });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    /**
     * 读取参数并添加标题栏按钮
     */
    private void updateTitle() {
        // Read before the button is built, so the click handler sends the value taken at start-up.
        quickAddItemPos = getIntent().getIntExtra("quickAddItemPos", 0);
        addNewButton();
    }

    // 增加添加按钮
    private void addNewButton() {
        LinearLayout newButtonLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.reception_bar_button, null);
        TextView newText = (TextView) newButtonLayout.findViewById(R.id.button_text);
        newText.setText("新增");

        newButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchText = fragment.getSearchText();
                // The search text is read at click time, so it matches what is currently typed.
                ActivityNavigator.openAddCloudServiceListByPosition(activity, true, quickAddItemPos, searchText);
            }
        });
        // Slot 0 of the title bar.
        setSlotView(newButtonLayout, 0, true);
    }

    /**
     * 操作回调接口，用于在操作完成后执行特定操作
     */
    public interface AddCallback {
        /**
         * 操作完成后的回调方法
         */
        void onAdd();
    }
}
