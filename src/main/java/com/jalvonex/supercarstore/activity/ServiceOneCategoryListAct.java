/*
 * Lists the services of one sub category, reading a ServiceSubCategory and a ServiceCategory from
 * the intent extras and titling the page with the sub category's name. When the ACL set holds "25"
 * a create button opens the service editor with both categories. An OK return from request code
 * 1000 or 88, or a "request_add_goods" event, reloads the list; only the returns set the changed
 * flag, which goBack turns into RESULT_OK for this screen's caller.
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
import com.jalvonex.supercarstore.fragment.ServiceSelectFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceSubCategory;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Set;

import permission.LocalStore;

public class ServiceOneCategoryListAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private ServiceSubCategory subCategory;
    private ServiceCategory category;

    private ServiceSelectFragment listFragment = new ServiceSelectFragment();

    @Override
    protected String getPageTitle() {
        return "服务单类列表";
    }

    // Set once the list was changed, so the caller gets RESULT_OK on leaving
    private boolean changed = false;

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1000 || requestCode == 88)
                && Activity.RESULT_OK == resultCode) {
            // The flag is only ever set to true, so one OK return is enough for the caller to get
            // RESULT_OK.
            changed = true;
            listFragment.init();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar click goes through goBack, so the changed flag is honoured there too.
        setTitleBarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Registered with the activity field and unregistered through the same field in onDestroy.
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }

        // Only "request_add_goods" reloads; a null event or any other action is ignored, and
        // events never set the changed flag.
        String action = event.getAction();
        if ("request_add_goods".equals(action)) {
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
        findViews();
        bindListeners();
        updateTitle();
    }

    @Override
    protected void goBack() {
        if (changed) {
            // Set before super.goBack so the result is already recorded if that call ends the
            // screen.
            setResult(Activity.RESULT_OK);
        }
        super.goBack();
    }

    private void findViews() {
    }

    private void bindListeners() {

    }

    private void updateTitle() {
        // The subCategory extra must be present, since its name is read right away; category may
        // be null and is passed on unchanged.
        subCategory = (ServiceSubCategory) activity.getIntent().getSerializableExtra("subCategory");
        category = (ServiceCategory) activity.getIntent().getSerializableExtra("serviceCategory");
        setTitleText(subCategory.name);
        Set<String> aclSet = LocalStore.getAclSet();
        if (aclSet.contains("25")) {
            addCreateButton();
        }
    }

    private void addCreateButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.title_text, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null as the detail and the categories read in updateTitle, which has run
                // by the time the button exists.
                ActivityNavigator.openServiceEditWithDetail(getActivity(ServiceOneCategoryListAct.this), null,
                        getCategory(ServiceOneCategoryListAct.this), getSubCategory(ServiceOneCategoryListAct.this),
                        "", "", true);
            }
        });
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText("新增服务");
        setSlotView(view, 0, true);
    }

    /**
     * Static accessors the click listener uses to reach this instance's fields.
     */
    static Activity getActivity(ServiceOneCategoryListAct act) {
        return act.activity;
    }

    static ServiceCategory getCategory(ServiceOneCategoryListAct act) {
        return act.category;
    }

    static ServiceSubCategory getSubCategory(ServiceOneCategoryListAct act) {
        return act.subCategory;
    }
}
