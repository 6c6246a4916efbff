/*
 * Lists service categories in an expandable list, with each group a category and each child one of
 * its subcategories. initView captures the activity and binds views and listeners, then init reads
 * cardId, type and carId from the activity's intent and starts ServiceCategoryTask. The loading,
 * content and empty layouts are toggled so that one of them is visible at a time. An empty or
 * failed result shows the empty layout, and tapping it runs init again. Tapping a subcategory
 * opens its list through ActivityNavigator, and the add layout opens search with the intent
 * values.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;

import app.task2.ServiceCategoryTask;

public class ServiceManagementFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG=ServiceManagementFragment.class.getSimpleName();
	private Activity activity;
	private LinearLayout contentLayout;
	private LinearLayout emptyLayout;
	private LinearLayout loadingLayout;
	private LinearLayout titleLayout;
	private LinearLayout addLayout;
	private ExpandableListView categoryList;
	private CategoryAdapter adapter;

	/**
	 * These values are read from the host activity's intent in init and passed on to the search
	 * screen. type is 0 when the extra is absent.
	 */
	private int type;
	private String carId;
	private String cardId;


	private void bindViews(View view) {
		titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty);
		contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		addLayout=(LinearLayout) view.findViewById(R.id.add_layout);
		categoryList=(ExpandableListView) view.findViewById(R.id.category_list);
	}

	private void setListener() {
		addLayout.setOnClickListener(this);
		emptyLayout.setOnClickListener(this);
	}
	/**
	 * The extras are re-read on every call, including retries from the empty layout, before
	 * categories are reloaded.
	 */
	public void init(){
		cardId=activity.getIntent().getStringExtra("cardId");
		type=activity.getIntent().getIntExtra("type", 0);
		carId=activity.getIntent().getStringExtra("carId");
		loadCategories();
	}

	@Override
	protected void initView(View view) {
		activity=getActivity();
		bindViews(view);
		setListener();
		init();
	}

	@Override
	protected int getContentView() {
		return R.layout.service_category_fragment3;
	}
	public void loadCategories(){
		ServiceCategoryTask task = new ServiceCategoryTask(
				activity, new TaskListener<ResponseResult<ArrayList<ServiceCategory>>>() {

					@Override
					public void onPreExecute() {
						contentLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(
							ResponseResult<ArrayList<ServiceCategory>> result) {
						String message =activity.getString(R.string.loading_fail);
						boolean success = false;
						if (result != null) {
							if (result.success) {
								ArrayList<ServiceCategory> resultList = result.resultObject;
								// An empty list counts as failure, so the user sees the empty
								// layout instead of a blank list.
								if (resultList != null && resultList.size() > 0) {
									success = true;
									contentLayout.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									loadingLayout.setVisibility(View.GONE);
									showCategories(resultList);
								}
							}
						}
						if (!success) {
							contentLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
						}
					}});
		task.execute();
	}
	/**
	 * Each successful load builds a new adapter over the returned list. The child click handler
	 * reads the adapter field at click time, so it looks up group and child in the adapter set by
	 * the latest load.
	 */
	private void showCategories(ArrayList<ServiceCategory> categories){
		adapter=new CategoryAdapter(categories);
		categoryList.setAdapter(adapter);
		categoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				ServiceSubCategory subCategory=adapter.getChild(groupPosition, childPosition);
				ServiceCategory category=adapter.getGroup(groupPosition);
				ActivityNavigator.openServiceOneCategoryList(activity, category,subCategory);
				// Returning true tells ExpandableListView that the click was handled.
				return true;
			}
		});
	}
	/**
	 * Backed directly by the list passed to the constructor, which replaces the list created by
	 * the field initializer.
	 */
	private class CategoryAdapter extends BaseExpandableListAdapter{
		private ArrayList<ServiceCategory> categories=new ArrayList<ServiceCategory>();

		public CategoryAdapter(ArrayList<ServiceCategory> allCategories) {
			categories=allCategories;
		}	
		@Override
		public ServiceSubCategory getChild(int groupPosition, int childPosition) {
			// A null category or a null subCategories list yields null, and getChildView renders
			// that as empty text.
			if(categories!=null&&categories.get(groupPosition)!=null&&categories.get(groupPosition).subCategories!=null){
				return categories.get(groupPosition).subCategories.get(childPosition);
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder childViewHolder = null;
			// Inflate the child row and cache its views in a holder only when no recycled view is
			// supplied; otherwise reuse the holder stored in the view's tag.
			if (convertView == null) {
				childViewHolder = new ChildViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.service_category3_list_item, null);
				childViewHolder.container=(LinearLayout) convertView.findViewById(R.id.container);
				childViewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
				childViewHolder.countText = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(childViewHolder);
			} else {
				childViewHolder = (ChildViewHolder) convertView.getTag();
			}
			ServiceSubCategory subCategory=getChild(groupPosition, childPosition);
			if(subCategory!=null){
				childViewHolder.nameText.setText(subCategory.name);
				// The count is wrapped in parentheses, for example num 3 shows "(3)".
				childViewHolder.countText.setText("("+subCategory.num+")");
			}else{
				childViewHolder.nameText.setText("");
				childViewHolder.countText.setText("");
			}
			return convertView;
		}

		final class ChildViewHolder {
			LinearLayout container;
			TextView nameText;
			TextView countText;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			// A missing category or subcategory list reports zero children, so that group expands
			// to nothing.
			if(categories!=null&&categories.get(groupPosition)!=null&&categories.get(groupPosition).subCategories!=null){
				return categories.get(groupPosition).subCategories.size();
			}
			return 0;
		}
		@Override
		public ServiceCategory getGroup(int groupPosition) {
			if(categories!=null)
				return categories.get(groupPosition);
			return null;
		}

		@Override
		public int getGroupCount() {
			if(categories!=null)
				return categories.size();
			return 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group and child IDs are just their positions, which is consistent with hasStableIds
			// returning false.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			GroupViewHolder groupViewHolder = null;
			if (convertView == null) {
				groupViewHolder = new GroupViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.service_category3_list_parent_item, null);
				groupViewHolder.nameText = (TextView) convertView
						.findViewById(R.id.name);
				groupViewHolder.countText = (TextView) convertView
						.findViewById(R.id.group_count);
				groupViewHolder.arrowIcon = (ImageView) convertView
						.findViewById(R.id.arrow);
				convertView.setTag(groupViewHolder);
			} else {
				groupViewHolder = (GroupViewHolder) convertView.getTag();
			}
			ServiceCategory category = getGroup(groupPosition);
			if (category == null)
				return convertView;
			if (!TextUtils.isEmpty(category.name)) {
				// Category names are parsed as HTML, so any markup in a name is rendered as styled
				// text.
				groupViewHolder.nameText.setText(Html
						.fromHtml(category.name));
			} else {
				groupViewHolder.nameText.setText("");
			}

			// Two leading spaces separate the count from the name, for example num 12 shows "
			// (12)".
			groupViewHolder.countText.setText("  ("+category.num+")");

			// Collapsed groups show arrow_down and expanded groups show arrow_down_grey.
			if (!isExpanded) {
				groupViewHolder.arrowIcon.setImageResource(R.drawable.arrow_down);
			} else {
				groupViewHolder.arrowIcon.setImageResource(R.drawable.arrow_down_grey);
			}
			
			return convertView;
		}

		final class GroupViewHolder {
			TextView nameText;
			TextView countText;
			ImageView arrowIcon;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for the OnChildClickListener set in showCategories to
			// receive clicks.
			return true;
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.empty:
			// Retrying goes through init, so the intent extras are re-read before the categories
			// reload.
			init();
			break;
		case R.id.add_layout:
			// The intent values read in init are passed unchanged to the search screen.
			ActivityNavigator.openServiceSearch(activity,type,cardId,carId);
			break;

		default:
			break;
		}

	}
}
