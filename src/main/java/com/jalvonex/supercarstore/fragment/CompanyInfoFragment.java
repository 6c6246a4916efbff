/*
 * Shows the current user's company profile. On view creation it fires two independent requests,
 * one for picture-upload settings and one for the company details. bindCompany fills the photo
 * gallery, labels, owner contact, phones, address and bank fields from the details. Tapping a
 * photo opens a full-size viewer with the photo list and the upload settings; if the settings have
 * not arrived, they are fetched again behind a progress dialog and the viewer opens when that
 * request ends. The intro row opens the stored introduction, and gallery auto-scroll follows
 * onResume and onPause.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.CompanyDetailInfoRequest;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.ValueAddBigImageBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ImageGallery;
import com.jalvonex.supercarstore.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import permission.LocalStore;
import app.task2.CompanyDetailTask;
import app.task2.PictureUploadInfoTask;
import app.util3.ListUtils;

@SuppressLint("UseSparseArrays")
public class CompanyInfoFragment extends BaseProgressFragment implements
		View.OnClickListener {
	private static final String TAG = CompanyInfoFragment.class.getSimpleName();
	private Activity activity;
	private ImageGallery pictureGallery;
	private ImageView placeholderImage;
	private TextView companyNameText;
	private FlexboxLayout labelLayout;
	private RoundedImageView ownerAvatar;
	private TextView ownerNameText;
	private TextView ownerPhoneText;
	private TextView shortNameText;
	private TextView telephoneText;
	private TextView addressText;
	private TextView bankNameText;
	private TextView bankAccountText;
	// 点击展开完整简介
	private RelativeLayout introLayout;

	/**
	 * Photo URLs of the last bound company, also fed to the full-size viewer. It is null until
	 * bindCompany runs.
	 */
	private ArrayList<String> pictures;
	/**
	 * Upload settings from PictureUploadInfoTask. It stays null until a successful response with
	 * an object arrives.
	 */
	private PictureUploadTypeResult uploadTypeResult;
	/**
	 * Text passed to the introduction screen. It is null before the company loads.
	 */
	private String introduction;

	@Override
	protected int getContentView() {
		return R.layout.fragment_company_info;
	}

	private void findViews(View v) {
		pictureGallery = (ImageGallery) v.findViewById(R.id.viewpager);
		placeholderImage = (ImageView) v
				.findViewById(R.id.placeholder_viewpager);
		companyNameText = (TextView) v.findViewById(R.id.txt_company_name);
		labelLayout = (FlexboxLayout) v.findViewById(R.id.labels);
		ownerAvatar = (RoundedImageView) v.findViewById(R.id.owner_icon);
		ownerNameText = (TextView) v.findViewById(R.id.owner_name);
		ownerPhoneText = (TextView) v.findViewById(R.id.owner_phone);
		shortNameText = (TextView) v.findViewById(R.id.txt_company_short_name);
		telephoneText = (TextView) v.findViewById(R.id.txt_company_tel);
		addressText = (TextView) v.findViewById(R.id.txt_company_address);
		bankNameText = (TextView) v.findViewById(R.id.txt_company_bank);
		bankAccountText = (TextView) v.findViewById(R.id.txt_company_bank_code);
		introLayout = (RelativeLayout) v.findViewById(R.id.intro_layout);
	}

	private void setListener() {
		introLayout.setOnClickListener(this);
		pictureGallery.setOnItemClickListener(onPictureClickListener);
	}

	/**
	 * activity is set first and the views looked up before listeners are attached. init runs last
	 * because its task callbacks touch those fields.
	 */
	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	public void init() {
		// 首先获取图片上传接口
		loadPictureUploadType(false, null, -1);
		loadCompanyInfo();
	}

	private AdapterView.OnItemClickListener onPictureClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks are ignored until at least one picture has been bound.
			if (!ListUtils.isEmpty(pictures)) {
				if (uploadTypeResult == null) {
					// With the settings still missing, they are fetched behind a dialog and the
					// viewer opens at the tapped position afterwards, whether or not the fetch
					// succeeded.
					loadPictureUploadType(true, pictures, position);
				} else {
					showPictureGallery(pictures, position);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.intro_layout:// 简介
			ActivityNavigator.openCompanyIntroduction(activity, introduction);
			break;
		}
	}

	private void loadCompanyInfo() {
		// The company id comes from locally stored user info. With no user or no current company,
		// the request goes out without companyId.
		UserInfo userInfo = LocalStore.getUserInfo();
		Company curCompany = null;
		if (userInfo != null) {
			curCompany = userInfo.curCompany;
		}

		CompanyDetailInfoRequest request = new CompanyDetailInfoRequest();
		if (curCompany != null) {
			request.companyId = curCompany.companyId;
		}

		CompanyDetailTask task = new CompanyDetailTask(activity,
				new TaskListener<ResponseResult<Company>>() {

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(ResponseResult<Company> rsp) {
						dismissProgressDialog();
						String errMsg = activity.getString(
								R.string.common_failed);
						boolean isSuccess = false;
						if (rsp != null) {
							errMsg = rsp.msg;
							if (rsp.success) {
								isSuccess = true;
								if (rsp.resultObject != null) {
									// A successful response with no object leaves the screen
									// untouched and shows no toast.
									bindCompany(rsp.resultObject);
								}
							} else
								isSuccess = false;
						}

						if (!isSuccess)
							Toast.makeText(activity, errMsg,
									Toast.LENGTH_SHORT).show();
					}
				});
		task.setRequest(request);
		task.execute();
	}

	private void bindCompany(Company myCompany) {
		if (myCompany == null)
			return;
		// 门店照片
		pictures = myCompany.companyPictures;
		// The gallery and the placeholder swap visibility: one or more photos shows the gallery,
		// while a null or empty list shows the placeholder.
		if (pictures != null && pictures.size() > 0) {
			pictureGallery.setVisibility(View.VISIBLE);
			pictureGallery.setImageUrls(pictures);
			placeholderImage.setVisibility(View.GONE);
		} else {
			pictureGallery.setVisibility(View.GONE);
			placeholderImage.setVisibility(View.VISIBLE);
		}

		// 门店简介
		introduction = myCompany.introduction;

		// company name
		companyNameText.setText(myCompany.companyName);
		// 门店标签
		labelLayout.removeAllViewsInLayout();
		// The label layout was just emptied, so binding again replaces the old labels instead of
		// appending to them. Each State becomes one inflated item showing its desc.
		List<State> labels = myCompany.companyLabelTypesOption;
		if (labels != null && labels.size() > 0) {
			View label = null;
			for (int i = 0; i < myCompany.companyLabelTypesOption.size(); i++) {
				label = LayoutInflater.from(activity).inflate(
						R.layout.item_value_add_shop_label, null);
				((TextView) label.findViewById(R.id.txt_name))
						.setText(myCompany.companyLabelTypesOption.get(i).desc);
				labelLayout.addView(label);
			}
		}

		// 联系人
		ownerAvatar.setDefaultImage(R.drawable.default_header_image);
		// The default avatar was set just before, so it stays when headicon is empty. Without an
		// owner, both contact texts are cleared.
		UserInfo contactUser = myCompany.createOwner;
		if (contactUser != null) {
			if (!TextUtils.isEmpty(contactUser.headicon)) {
				ownerAvatar.setImageUrl(myCompany.createOwner.headicon);
			}
			ownerNameText.setText(myCompany.createOwner.realName);
			ownerPhoneText.setText(myCompany.createOwner.phone);
		} else {
			ownerNameText.setText("");
			ownerPhoneText.setText("");
		}

		// 简称
		shortNameText.setText(myCompany.shortName);
		// 固定电话
		if (!TextUtils.isEmpty(myCompany.telephone)
				&& TextUtils.isEmpty(myCompany.alternativeTelephone)) {
			// With only telephone set, it is shown alone; with both set they are shown as
			// "telephone\nalternative" on two lines. When telephone is empty, alternativeTelephone
			// is shown, and it may itself be empty.
			telephoneText.setText(myCompany.telephone);
		} else if(!TextUtils.isEmpty(myCompany.telephone)
				&& !TextUtils.isEmpty(myCompany.alternativeTelephone)){
			telephoneText.setText(myCompany.telephone + "\n"
					+ myCompany.alternativeTelephone);
		} else {
			telephoneText.setText(myCompany.alternativeTelephone);
		}
		// 详细地址
		addressText.setText(myCompany.address);
		// 开户银行
		bankNameText.setText(myCompany.bankName);
		// 开户账号
		bankAccountText.setText(myCompany.bankAccount);
	}

	/**
	 * @description 获取照片上传接口
	 */
	private void loadPictureUploadType(boolean isPreviewImg,
			final ArrayList<String> pictures, final int position) {
		// isPreviewImg decides both the progress dialog and whether the viewer opens after the
		// response. pictures and position are read only in that case.
		PictureUploadInfoTask uploadTypeTask = new PictureUploadInfoTask(
				activity,
				new TaskListener<ResponseResult<PictureUploadTypeResult>>() {

					@Override
					public void onPreExecute() {
						if (isPreviewImg) {
							showProgressDialog();
						}
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(
							ResponseResult<PictureUploadTypeResult> rsp) {
						if (isPreviewImg) {
							dismissProgressDialog();
						}

						activity.getString(R.string.common_failed);
						// uploadTypeResult is replaced only by a successful, non-null result, so
						// an earlier value survives a later failed fetch.
						if (rsp != null && rsp.success) {
							if (rsp.resultObject != null) {
								uploadTypeResult = rsp.resultObject;
							}
						}

						if (isPreviewImg) {
							// This runs even after a failed fetch, so the viewer can receive a
							// null uploadTypeResult.
							showPictureGallery(pictures, position);
						}
					}
				});
		QueryPictureUploadTypeRequest uploadTypeRequest = new QueryPictureUploadTypeRequest();
		// The same type constant 5 is passed to the viewer in showPictureGallery.
		uploadTypeRequest.pictureUploadType = 5;
		uploadTypeTask.setRequest(uploadTypeRequest);
		uploadTypeTask.execute();
	}

	/**
	 * Each remote URL is wrapped in a bean marked non-local, in the same order, so position still
	 * points at the tapped photo in the viewer.
	 */
	private void showPictureGallery(ArrayList<String> pictures, int position) {
		ArrayList<ValueAddBigImageBean> imageUrls = new ArrayList<ValueAddBigImageBean>();
		for (String url : pictures) {
			ValueAddBigImageBean bean = new ValueAddBigImageBean();
			bean.isLocalImage = false;
			bean.url = url;
			imageUrls.add(bean);
		}
		ActivityNavigator.openValueAddBigImage(activity, imageUrls, position,
				uploadTypeResult, 5);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll runs only while the fragment is resumed; onPause stops it.
		pictureGallery.startAutoScroll();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pictureGallery.stopAutoScroll();
	}
}
