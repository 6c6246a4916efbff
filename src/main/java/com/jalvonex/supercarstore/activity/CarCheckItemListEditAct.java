/*
 * Shows an editable list of car-check items in a CarCheckDetectionFragment and adds a title-bar
 * button that selects or clears every item. The button and the fragment share the allSelected flag
 * and the button label. Clicks call into the fragment, and the fragment reports its own selection
 * changes back through SelectAllListener, so the label stays in step with the list either way.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CarCheckDetectionFragment;

public class CarCheckItemListEditAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    /**
     * Public and static, so other classes can read it without an instance; nothing inside this
     * class uses it.
     */
    public static int requestCode = 1234;
    /**
     * The listener is built together with the field, before initView runs. It reads
     * selectAllButton only when the fragment calls it, so the button is set only if
     * addSelectAllButton has already run.
     */
    private CarCheckDetectionFragment listFragment = new CarCheckDetectionFragment(new SelectAllListener() {
        @Override
        public void onSelectionChanged(boolean selected) {
            CarCheckItemListEditAct.this.selectAllButton.setText(selected ? "全不选" : "全选");
            allSelected = selected;
        }
    });
    private static String title = "编辑检车项目设置";

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    protected String getPageTitle() {
        return title;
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
        addSelectAllButton();
    }

    private boolean allSelected;
    private TextView selectAllButton;

    private void addSelectAllButton() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.button_view, null);
        selectAllButton = (TextView) layout.findViewById(R.id.text_button);
        selectAllButton.setText("全选");
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // allSelected decides which way the toggle goes. True clears every selection and
                // sets the label back to select-all; false selects every item and sets it to
                // deselect-all.
                if (allSelected == true) {
                    listFragment.clearAllSelections();
                    selectAllButton.setText("全选");
                    allSelected = false;
                } else {
                    listFragment.selectAllItems();
                    selectAllButton.setText("全不选");
                    allSelected = true;
                }
            }
        });
        setSlotView(layout, 0, true);
    }

    /**
     * Implemented above so the fragment can push its selection state back; true means every item
     * is selected.
     */
    public interface SelectAllListener {
        void onSelectionChanged(boolean isAllSelected);
    }
}
