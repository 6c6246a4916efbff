/*
 * Shows an upgrade or renewal screen for the company's version and lets the user buy a feature
 * package. initView finds views, binds clicks and runs init, which reads CompanyVersionInfo and
 * jumpType from the intent. It then fills the version, expiry and company text and starts
 * loadFeaturePackages. The loaded packages become tabs, and choosing a tab swaps in that package's
 * features, its key and its list of charge types. Choosing a charge type sets selectedSchema and
 * the submit label. On submit, value "0" confirms and buys through FeatureBoughtTask, and any
 * other value shows a contact-sales message. A successful purchase refreshes feature state, posts
 * an event and asks whether to recharge, and either answer closes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import permission.UserSession;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AppSellSchema;
import com.jalvonex.supercarstore.model.CompanyVersionInfo;
import com.jalvonex.supercarstore.model.DtoFeaturePackage;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FeatureBoughtRequest;
import com.jalvonex.supercarstore.model.FeatureCheckSetResult;
import com.jalvonex.supercarstore.model.QueryFeaturePackageIntroductionRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.SellVersionFunctionView;
import com.jalvonex.supercarstore.view.ViewPagerIndicator;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;
import recycleradapter.CommonRecyclerAdapter;
import recycleradapter.ItemClickListener;
import recyclerholder.ItemViewHolder;
import app.task2.FeatureBoughtTask;
import app.task2.FeaturePackageIntroTask;
import app.util3.CollectionUtils;
import app.util3.MoneyUtils;
import app.util3.NetworkUtils;

import java.util.List;

public class SellVersionUpgradeFragment extends BaseProgressFragment implements View.OnClickListener {
	private TextView titleView;
	private SellVersionFunctionView functionView;
	private TextView companyView;
	private CompanyVersionInfo versionInfo;
	private TextView versionNameView;
	private TextView expireView;
	private RecyclerView schemaList;
	/**
	 * Charge type currently checked; it stays null until a package with charge types is shown, and
	 * submit checks it before use.
	 */
	private AppSellSchema selectedSchema;
	private Button submitButton;
	/**
	 * Key of the package shown in the current tab; submitPurchase sends it when set.
	 */
	private String featurePackage;
	private FragmentActivity activity;
	private ViewPagerIndicator indicator;
	private LinearLayout featureContainer;
	private LinearLayout schemaContainer;
	/**
	 * Balance formatted when the packages load, passed to the recharge screen from the link and
	 * from the post-purchase dialog.
	 */
	private String walletBalance;
	private MessageDialog rechargeDialog;
	/**
	 * Read from the intent: 2 means renewal, 1 means upgrade; any other value, or -1 when the
	 * extra is missing, stops init.
	 */
	private int jumpType;

	@Override
	protected int getContentView() {
		return R.layout.layout_sell_version_upgrade;
	}

	@Override
	protected void initView(View parentView) {
		activity = getActivity();
		findViews(parentView);
		bindClicks(parentView);
		init();
	}

	private void findViews(View parentView) {
		titleView = (TextView) parentView.findViewById(R.id.tv_title);
		functionView = (SellVersionFunctionView) parentView
				.findViewById(R.id.fv_functions);
		companyView = (TextView) parentView
				.findViewById(R.id.tv_company_name);
		featureContainer = (LinearLayout) parentView.findViewById(R.id.ll_function_list);
		schemaContainer = (LinearLayout) parentView.findViewById(R.id.ll_sell_schema);
		versionNameView = (TextView) parentView.findViewById(R.id.tv_version_name);
		expireView = (TextView) parentView.findViewById(R.id.tv_expire_desc);
		schemaList = (RecyclerView) parentView.findViewById(R.id.recycler_list);
		indicator = (ViewPagerIndicator) parentView.findViewById(R.id.view_pager_indicator);
		submitButton = (Button) parentView.findViewById(R.id.btn_submit);
	}

	private void init() {
		titleView.setText("版本介绍");
		versionInfo = (CompanyVersionInfo) activity.getIntent().getSerializableExtra("CompanyVersionInfo");
		// The checks below return before loadFeaturePackages, so with missing info or an unknown
		// jumpType the screen stays unfilled after the error toast.
		jumpType = activity.getIntent().getIntExtra("jumpType", -1);
		if (versionInfo == null) {
			showToast(R.string.data_error);
			return;
		}
		if (jumpType == 2) {
			titleView.setText("续期");
		} else if (jumpType == 1) {
			titleView.setText("升级");
		} else {
			showToast(R.string.data_error);
			return;
		}
		versionNameView.setText(versionInfo.versionName);
		// A sign type whose value is "1" shows its own description instead of an expiry. Otherwise
		// the screen shows forever-valid text, or the first ten characters of expiredTime with
		// dashes turned into dots. A string of ten characters or fewer is shown unchanged.
		if (versionInfo.signTypeOption != null && "1".equals(versionInfo.signTypeOption.value)) {
			expireView.setText(versionInfo.signTypeOption.desc);
		} else {
			if (versionInfo.validForever) {
				expireView.setText("永久有效");
			} else {
				if (!TextUtils.isEmpty(versionInfo.expiredTime)) {
					String temp = versionInfo.expiredTime;
					if (temp.length() > 10) {
						temp = temp.substring(0, 10).replaceAll("-", ".");
					}
					expireView.setText(temp + "到期");
				}
			}
		}
		// The company name comes from the logged-in session, not from the intent.
		UserInfo user = UserSession.getUserInfo();
		if (user != null && user.curCompany != null) {
			companyView.setText(user.curCompany.companyName);
		}
		loadFeaturePackages();
	}

	private void loadFeaturePackages() {
		FeaturePackageIntroTask featurePackageIntroTask = new FeaturePackageIntroTask(
				activity, new TaskListener<ResponseResult<FeatureCheckSetResult>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(
					ResponseResult<FeatureCheckSetResult> result) {
				dismissProgressDialog();
				boolean success = false;
				String msg = activity.getString(R.string.loading_failure);
				if (result != null) {
					msg = result.msg;
					if (result.success && result.resultObject != null) {
						success = true;
						FeatureCheckSetResult object = result.resultObject;
						showFeatures(object);
					}
				}
				if (!success) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		QueryFeaturePackageIntroductionRequest request = new QueryFeaturePackageIntroductionRequest();
		// The introduction type asked for follows the mode: 3 for renewal, 2 for everything else.
		if (jumpType == 2) {
			request.introductionType = 3;
		} else {
			request.introductionType = 2;
		}
		featurePackageIntroTask.setRequest(request);
		featurePackageIntroTask.execute();
	}

	private void showFeatures(FeatureCheckSetResult result) {
		featureContainer.setVisibility(View.VISIBLE);
		final List<DtoFeaturePackage> packages = result.featurePackages;
		// The balance is stored before the package check, so recharge still gets a value when no
		// packages come back.
		walletBalance = MoneyUtils.formatMoney(result.walletBalance);
		// With no packages, no tabs or features are set up, and selectedSchema stays null, so
		// submit only asks for a charge type.
		if (!CollectionUtils.isEmpty(packages)) {
			functionView.setVisibility(View.VISIBLE);
			String[] names = new String[packages.size()];
			for (int i = 0; i < packages.size(); i++) {
				DtoFeaturePackage pkg = packages.get(i);
				names[i] = pkg.name;
			}
			indicator.setTabs(50, 0, names, null, true);
			indicator.setOnTabSelectedListener(new ViewPagerIndicator.OnTabSelectedListener() {
				@Override
				public void onTabSelected(int position) {
					// A tab whose package is null or has no features changes nothing and leaves
					// the previous tab's features, key and charge types in place.
					if (packages.get(position) != null && !CollectionUtils.isEmpty(packages.get(position).features)) {
						functionView.setFeatures(packages.get(position).features, packages.get(position).excludeFeatures, activity);
						featurePackage = packages.get(position).featurePackage;
						setupChargeTypes(packages.get(position).chargeTypesOption);
					}
				}
			});
			// The first package is shown at once, as if tab 0 were selected, but without the
			// features check that the listener makes.
			functionView.setFeatures(packages.get(0).features, packages.get(0).excludeFeatures, activity);
			featurePackage = packages.get(0).featurePackage;
			setupChargeTypes(packages.get(0).chargeTypesOption);
		}
	}

	/**
	 * When a package has no charge types the list is hidden, but selectedSchema keeps whatever was
	 * chosen before.
	 */
	private void setupChargeTypes(List<AppSellSchema> schemas) {
		if (!CollectionUtils.isEmpty(schemas)) {
			showSchemas(schemas);
			schemaContainer.setVisibility(View.VISIBLE);
		} else {
			schemaContainer.setVisibility(View.GONE);
		}
	}

	private void showSchemas(final List<AppSellSchema> schemas) {
		// The first charge type is preselected and every other one is unchecked by reference, so
		// exactly one is marked before the list is drawn.
		selectedSchema = schemas.get(0);
		for (AppSellSchema schema : schemas) {
			schema.isCheck = (schema == selectedSchema);
		}
		updateSubmitButton();
		// Each call builds a new layout manager and adapter, so switching tabs replaces the
		// previous package's list outright.
		schemaList.setLayoutManager(new LinearLayoutManager(activity));
		final CommonRecyclerAdapter<AppSellSchema> adapter = new CommonRecyclerAdapter<AppSellSchema>(activity, R.layout.adapter_sell_schema, schemas) {
			@Override
			public void convert(ItemViewHolder holder, AppSellSchema appSellSchema) {
				((ImageView) holder.getView(R.id.iv_select)).setImageResource(appSellSchema.isCheck ? R.mipmap.icon_select : R.mipmap.icon_unselect);
				((TextView) holder.getView(R.id.tv_sell_name)).setText(appSellSchema.desc);
			}
		};
		adapter.setOnItemClickListener(new ItemClickListener<AppSellSchema>() {
			@Override
			public void onItemClick(ViewGroup rv, View item, AppSellSchema data, int position) {
				// Marks only the tapped charge type as checked and redraws, then makes it the
				// selection and relabels the button.
				for (AppSellSchema schema : schemas) {
					schema.isCheck = (schema == data);
					adapter.notifyDataSetChanged();
				}
				selectedSchema = data;
				updateSubmitButton();
			}

			@Override
			public boolean onItemLongClick(ViewGroup rv, View item, AppSellSchema data, int position) {
				return false;
			}
		});
		schemaList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				activity.finish();
				break;
			case R.id.tv_service_agreement:
				ActivityNavigator.openUserServiceAgreement(activity);
				break;
			case R.id.btn_submit:
				// Value "0" leads to the confirm-and-buy path; any other value only shows the
				// online sell message, with no purchase.
				if (selectedSchema != null) {
					if (selectedSchema.value.equals("0")) {
						showConfirmDialog();
					} else {
						NetworkUtils.showMessage(activity, "", getString(R.string.online_sell_msg));
					}
				} else {
					showToast("请选择开通方式");
				}
				break;
			case R.id.tv_recharge:
				ActivityNavigator.openBalanceRecharge(activity, walletBalance);
				break;
		}
	}

	private void bindClicks(View parentView) {
		parentView.findViewById(R.id.iv_back).setOnClickListener(this);
		parentView.findViewById(R.id.tv_service_agreement).setOnClickListener(this);
		parentView.findViewById(R.id.tv_recharge).setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	private void updateSubmitButton() {
		// Mirrors the branch in onClick, so the label always matches what submit will do;
		// selectedSchema must be set before this runs.
		if (selectedSchema.value.equals("0")) {
			submitButton.setText(getResources().getText(R.string.buy_at_once));
		} else {
			submitButton.setText("联系销售立即开通");
		}
	}

	public void showConfirmDialog() {
		ConfirmDialog dialog = new ConfirmDialog(activity,
				new ConfirmDialog.ConfirmListener<Void>() {
					@Override
					public void onCancelClick() {

					}

					@Override
					public void onConfirm(Void... confirmData) {
						submitPurchase();
					}
				}, new Void[0]);
		dialog.setMessage("确定开通按单结算模式？");
		// Shows the dialog only if it is not already visible.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Cancelling the dialog does nothing; only confirming sends the purchase.
	 */
	private void submitPurchase() {
		FeatureBoughtTask featureBoughtTask = new FeatureBoughtTask(activity,
				new TaskListener<ResponseResult<Void>>() {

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
						String msg = activity.getString(R.string.loading_failure);
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								success = true;
								// On success, feature state is refreshed and the
								// app_sell_versions_upgrade_success event is posted for
								// subscribers. A success toast follows, and the recharge prompt
								// opens.
								refreshFeatureState();
								EventMessage eventMessage = new EventMessage();
								eventMessage.setAction("app_sell_versions_upgrade_success");
								EventBus.getDefault().post(eventMessage);
								showToast("开通成功");
								showRechargeDialog();
							}
						}
						if (!success) {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});

		FeatureBoughtRequest request = new FeatureBoughtRequest();
		// signType is always 1; featurePackage is left unset if no package tab was ever shown.
		request.signType = 1;
		if (featurePackage != null) {
			request.featurePackage = featurePackage;
		}
		featureBoughtTask.setRequest(request);
		featureBoughtTask.execute();
	}

	private void refreshFeatureState() {
		BaseApiTask.queryAllFeatureUsingState(activity);
	}

	private void showRechargeDialog() {
		rechargeDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
			@Override
			public void onCancelClick() {
				rechargeDialog.dismiss();
				activity.finish();
			}

			@Override
			public void onConfirmClick() {
				ActivityNavigator.openBalanceRecharge(activity, walletBalance);
				rechargeDialog.dismiss();
				activity.finish();
			}
		});
		// Back and outside touches cannot dismiss the prompt, so the user must choose. Both
		// answers dismiss it and finish the activity, and "yes" first opens recharge with the
		// balance loaded earlier.
		rechargeDialog.setFinishOnBack(false);
		rechargeDialog.setCancelVisible(true);
		rechargeDialog.setTitleText("提示");
		rechargeDialog.setMessage("是否立即充值门店账户余额？");
		rechargeDialog.setCancelText("否");
		rechargeDialog.setConfirmText("是");
		rechargeDialog.setCancelable(false);
		rechargeDialog.show();
	}
}
