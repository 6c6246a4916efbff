/*
 * Shows the current company's feature entitlements. QueryFeaturePackageTask fetches version info
 * and feature packages in the background. On success, bindFeatureInfo fills the header and builds
 * the package tabs plus the feature list of the first package. initView must run first, because it
 * captures the host activity and looks up every view that the task callbacks touch. The selected
 * tab index lives here, and FeaturePackageAdapter and PackageClickListener read and change it
 * through static accessors. A failed load shows the error layout, and tapping that layout repeats
 * the query.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.CompanyVersionInfo;
import com.jalvonex.supercarstore.model.DtoFeature;
import com.jalvonex.supercarstore.model.DtoFeaturePackage;
import com.jalvonex.supercarstore.model.FeatureCheckSetResult;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import permission.LocalStore;
import app.task2.QueryFeaturePackageTask;
import app.util3.DateUtils;
import app.util3.NetworkUtils;

public class FeaturePackageFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG=FeaturePackageFragment.class.getSimpleName();	
	private Activity activity;
    private TextView companyNameText;
    private TextView versionNameText;
    private TextView expiredTimeText;
	private HorizontalListView packageTabs;
    private ListView featureList;
    private ImageView expiryIcon;
    private ViewHolderAdapter packageAdapter;
	/**
	 * Index of the highlighted package tab. It starts at 0 to match the first package, whose
	 * features bindFeatureInfo shows.
	 */
	private int selectedPackageIndex=0;
	private LinearLayout contactLayout;
	private LinearLayout contentLayout;
	private LinearLayout errorLayout;
	private LinearLayout loadingLayout;
	private void init(){
		loadFeatureInfo();
	}
	/**
	 * The company name comes from the locally stored user, not from the result. A missing user,
	 * company or versionInfo leaves its view unchanged.
	 */
	private void bindFeatureInfo(FeatureCheckSetResult finalResult){
		UserInfo userInfo = LocalStore.getUserInfo();
		if(userInfo!=null){
			Company company=userInfo.curCompany;
			if(company!=null){
				companyNameText.setText(company.companyName);
			}
		}
		CompanyVersionInfo versionInfo=finalResult.versionInfo;
		if(versionInfo!=null){
			versionNameText.setText(versionInfo.versionName);
			// Permanent validity takes precedence over any expiredTime. Otherwise, a non-empty
			// expiredTime is reformatted by DateUtils into a dotted date after the fixed label,
			// and an empty one hides both the expiry icon and the text.
			if(versionInfo.validForever){
				expiredTimeText.setText("到期时间 永久有效");
			}else{
				if(!TextUtils.isEmpty(versionInfo.expiredTime))
				expiredTimeText.setText("到期时间 "+DateUtils.formatDotDateFromDateTime(versionInfo.expiredTime));
				else{
					expiryIcon.setVisibility(View.GONE);
					expiredTimeText.setVisibility(View.GONE);
					expiredTimeText.setText("");
				}
			}
				
		}
		ArrayList<DtoFeaturePackage> featurePackages=finalResult.featurePackages;
		// With no packages, the tabs and the feature list keep what they showed before. Otherwise
		// the first package's features are shown, consistent with the initial selected index of 0.
		if(featurePackages!=null&&featurePackages.size()>0){
			showPackageTabs(featurePackages);
			showFeatures(featurePackages.get(0).features);
		}
	}

	private void bindViews(View view) {
		errorLayout = (LinearLayout) view.findViewById(R.id.empty);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		expiryIcon=(ImageView) view.findViewById(R.id.expiry_icon);
		companyNameText=(TextView) view.findViewById(R.id.company_name);
		versionNameText=(TextView) view.findViewById(R.id.feature_version);
		expiredTimeText=(TextView) view.findViewById(R.id.expired_time);
		packageTabs = (HorizontalListView) view.findViewById(R.id.package_list);
		featureList = (ListView) view.findViewById(R.id.feature_list);
		contactLayout=(LinearLayout) view.findViewById(R.id.contact);
	}
	/**
	 * A fresh adapter is built on every call, so switching packages replaces the whole feature
	 * list. Each row shows the default photo before asking RemoteImageView to load imagePath, so a
	 * placeholder is in place first.
	 */
	private void showFeatures(ArrayList<DtoFeature> features){
		ViewHolderAdapter<DtoFeature> adapter=new ViewHolderAdapter<DtoFeature>(activity,features, R.layout.feature_list_item) {

			@Override
			public void convert(
					ViewHolder viewHolder,
					DtoFeature item, int position) {
				RemoteImageView image = (RemoteImageView)viewHolder.findView(R.id.image);
				TextView name=(TextView) viewHolder.findView(R.id.name);				
				TextView desc=(TextView) viewHolder.findView(R.id.desc);
				image.showResource(R.drawable.photo_default);
				image.loadUrl(item.imagePath);
				name.setText(item.name);
				desc.setText(item.desc);
			}
		};
		featureList.setAdapter(adapter);
	}
    private void showPackageTabs(List<DtoFeaturePackage> packageList){
    	// The same list is passed as both the adapter's data and its packageList, so the click
    	// listener's lookup by position matches the rendered row.
    	packageAdapter = new FeaturePackageAdapter(this, activity,packageList, R.layout.feature_tab_item,packageList);
		packageTabs.setAdapter(packageAdapter);
    }	
	/**
	 * onPostExecute treats a null result, or one with success false, as failure. The message
	 * defaults to the loading_fail string and is replaced by the response's msg whenever a result
	 * arrives, so the toast shows that msg when a non-null result fails.
	 */
	private void loadFeatureInfo() {
		QueryFeaturePackageTask task = new QueryFeaturePackageTask(
				activity, new TaskListener<ResponseResult<FeatureCheckSetResult>>() {

					@Override
					public void onPreExecute() {
						loadingLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(
							ResponseResult<FeatureCheckSetResult> result) {
						loadingLayout.setVisibility(View.GONE);
						String message =activity.getString(R.string.loading_fail);
						boolean success = false;
						if (result != null) {
							message = result.msg;
							if (result.success) {
								success = true;
								// The content state is switched on before binding, so the header
								// and lists fill a visible layout.
								contentLayout.setVisibility(View.VISIBLE);
								errorLayout.setVisibility(View.GONE);
								bindFeatureInfo(result.resultObject);
							}
						}
						if (!success) {
							errorLayout.setVisibility(View.VISIBLE);
							contentLayout.setVisibility(View.GONE);
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						}
					}});
		task.execute();
	}
	private void setListener() {
		errorLayout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
	}
	@Override
	protected void initView(View view) {
		activity=getActivity();
		bindViews(view);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.contact:
			// The dialog is shown with an empty title and the contact number string as its text.
			NetworkUtils.showAlertDialog(activity,"",getString(R.string.contact_number));
			break;
		case R.id.empty:
			// Tapping the error layout retries the same query and reuses the same callbacks.
			loadFeatureInfo();
			break;
		default:
			break;
		}
	}

	// Accessors used by FeaturePackageAdapter and PackageClickListener
	static Activity getHostActivity(FeaturePackageFragment fragment) {
		return fragment.activity;
	}

	static int getSelectedPackageIndex(FeaturePackageFragment fragment) {
		return fragment.selectedPackageIndex;
	}

	static ViewHolderAdapter getPackageAdapter(FeaturePackageFragment fragment) {
		return fragment.packageAdapter;
	}

	/**
	 * This only records the index. Callers must also refresh the package adapter and the feature
	 * list, as PackageClickListener does.
	 */
	static void setSelectedPackageIndex(FeaturePackageFragment fragment, int index) {
		fragment.selectedPackageIndex = index;
	}

	static void applyFeatures(FeaturePackageFragment fragment, ArrayList<DtoFeature> features) {
		fragment.showFeatures(features);
	}

	@Override
	protected int getContentView() {
		return R.layout.feature_package_layout;
	}
}
