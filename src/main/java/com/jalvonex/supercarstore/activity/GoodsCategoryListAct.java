/*
 * Hosts the category list and passes the text editor's answers to it through the default EventBus.
 * An answer with an id renames that category, and one without an id adds a new category. The
 * subscription starts in initView and ends in onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CategoryListFragment;
import com.jalvonex.supercarstore.model.CommonEditTextDetail;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * The store's goods categories. A category named on the text editor (add, or edit from the long
 * press menu) comes back as request_service_category_list and is saved by the list fragment.
 */
public class GoodsCategoryListAct extends TitleWithLeftIconFragAct {
	private CategoryListFragment contentFragment = new CategoryListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "商品分类";
	}

	@Override
	protected void initView() {
		super.initView();
		// Registering here pairs with the unregister in onDestroy. If initView ran twice on one
		// instance, EventBus would reject the second register.
		EventBus.getDefault().register(this);
		LinearLayout addPanel = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.title_add_button, null);
		((TextView) addPanel.findViewById(R.id.text)).setText("新增分类");
		addPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonEditTextDetail detail = new CommonEditTextDetail();
				detail.title = "新增大类";
				// The add path sets only the title on the detail and passes null for every other
				// argument.
				ActivityNavigator.openCommonEditText(GoodsCategoryListAct.this, detail, true, null, null, null, null);
			}
		});
		setSlotView(addPanel, 0, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(EventMessage event) {
		if (event != null && "request_service_category_list".equals(event.getAction())) {
			// An id marks an edit of an existing category, and no id means a new one. For example,
			// id "12" with content "Tyres" saves category 12 under that name, while content
			// "Tyres" alone adds a category.
			String id = (String) event.getObject("id");
			if (id != null) {
				// The content is passed on as it is, including null when the event carries none.
				contentFragment.saveCategory(id, (String) event.getObject("content"));
			} else {
				contentFragment.addCategory((String) event.getObject("content"));
			}
		}
	}
}
