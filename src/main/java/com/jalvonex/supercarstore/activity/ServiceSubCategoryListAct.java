/*
 * Shows the sub categories of one ServiceCategory, titled with its name when the intent carries
 * one. The create button opens a common text editor; on an OK return for request code 1000 the
 * returned "content" text is saved over an existing sub category when a "subCategoryId" comes
 * back, or otherwise added as a new one. EventBus registration happens in updateTitle during
 * initView and is undone in onDestroy.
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
import com.jalvonex.supercarstore.fragment.ServiceCategoryFragment;
import com.jalvonex.supercarstore.model.CommonEditTextDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ServiceCategory;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class ServiceSubCategoryListAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private ServiceCategoryFragment listFragment = new ServiceCategoryFragment();

    @Override
    protected String getPageTitle() {
        return "服务细类";
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result is dropped before the request code is even checked.
        if (RESULT_OK != resultCode)
            return;
        if (requestCode == 1000) {
            // data is read without a null check, so an OK result for code 1000 must carry an
            // intent.
            String name = data.getStringExtra("content");
            String id = data.getStringExtra("subCategoryId");
            if (listFragment != null) {
                // An id means an existing sub category was edited
                if (id != null) {
                    listFragment.saveSubCategory(id, name);
                } else {
                    listFragment.addSubCategory(name);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in updateTitle; both use this instance.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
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

    private void findViews() {
    }

    private void bindListeners() {

    }

    private void updateTitle() {
        // Registered here, during initView, rather than in onCreate.
        EventBus.getDefault().register(this);
        ServiceCategory category = (ServiceCategory) activity.getIntent().getSerializableExtra("serviceCategory");
        // Without a category extra the title set by the base class stays in place.
        if (category != null) {
            setTitleText(category.name);
        }
        addCreateButton();
    }

    private void addCreateButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.title_text, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor starts with empty content under the same title the button shows.
                CommonEditTextDetail detail = new CommonEditTextDetail();
                detail.title = "新增细类";
                detail.content = "";
                ActivityNavigator.openCommonEditText(getActivity(ServiceSubCategoryListAct.this), detail, false,
                        null, null, null, null);
            }
        });
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText("新增细类");
        setSlotView(view, 0, true);
    }

    /**
     * Static accessor the click listener uses to reach the activity field.
     */
    static Activity getActivity(ServiceSubCategoryListAct act) {
        return act.activity;
    }
}
