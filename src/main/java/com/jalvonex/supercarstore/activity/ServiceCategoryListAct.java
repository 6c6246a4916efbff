/*
 * Service-category settings screen that hosts a ServiceCategoryListFragment and responds to
 * EventBus messages. initView registers on the bus and adds a title button that opens the
 * add-category screen; onDestroy unregisters. A refresh event shows a supplied list, a request
 * event either saves an existing category or adds a new one, and a select event closes the screen.
 * A RESULT_OK result with request code 555 reloads the fragment through init.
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
import com.jalvonex.supercarstore.fragment.ServiceCategoryListFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import app.util3.Logger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

public class ServiceCategoryListAct extends TitleWithLeftIconFragAct {
    private Activity activity;

    private static final String TAG = ServiceCategoryListAct.class.getSimpleName();

    private ServiceCategoryListFragment categoryFragment = new ServiceCategoryListFragment();

    private void addAddButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout confirmPanel = (LinearLayout) inflater.inflate(
                R.layout.title_add_button, null);
        confirmPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getActivity returns the field set in initView, so this click relies on initView
                // having already run.
                ActivityNavigator.openAddCloudServiceCategory(getActivity(ServiceCategoryListAct.this), null, null);
            }
        });
        TextView tv = (TextView) confirmPanel.findViewById(R.id.text);

        tv.setText("新增分类");
        setSlotView(confirmPanel, 0, true);
    }

    @Override
    protected String getTitleText() {
        return "服务分类设置";
    }

    private void updateTitle() {
        // Registration happens in initView, not onCreate, and is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        addAddButton();
    }

    @Override
    protected Fragment getContentFragment() {
        return categoryFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Among OK results, only request code 555 reloads the list; others are dropped.
        if (requestCode == 555) {
            categoryFragment.init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        String action = event.getAction();
        if ("refresh_service_category_action".equals(action)) {
            if (categoryFragment != null) {
                // The list arrives untyped under "serviceCategoryList"; if it is null, the
                // fragment keeps what it shows.
                ArrayList categories = (ArrayList) event.getObject("serviceCategoryList");
                if (categories != null) {
                    categoryFragment.showCategories(categories);
                }
            }
        } else if("select_service_category_action".equals(action)){
            finish();
        }else if("request_service_category_list".equals(action)){
            // Both "content" and "id" are cast to String, so a value of another type throws
            // ClassCastException.
            String currShowNewBrand = (String) event.getObject("content");
            String updateId = (String) event.getObject("id");
            Logger.debug(TAG, "event.getObject(\"id\")===" + updateId);
            if (null != categoryFragment) {
                // Example: id "12" with content "Wash" calls saveCategory("12", "Wash"), while a
                // null id calls addCategory("Wash").
                if (updateId != null) {
                    categoryFragment.saveCategory(updateId, currShowNewBrand);
                } else {
                    categoryFragment.addCategory(currShowNewBrand);
                }
            }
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
        findViews();
        bindListeners();

        updateTitle();
    }

    private void bindListeners() {

    }

    /**
     * Static accessor for the activity field, which stays null until initView runs.
     */
    static Activity getActivity(ServiceCategoryListAct act) {
        return act.activity;
    }

    private void findViews() {
    }

}
