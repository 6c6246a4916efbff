/*
 * Shows one supplier's details. The host activity's intent supplies a serialized SupplierDetail,
 * whose supplierId is sent to SupplierDetailTask. The task's result fills the header text views
 * and two inflated lists, one of contacts and one of bank accounts. initView runs findViews,
 * setListener and init in that order, so every view field is bound before a load can start.
 * Tapping the main phone number or any contact's phone passes that number to NetworkUtils.dial.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.task2.SupplierDetailTask;
import app.util3.NetworkUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.InventorySupplierDetailAct;
import com.jalvonex.supercarstore.model.BankAccounts;
import com.jalvonex.supercarstore.model.SupplierContact;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.List;

/**
 * Lint flags fragments with non-default constructors. If the system recreates this fragment
 * through the no-argument constructor, callback stays null, and onPostExecute checks for that.
 */
@SuppressLint("ValidFragment")
public class SupplierDetailFragment extends BaseProgressFragment implements
		OnClickListener {
	public static final String TAG = SupplierDetailFragment.class
			.getSimpleName();
	private InventorySupplierDetailAct.SupplierDetailListener callback;
	private Activity activity;
	private LinearLayout loadingLayout, contentLayout;
	private TextView supplierNameTextView;
	private TextView supplierCodeTextView;
	private TextView supplierContactTextView;
	private TextView contactPhone;
	private TextView supplier_fax;
	private TextView supplier_adress;
	private TextView remarkView;
	private LinearLayout supplier_contact;
	private LinearLayout supplier_account_account;
	/**
	 * Holds the intent extra at first and is replaced by the loaded result on success. loadDetail
	 * reads its supplierId, so it must be set before loadDetail runs.
	 */
	public SupplierDetail supplierDetail;

	public SupplierDetailFragment() {
	}

	public SupplierDetailFragment(InventorySupplierDetailAct.SupplierDetailListener callback) {
		this.callback = callback;
	}

	private void findViews(View view) {
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
		supplierNameTextView = (TextView) view
				.findViewById(R.id.supplierNameTextView);
		supplierCodeTextView = (TextView) view
				.findViewById(R.id.supplierCodeTextView);
		supplierContactTextView = (TextView) view
				.findViewById(R.id.supplierContactTextView);
		contactPhone = (TextView) view.findViewById(R.id.contactPhone);
		supplier_fax = (TextView) view.findViewById(R.id.supplier_fax);
		supplier_adress = (TextView) view.findViewById(R.id.supplier_adress);
		remarkView = (TextView) view.findViewById(R.id.remarkView);
		supplier_contact = (LinearLayout) view.findViewById(R.id.supplier_contact);		
		supplier_account_account = (LinearLayout) view.findViewById(R.id.supplier_account_account);
	}

	private void showDetail(SupplierDetail supplierDetailResult) {
		supplierNameTextView.setText(supplierDetailResult.supplierName);
		supplierCodeTextView.setText(supplierDetailResult.supplierCode);
		supplierContactTextView.setText(supplierDetailResult.contactName);
		contactPhone.setText(supplierDetailResult.contactPhone);
		supplier_fax.setText(supplierDetailResult.fax);
		supplier_adress.setText(supplierDetailResult.address);
		remarkView.setText(supplierDetailResult.remark);
		// The contact and account containers are rebuilt only when a list has entries. If a list
		// is null or empty, rows from an earlier load stay on screen.
		if(supplierDetailResult.contacts != null && supplierDetailResult.contacts.size() > 0){
			showContacts(supplierDetailResult.contacts);
		}
		if(supplierDetailResult.accounts != null && supplierDetailResult.accounts.size() > 0){
			showAccounts(supplierDetailResult.accounts);
		}
	}

	/**
	 * Without a "SupplierDetail" extra this returns without loading, so the loading and content
	 * layouts keep the visibility set in the layout file.
	 */
	private void init() {
		supplierDetail = (SupplierDetail) activity.getIntent()
				.getSerializableExtra("SupplierDetail");
		if (supplierDetail == null) {
			return;
		}
		loadDetail();
	}

	private void setListener() {
		contactPhone.setOnClickListener(this);
	}

	private void showAccounts(List<BankAccounts> list) {
		// Clearing first means a repeated load with 2 accounts shows exactly 2 rows, not 2 more
		// added after the old ones.
		supplier_account_account.removeAllViews();
		BankAccounts bankAccounts = null;
		for(int i = 0; i < list.size(); i++){
			bankAccounts = list.get(i);
			View view = LayoutInflater.from(activity).inflate(
					R.layout.supplier_detail_account, null);
			TextView supplier_account_name = (TextView) view
					.findViewById(R.id.supplier_account_name);
			TextView supplier_account_number = (TextView) view
					.findViewById(R.id.supplier_account_number);
			TextView supplier_bank = (TextView) view
					.findViewById(R.id.supplier_bank);
			supplier_account_name.setText(bankAccounts.accountName);
			supplier_account_number.setText(bankAccounts.accountNumber);
			supplier_bank.setText(bankAccounts.depositBank);
			supplier_account_account.addView(view);
		}		
	}

	private void showContacts(List<SupplierContact> list) {
		supplier_contact.removeAllViews();
		for(int i = 0; i < list.size(); i++){
			// Declared final so the anonymous listener below captures this iteration's contact,
			// and each row dials its own phone.
			final SupplierContact supplierContact = list.get(i);
			View view = LayoutInflater.from(activity).inflate(
					R.layout.supplier_detail_contact, null);
			TextView supplier_job = (TextView) view
					.findViewById(R.id.supplier_job);
			TextView supplierContactTextView2 = (TextView) view
					.findViewById(R.id.supplierContactTextView);
			TextView contactPhone2 = (TextView) view
					.findViewById(R.id.contactPhone2);
			supplier_job.setText(supplierContact.job);
			supplierContactTextView2.setText(supplierContact.contactName);
			contactPhone2.setText(supplierContact.phone);
			contactPhone2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NetworkUtils.dial(activity, "", supplierContact.phone);
				}
			});
			supplier_contact.addView(view);
		}
	}

	@Override
	protected void initView(View view) {
		// The cached activity is later used for the intent lookup, row inflation, toasts and
		// dialing.
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	public void loadDetail() {
		// onPreExecute shows the loading layout and hides the content. onPostExecute hides the
		// loading layout again and shows the content only after a successful, non-null result.
		new SupplierDetailTask(activity,
				new TaskListener<ResponseResult<SupplierDetail>>() {

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPreExecute() {
						loadingLayout.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.GONE);
					}

					@Override
					public void onPostExecute(ResponseResult<SupplierDetail> result) {
						loadingLayout.setVisibility(View.GONE);
						// success starts false and msg starts as a generic failure string. A null
						// result keeps both, so the generic text is toasted. Otherwise the
						// server's msg is used. If success is true but resultObject is null, no
						// content is shown and no toast appears.
						boolean success = false;
						String msg = activity.getString(
								R.string.task_load_data_failure_please_check);
						if (result != null) {
							msg = result.msg;
							success = result.success;
							if (success) {
								SupplierDetail supplierDetailResult = result.resultObject;
								if (supplierDetailResult != null) {
									// The result is stored before the callback and showDetail run,
									// so both see the fragment already holding the new detail.
									supplierDetail = supplierDetailResult;
									contentLayout.setVisibility(View.VISIBLE);
									if (callback != null) {
										callback.onSupplierDetailChanged(result.resultObject);
									}
									showDetail(supplierDetailResult);
								}
							}
						}
						if (!success) {
							Toast.makeText(activity, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				}).execute(supplierDetail.supplierId);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_supplier_detail;
	}

	@Override
	public void onClick(View v) {
		String phone = "";
		switch(v.getId()){
		// Only contactPhone is registered with this listener by setListener. The number dialed is
		// whatever text that view shows, taken from the last loaded detail.
		case R.id.contactPhone:
			phone = contactPhone.getText().toString();
			NetworkUtils.dial(activity, "", phone);
			break;
		}		
	}
}
