/*
 * Lists goods categories in an expandable list. Groups are categories with a goods count and an
 * arrow showing whether they are open, and their children are subcategories. loadCategories runs
 * GoodsCategoryListTask and switches between three panes: loading, content, and an empty or failed
 * pane that retries when tapped. Tapping a subcategory opens the goods list for that category and
 * subcategory, and the add row opens goods search. Each non-empty result is shown through a newly
 * built adapter.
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
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsSubCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;

import app.task2.GoodsCategoryListTask;

public class GoodsCategoryFragment extends BaseProgressFragment implements
		View.OnClickListener {
	public static final String TAG = GoodsCategoryFragment.class.getSimpleName();
	private Activity activity;
	private LinearLayout headerLayout;// 状态栏
	private LinearLayout loadingLayout;// 加载布局
	private LinearLayout emptyLayout;// 列表为空提醒图
	private LinearLayout contentLayout;// 内容布局
	private LinearLayout addLayout;// 新增按钮布局
	private ExpandableListView categoryList;

	/**
	 * Null until the first non-empty load. The child click listener reads it, but the list has no
	 * children to click before an adapter is set.
	 */
	private GoodsCategoryAdapter categoryAdapter;

	@Override
	protected int getContentView() {
		return R.layout.fragment_goods_category;
	}

	private void findViews(View v) {
		headerLayout = (LinearLayout) v.findViewById(R.id.ll_header);
		loadingLayout = (LinearLayout) v.findViewById(R.id.ll_load_return);
		emptyLayout = (LinearLayout) v.findViewById(R.id.ll_norecord);
		contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);
		addLayout = (LinearLayout) v.findViewById(R.id.layout_add);
		categoryList = (ExpandableListView) v.findViewById(R.id.explv_category);
	}

	private void setListener() {
		addLayout.setOnClickListener(this);
		// The empty pane doubles as a retry button through onClick.
		emptyLayout.setOnClickListener(this);
		categoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The subcategory and its parent category are both looked up from the adapter by
				// position and passed to the list screen.
				GoodsSubCategory subCategory = categoryAdapter.getChild(
						groupPosition, childPosition);
				GoodsCategory category = categoryAdapter.getGroup(groupPosition);
				ActivityNavigator.openGoodsOneCategoryList(activity,
						category, subCategory);
				// Returning true marks the click as handled.
				return true;
			}

		});
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	public void init() {
		loadCategories();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_add:
			ActivityNavigator.openGoodsSearch(activity, "", "");
			break;
		case R.id.ll_norecord:
			loadCategories();
			break;
		}
	}

	public void loadCategories() {
		GoodsCategoryListTask task = new GoodsCategoryListTask(activity,
				new TaskListener<ResponseResult<ArrayList<GoodsCategory>>>() {

					@Override
					public void onPreExecute() {
						// Only the loading pane is visible while the request runs.
						contentLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(
							ResponseResult<ArrayList<GoodsCategory>> rsp) {
						activity.getString(R.string.common_failed);
						boolean isSuccess = false;
						if (rsp != null) {
							if (rsp.success) {
								isSuccess = true;
								// A success with a null or empty list counts as failure, so 0
								// categories leads to the empty pane, not a blank content pane.
								if (rsp.resultObject != null
										&& rsp.resultObject.size() > 0) {
									contentLayout.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
									loadingLayout.setVisibility(View.GONE);
									// The panes switch before the adapter is set, so the list
									// becomes visible as it fills.
									setCategories(rsp.resultObject);
								} else {
									isSuccess = false;
								}
							}

						}

						if (!isSuccess) {
							// 加载失败或无数据
							contentLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
						}
					}
				});
		task.execute();
	}

	private void setCategories(ArrayList<GoodsCategory> categories) {
		categoryAdapter = new GoodsCategoryAdapter(categories);
		categoryList.setAdapter(categoryAdapter);
	}
	
	private class GoodsCategoryAdapter extends BaseExpandableListAdapter{
		/**
		 * The constructor overwrites this initial list with the caller's list itself, so the null
		 * checks below cover a null argument.
		 */
		private ArrayList<GoodsCategory> categories = new ArrayList<GoodsCategory>();

		public GoodsCategoryAdapter(ArrayList<GoodsCategory> categories) {
			this.categories = categories;
		}

		@Override
		public int getGroupCount() {
			if(categories!=null){
				return categories.size();
			}
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each level is null-checked, so a missing category or a missing subCategories list
			// yields 0 children.
			if(categories!=null && categories.get(groupPosition)!=null
					&& categories.get(groupPosition).subCategories!=null){
				return categories.get(groupPosition).subCategories.size();
			}
			return 0;
		}

		@Override
		public GoodsCategory getGroup(int groupPosition) {
			if(categories!=null){
				return categories.get(groupPosition);
			}
			return null;
		}

		@Override
		public GoodsSubCategory getChild(int groupPosition, int childPosition) {
			if(categories!=null && categories.get(groupPosition)!=null
					&& categories.get(groupPosition).subCategories!=null){
				return categories.get(groupPosition).subCategories.get(childPosition);
			}
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, so child ids repeat across groups. hasStableIds returning
			// false tells the list not to rely on them.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			// Rows are reused. A row is inflated and its views cached in a holder tag only when
			// convertView is null; otherwise the cached holder is read back.
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_goods_explv_group, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
				holder.countText = (TextView) convertView.findViewById(R.id.txt_goods_number);
				holder.arrowImage = (ImageView) convertView.findViewById(R.id.img_arrow);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			GoodsCategory item = getGroup(groupPosition);
			if (item == null)
				return convertView;

			if (!TextUtils.isEmpty(item.name)){
				// The name is parsed as HTML, so markup inside it renders as styled text and not
				// as raw tags.
				holder.titleText.setText(Html.fromHtml(item.name));
			}else{
				holder.titleText.setText("");
			}
			// For example, goodsNum 12 shows "  (12)" after the title.
			holder.countText.setText("  (" + item.goodsNum + ")");
			// The arrow points right when collapsed and down when expanded. It is set on every
			// bind because rows are reused.
			if (!isExpanded) {
				holder.arrowImage.setImageResource(R.drawable.arrow_right);
			} else
				holder.arrowImage.setImageResource(R.drawable.arrow_bottom);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_goods_explv_child, null);
				holder.rowLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_member_row);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.txt_title);
				holder.countText = (TextView) convertView
						.findViewById(R.id.txt_child_goods_number);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			GoodsSubCategory subCategory = getChild(groupPosition, childPosition);
			// A missing subcategory blanks both texts, so a reused row shows no stale values.
			if (subCategory != null) {
				holder.nameText.setText(subCategory.name);
				holder.countText.setText("(" + subCategory.goodsNum + ")");
			} else {
				holder.nameText.setText("");
				holder.countText.setText("");
			}
			return convertView;
		}
		
		/**
		 * Holds the group row's views found at inflation, so later binds skip findViewById.
		 */
		final class GroupViewHolder {
			TextView titleText;
			TextView countText;
			ImageView arrowImage;

		}
		
		final class ChildViewHolder {
			LinearLayout rowLayout;
			TextView nameText;
			TextView countText;

		}
	}
}
