/*
 * Lists cloud categories as expandable groups and lets the user download a single subcategory. On
 * start, init reads a goods category and subcategory from the activity intent. loadCategories then
 * fetches the list; on a non-empty success it stores the list in categories and attaches a
 * CategoryAdapter that reads that field on every call. Tapping a subcategory row that is not yet
 * downloaded calls downloadCategory, which on success marks that entry downloaded in place and
 * refreshes the adapter. The add button instead opens a text editor screen and hands it the two
 * intent values.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AddCloudCategoryRequest;
import com.jalvonex.supercarstore.model.CloudCategory;
import com.jalvonex.supercarstore.model.CommonEditTextDetail;
import com.jalvonex.supercarstore.model.DownloadCategoryRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsSubCategory;
import com.jalvonex.supercarstore.model.SubCloudCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import app.task2.CloudCategoryListTask;
import app.task2.DownloadCategoryTask;

import java.util.ArrayList;
import java.util.List;

public class CloudCategoryFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = CloudCategoryFragment.class
			.getSimpleName();
	private Activity activity;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private ExpandableListView listView;
	private TextView addButton;
	private List<CloudCategory> categories = new ArrayList<CloudCategory>();
	private CategoryAdapter adapter;
	private GoodsCategory goodsCategory;
	/**
	 * Both stay null when the intent lacks them; here they are only passed on to the editor opened
	 * by the add button.
	 */
	private GoodsSubCategory goodsSubCategory;

	@Override
	protected void initView(View rootView) {
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	private void findViews(View rootView) {
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
		listView = (ExpandableListView) rootView.findViewById(R.id.list_view);
		addButton = (TextView) rootView.findViewById(R.id.add_button);
	}

	private void setListener() {
		addButton.setOnClickListener(this);
	}

	public void init() {
		goodsCategory = (GoodsCategory) activity.getIntent()
				.getSerializableExtra("GoodsCategory");
		goodsSubCategory = (GoodsSubCategory) activity.getIntent()
				.getSerializableExtra("GoodsSubCategory");
		loadCategories();
	}

	@Override
	public void onClick(View v) {
		// Opens the shared text editor with a fixed title and empty content, forwarding the goods
		// category and subcategory from the intent.
		if (v.getId() == R.id.add_button) {
			CommonEditTextDetail commonEditTextDetail = new CommonEditTextDetail();
			commonEditTextDetail.title = "新增大类";
			commonEditTextDetail.content = "";
			ActivityNavigator.openCommonEditText(activity, commonEditTextDetail,
					true, null, null, goodsCategory, goodsSubCategory);
		}
	}

	public void loadCategories() {
		// The listing request carries the type "0", the same value downloadCategory later sends.
		AddCloudCategoryRequest request = new AddCloudCategoryRequest();
		request.cloudCategoryType = "0";
		CloudCategoryListTask listTask = new CloudCategoryListTask(
				activity,
				new TaskListener<ResponseResult<List<CloudCategory>>>() {

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPreExecute() {
						emptyLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPostExecute(
							ResponseResult<List<CloudCategory>> result) {
						// Outcomes: a null result toasts the server_error string and a failed
						// result toasts its own msg, both with the empty view shown. A successful
						// but empty list shows the empty view without a toast.
						loadingLayout.setVisibility(View.GONE);
						boolean success = true;
						String errorMsg = activity.getString(R.string.server_error);
						if (result != null) {
							errorMsg = result.msg;
							if (result.success) {
								if (result.resultObject != null
										&& result.resultObject.size() > 0) {
									// categories is replaced only here; after an empty or failed
									// reply it keeps whatever it held before.
									categories = result.resultObject;
									bindAdapter();
								} else {
									emptyLayout.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
							} else {
								success = false;
							}
						} else {
							success = false;
						}
						if (!success) {
							Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT)
									.show();
							emptyLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
				});
		listTask.setRequest(request);
		listTask.execute();
	}

	private void bindAdapter() {
		// A new adapter is made on every successful load; downloadCategory refreshes through this
		// field, so the field must point at the adapter on screen.
		adapter = new CategoryAdapter();
		listView.setAdapter(adapter);
	}

	private class CategoryAdapter extends BaseExpandableListAdapter {

		@Override
		public SubCloudCategory getChild(int groupPosition, int childPosition) {
			if (categories != null && categories.get(groupPosition) != null
					&& categories.get(groupPosition).subCloudCategories != null) {
				return categories.get(groupPosition).subCloudCategories
						.get(childPosition);
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions and hasStableIds is false, so the list does not treat them
			// as stable across data changes.
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder = null;
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.cloud_category_child_item, null);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.child_layout);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.name_text);
				holder.doneText = (TextView) convertView
						.findViewById(R.id.done_text);
				holder.downloadIcon = (ImageView) convertView
						.findViewById(R.id.delete_catefory_icon);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			final SubCloudCategory child = getChild(groupPosition, childPosition);
			// Downloaded rows show the done text, others the download icon. The icon image is set
			// again on every bind because the view may be a recycled one.
			if (child.hasDownload) {
				holder.downloadIcon.setVisibility(View.GONE);
				holder.doneText.setVisibility(View.VISIBLE);
			} else {
				holder.downloadIcon.setVisibility(View.VISIBLE);
				holder.downloadIcon.setImageResource(R.drawable.download);
				holder.doneText.setVisibility(View.GONE);
			}
			holder.nameText.setText(child.name);
			// The listener is cleared for downloaded rows because a recycled view would otherwise
			// keep the click handler of the row it showed before.
			if (!child.hasDownload) {
				holder.layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The positions captured at bind time are used later to mark this entry in
						// categories.
						downloadCategory(child, groupPosition, childPosition);
					}
				});
			} else {
				holder.layout.setOnClickListener(null);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (categories != null && categories.get(groupPosition) != null
					&& categories.get(groupPosition).subCloudCategories != null) {
				return categories.get(groupPosition).subCloudCategories.size();
			}
			return 0;
		}

		@Override
		public CloudCategory getGroup(int groupPosition) {
			if (categories != null) {
				return categories.get(groupPosition);
			}
			return null;
		}

		@Override
		public int getGroupCount() {
			if (categories != null) {
				return categories.size();
			}
			return 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.cloud_category_group_item, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.name_text);
				holder.indicator = (ImageView) convertView
						.findViewById(R.id.indicator);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			CloudCategory category = getGroup(groupPosition);
			// A null group returns the view as inflated or recycled, without resetting its text or
			// indicator.
			if (category == null) {
				return convertView;
			}
			if (!TextUtils.isEmpty(category.name)) {
				holder.nameText.setText(category.name);
			} else {
				holder.nameText.setText("");
			}
			if (!isExpanded) {
				holder.indicator.setImageResource(R.drawable.down);
			} else {
				holder.indicator.setImageResource(R.drawable.up);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		final class ChildHolder {
			LinearLayout layout;
			TextView nameText;
			ImageView downloadIcon;
			TextView doneText;
		}

		final class GroupHolder {
			TextView nameText;
			ImageView indicator;
		}
	}

	/**
	 * Downloads one subcategory identified by its cloudCategoryId and parentId, with a progress
	 * dialog shown while the task runs.
	 */
	private void downloadCategory(final SubCloudCategory category,
			final int groupPosition, final int childPosition) {
		DownloadCategoryRequest request = new DownloadCategoryRequest();
		request.cloudCategoryId = category.cloudCategoryId;
		request.parentId = category.parentId;
		request.cloudCategoryType = "0";
		DownloadCategoryTask downloadCategoryTask = new DownloadCategoryTask(
				activity, new TaskListener<ResponseResult<Void>>() {

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onPostExecute(ResponseResult<Void> result) {
						dismissProgressDialog();
						boolean success = true;
						String errorMsg = activity.getString(R.string.server_error);
						if (result != null) {
							errorMsg = result.msg;
							// On success, subscribers are told through EventBus to refresh goods
							// categories and the host activity's result becomes RESULT_OK. The
							// entry is then flagged as downloaded, so the next redraw shows the
							// done text and drops its click handler.
							if (result.success) {
								EventMessage message = new EventMessage();
								message.setAction("refresh_goods_category_action");
								EventBus.getDefault().post(message);
								activity.setResult(Activity.RESULT_OK);
								Toast.makeText(activity, "下载成功", Toast.LENGTH_SHORT)
										.show();
								// Indexes into the current categories with positions captured when
								// the row was bound; this expects the list not to have been
								// replaced in between.
								categories.get(groupPosition).subCloudCategories
										.get(childPosition).hasDownload = true;
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} else {
								success = false;
							}
						} else {
							success = false;
						}
						// A null result toasts the server_error string and a failed one toasts its
						// msg; the entry is left unmarked, so the row stays clickable for another
						// try.
						if (!success) {
							Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		downloadCategoryTask.setRequest(request);
		downloadCategoryTask.execute();
	}

	@Override
	protected int getContentView() {
		return R.layout.cloud_category_fragment;
	}
}
