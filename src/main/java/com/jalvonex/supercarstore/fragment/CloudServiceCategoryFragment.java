/*
 * Shows the server's cloud categories as a two-level expandable list and lets the user download a
 * subcategory that is not yet downloaded. initView caches the hosting activity, binds the views
 * and wires the add button. It then calls init, which reads the ServiceCategory and
 * ServiceSubCategory intent extras and starts loadCloudCategories with cloudCategoryType "1". A
 * successful non-empty reply replaces cloudCategories and installs a fresh adapter, which reads
 * that shared list on every call. Tapping an undownloaded child runs downloadCategory, which on
 * success sets hasDownload on the same list entry and refreshes the adapter so the row switches to
 * its downloaded label.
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
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
import com.jalvonex.supercarstore.model.SubCloudCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.CloudCategoryListTask;
import app.task2.DownloadCategoryTask;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceCategoryFragment extends BaseProgressFragment implements View.OnClickListener{
	private static final String TAG = CloudServiceCategoryFragment.class.getSimpleName();
	private Activity activity;//关联的activity
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private ExpandableListView categoryList;
	private TextView addButton;

	/**
	 * The server result replaces this list outright rather than being copied into it. Until the
	 * first successful load it stays empty and no adapter exists.
	 */
	private List<CloudCategory> cloudCategories = new ArrayList<CloudCategory>();
	/**
	 * Read from the intent in init and may be null. Together with serviceSubCategory, its nullness
	 * picks the title of the add screen in onClick.
	 */
	private ServiceCategory serviceCategory;
	private ServiceSubCategory serviceSubCategory;
	/**
	 * Stays null until a load returns rows, so downloadCategory checks it before notifying.
	 */
	private CategoryListAdapter adapter;
	
	/**
	 * Each CloudCategory in cloudCategories is a group and each entry of its subCloudCategories is
	 * a child. Positions double as ids.
	 */
	private class CategoryListAdapter extends BaseExpandableListAdapter {
		@Override
	    public SubCloudCategory getChild(int groupPosition, int childPosition) {
			// A null list, null group or null child list yields null. getChildrenCount applies the
			// same checks and reports 0 in those cases, so no child row is requested for such a
			// group.
			if(cloudCategories==null || cloudCategories.get(groupPosition)==null || cloudCategories.get(groupPosition).subCloudCategories==null){
				return null;
			}
			return cloudCategories.get(groupPosition).subCloudCategories.get(childPosition);
	    }
		
		@Override
	    public CloudCategory getGroup(int groupPosition) {
			if(cloudCategories == null){
				return null;
			}
			return cloudCategories.get(groupPosition);
		}
		
		@Override
	    public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
	    }
		
		@Override
	    public long getGroupId(int groupPosition) {
			return groupPosition;
	    }
		
		@Override
	    public int getChildrenCount(int groupPosition) {
			// A group whose subCloudCategories is null still shows but expands to nothing.
			if(cloudCategories==null || cloudCategories.get(groupPosition)==null || cloudCategories.get(groupPosition).subCloudCategories==null){
				return 0;
			}
	        return cloudCategories.get(groupPosition).subCloudCategories.size();
	    }
	    
		@Override
	    public int getGroupCount() {
			if(cloudCategories!=null){
				return cloudCategories.size();
			}
	        return 0;
	    }
		
		@Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        //此处设置子项可选中的情况
	        return true;
	    }
	 
	    @Override
	    public boolean hasStableIds() {
	        // Ids are bare positions, which change whenever cloudCategories is replaced, so they
	        // cannot be declared stable.
	        return false;
	    }
	    
	    @Override
	    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	    	GroupViewHolder holder = null;
	        // Inflate only when there is no recycled row. The holder stored in the tag spares
	        // repeated findViewById calls.
	        if (convertView == null) {
	        	holder = new GroupViewHolder();
	        	convertView = LayoutInflater.from(activity).inflate(R.layout.simple_expandable_list_item_1, null);
	            holder.titleView = (TextView) convertView.findViewById(R.id.item_name);
	            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
	            convertView.setTag(holder);
	        } else {
	            holder = (GroupViewHolder) convertView.getTag();
	        }
	        final CloudCategory category = getGroup(groupPosition);
			if(category == null){
				return convertView;
			}
	        // An empty name is set explicitly because a recycled row would otherwise keep the
	        // previous group's title.
	        if(!TextUtils.isEmpty(category.name)){
	        	holder.titleView.setText(category.name);
	        }else{
	        	holder.titleView.setText("");
	        }
	        // A right chevron marks a collapsed group and a down arrow an expanded one.
	        if(!isExpanded){
	        	holder.arrowView.setImageResource(R.drawable.ic_chevron_right_black_24dp);
	        }else{
	        	holder.arrowView.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
	        }
	        return convertView;
	    }

	    final class GroupViewHolder {
	        TextView titleView;
	        ImageView arrowView;
	    }
	    
	    @Override
	    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	    	ChildViewHolder holder = null;
	        if (convertView == null) {
	        	holder = new ChildViewHolder();
	        	convertView = LayoutInflater.from(activity).inflate(R.layout.cloud_category_item, null);
	        	holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.item_layout);
	        	holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
	        	holder.downloadedLabel = (TextView) convertView.findViewById(R.id.downloaded);
	        	holder.downloadIcon = (ImageView)convertView.findViewById(R.id.download_icon);
	            convertView.setTag(holder);
	        } else {
	            holder = (ChildViewHolder) convertView.getTag();
	        }
	        final SubCloudCategory subCategory = getChild(groupPosition, childPosition);
			// Both branches set the visibility of both views, because a recycled row may come from
			// a child in the other state.
			if(subCategory.hasDownload){
				holder.downloadIcon.setVisibility(View.GONE);
				holder.downloadedLabel.setVisibility(View.VISIBLE);
			}else{
				holder.downloadIcon.setVisibility(View.VISIBLE);
				holder.downloadIcon.setImageResource(R.drawable.down_black);
				holder.downloadedLabel.setVisibility(View.GONE);
			}
			holder.nameView.setText(subCategory.name);
			
			// The listener is set or cleared on every bind. Otherwise a recycled row that once
			// held an undownloaded child would keep a listener that downloads that old child.
			if(!subCategory.hasDownload){
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadCategory(subCategory,groupPosition,childPosition);
					}
				});
			}else{
				holder.itemLayout.setOnClickListener(null);
			}
	        return convertView;
	    }

	    final class ChildViewHolder {
	    	LinearLayout itemLayout;
	    	TextView nameView;
	        TextView downloadedLabel;
	        ImageView downloadIcon;
	    }
	}
	
	/**
	 * Positions are captured so the success callback can set hasDownload on the matching entry of
	 * cloudCategories, since the list itself holds the state the adapter draws.
	 */
	private void downloadCategory(final SubCloudCategory subCategory,final int groupPosition,final int childPosition){
		DownloadCategoryRequest request = new DownloadCategoryRequest();
		request.cloudCategoryId = subCategory.cloudCategoryId;
		request.parentId = subCategory.parentId;
		// Same type value that loadCloudCategories sends when listing.
		request.cloudCategoryType = "1";
		DownloadCategoryTask task = new DownloadCategoryTask(activity, new TaskListener<ResponseResult<Void>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean success = false;
				// msg starts as the generic server error and takes result.msg whenever a result
				// arrives. A failed reply therefore shows the server's text, and a null result
				// shows the generic one.
				String msg = activity.getString(R.string.server_error);
				if(result!=null){
					msg = result.msg;
					if(result.success){
						success = true;
						// Gives the hosting activity an OK result after at least one download, for
						// whichever screen started it for a result.
						activity.setResult(Activity.RESULT_OK);
						Toast.makeText(activity,"下载成功", Toast.LENGTH_SHORT).show();
						// Indexes with the captured positions into whatever list cloudCategories
						// currently holds.
						cloudCategories.get(groupPosition).subCloudCategories.get(childPosition).hasDownload = true;
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				}
				if(!success){
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}
	
	/**
	 * Called on each successful non-empty load, so every reload gets a new adapter bound to the
	 * new list.
	 */
	private void initAdapter(){
		adapter = new CategoryListAdapter();
		categoryList.setAdapter(adapter);
	}
	
	@Override
	protected int getContentView() {
		return R.layout.cloud_category_list;
	}

	@Override
	protected void initView(View contentView) {
		// The activity is cached first because the adapter, the tasks and init all use it.
		activity = getActivity();
		findViews(contentView);
		setListener();
		init();
	}

	private void findViews(View contentView) {
		loadingLayout = (LinearLayout)contentView.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout)contentView.findViewById(R.id.empty_layout);
		categoryList = (ExpandableListView)contentView.findViewById(R.id.category_list);
		
		addButton = (TextView) contentView.findViewById(R.id.common_top_title_operate);
	}
	
	private void setListener() {
		addButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.common_top_title_operate:
			CommonEditTextDetail detail = new CommonEditTextDetail();
			// With neither extra the title is "新增大类", and with only serviceCategory it is "新增细类".
			// If serviceSubCategory is set, the title is left unset.
			if(serviceCategory == null && serviceSubCategory == null){
				detail.title = "新增大类";
			}else if(serviceCategory != null && serviceSubCategory == null){
				detail.title = "新增细类";
			}
			detail.content = "";
			// Both extras are passed through as they are, and either may be null.
			ActivityNavigator.openCommonEditText(activity,detail,true,serviceCategory,serviceSubCategory,null,null);
			break;
		default:
			break;
		}
	}
	
	public void init(){
		// The extras are re-read on every init, so values from the activity's current intent are
		// used.
		serviceCategory = (ServiceCategory)activity.getIntent().getSerializableExtra("ServiceCategory");
		serviceSubCategory = (ServiceSubCategory)activity.getIntent().getSerializableExtra("ServiceSubCategory");
		loadCloudCategories();
	}
	
	public void loadCloudCategories(){
		AddCloudCategoryRequest request = new AddCloudCategoryRequest();
		request.cloudCategoryType = "1";
		CloudCategoryListTask task = new CloudCategoryListTask(activity, new TaskListener<ResponseResult<List<CloudCategory>>>() {
			
			@Override
			public void onPreExecute() {
				// Hides the empty view while loading so a retry does not show both views.
				emptyLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onProgressUpdate(String... values) {
				
			}
			
			@Override
			public void onPostExecute(ResponseResult<List<CloudCategory>> result) {
				loadingLayout.setVisibility(View.GONE);
				boolean success = false;
				String msg = activity.getString(R.string.server_error);
				if(result!=null){
					msg = result.msg;
					if(result.success){
						success = true;
						// A successful reply with a null or empty list shows the empty view
						// without a toast.
						if(result.resultObject!=null&&result.resultObject.size()>0){
							cloudCategories = result.resultObject;
							initAdapter();
						}else{
							emptyLayout.setVisibility(View.VISIBLE);
							categoryList.setVisibility(View.GONE);
						}
					}
				}
				// Any failure, including a null result, shows a toast and the empty view, hiding
				// the list.
				if(!success){
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					emptyLayout.setVisibility(View.VISIBLE);
					categoryList.setVisibility(View.GONE);
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}
}
