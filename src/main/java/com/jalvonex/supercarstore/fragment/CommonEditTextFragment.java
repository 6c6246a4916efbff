/*
 * Edits one text value passed in through Intent extras and hands the result back in one of two
 * ways, then finishes the host activity. When "isAddCategory" is set, the result is posted as an
 * EventBus message; otherwise it is set as the activity result. initView captures the activity,
 * finds the EditText and calls init, which reads the optional category, sub-category and detail
 * extras and fills in any existing content. isChanged and submit are public for the host to call
 * after init has run.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CommonEditTextDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsSubCategory;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceSubCategory;

import de.greenrobot.event.EventBus;

@SuppressLint("UseSparseArrays")
public class CommonEditTextFragment extends BaseProgressFragment{
	private Activity activity;
	private EditText inputEdit;
	private boolean addCategory;
	private CommonEditTextDetail detail;
	private ServiceCategory serviceCategory;
	private ServiceSubCategory serviceSubCategory;
	private GoodsCategory goodsCategory;
	private GoodsSubCategory goodsSubCategory;
	/**
	 * Null when no content was passed in. isChanged treats that case as changed.
	 */
	private String originalText;
	
	private static final String TAG = CommonEditTextFragment.class.getSimpleName();
	@Override
	protected int getContentView() {
		return R.layout.common_edit_text_frag;
	}
	
	private void findViews(View contentView) {
		inputEdit = (EditText) contentView.findViewById(R.id.et_content);
	}
	
	private void init() {
		serviceCategory = (ServiceCategory) activity.getIntent().getSerializableExtra("ServiceCategory");
		serviceSubCategory = (ServiceSubCategory) activity.getIntent().getSerializableExtra("ServiceSubCategory"); 
		goodsCategory = (GoodsCategory) activity.getIntent().getSerializableExtra("GoodsCategory"); 
		goodsSubCategory = (GoodsSubCategory) activity.getIntent().getSerializableExtra("GoodsSubCategory");
		detail = (CommonEditTextDetail) activity.getIntent().getSerializableExtra("CommonEditTextDetail");
		addCategory = activity.getIntent().getBooleanExtra("isAddCategory", false);
		if(detail!=null&&detail.content!=null){
			originalText = detail.content;
			inputEdit.setText(detail.content);
			// Puts the cursor after the last character of the filled-in text.
			inputEdit.setSelection(originalText.length());
		}
	}
	
	/**
	 * When there was no original text, this returns true even if the field is still empty.
	 */
	public boolean isChanged(){
		return (originalText==null||!originalText.equals(inputEdit.getText().toString()));
	}
	
	/**
	 * id comes from detail.id when it is non-empty, otherwise from serviceCategory, otherwise from
	 * goodsCategory. subCategoryId prefers serviceSubCategory over goodsSubCategory. In both
	 * branches a missing source leaves the key out.
	 */
	public void submit(){
		if(addCategory){
			EventMessage message = new EventMessage();
			message.setAction("request_service_category_list");
			message.putObject("content", inputEdit.getText().toString());
			if(serviceSubCategory != null){
				message.putObject("subCategoryId", serviceSubCategory.categoryId);
			}else if(goodsSubCategory != null){
				message.putObject("subCategoryId",goodsSubCategory.categoryId);
			}
			if(detail != null && !TextUtils.isEmpty(detail.id)){
				message.putObject("id", detail.id);
			}else if(serviceCategory != null){
				message.putObject("id", serviceCategory.categoryId);
				// In the event branch, categoryName comes from serviceCategory, and only when
				// detail has no id.
				message.putObject("categoryName", serviceCategory.name);
			}else if(goodsCategory != null){
				message.putObject("id", goodsCategory.categoryId);
			}
			// Posted with the "request_service_category_list" action on the default bus, so any
			// subscriber matching that action receives it.
			EventBus.getDefault().post(message);
		}else {
			Intent intent = new Intent();
			intent.putExtra("content", inputEdit.getText().toString());
			if(detail != null && !TextUtils.isEmpty(detail.id)){
				intent.putExtra("id", detail.id);
			}else if(serviceCategory != null){
				intent.putExtra("id", serviceCategory.categoryId);
			}else if(goodsCategory != null){
				intent.putExtra("id", goodsCategory.categoryId);
			}
			if(serviceSubCategory != null){
				intent.putExtra("subCategoryId", serviceSubCategory.categoryId);
				// In the result branch, categoryName comes from serviceSubCategory, not from the
				// parent category.
				intent.putExtra("categoryName", serviceSubCategory.name);
			}else if(goodsSubCategory != null){
				intent.putExtra("subCategoryId", goodsSubCategory.categoryId);
			}
			activity.setResult(Activity.RESULT_OK, intent);
		}
		// Both branches finish the host activity, so the result intent set above is delivered at
		// this point.
		activity.finish();
	}
	
	@Override
	protected void initView(View contentView) {
		activity = getActivity();
		findViews(contentView);
		init();
	}
}
