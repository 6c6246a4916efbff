/*
 * Edits a customer's name and phone, taken from the hosting activity's intent under the "Customer"
 * extra, and returns a new Customer as the activity result. initView caches the activity, binds
 * both fields and only then prefills them, so init depends on bindViews having run first.
 * submitResult builds the result from the trimmed field text, sets RESULT_OK and finishes the
 * activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Customer;

import app.util3.SoftKeyboardUtils;

public class CustomerEditFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = CustomerEditFragment.class.getSimpleName();

    private Activity activity;
    private EditText nameEdit;
    private EditText phoneEdit;

    private void bindViews(View view) {
        nameEdit = (EditText) view.findViewById(R.id.et_name);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone);
    }

    private void init() {
        // With no extra the cast yields null, and both fields keep whatever the layout defines.
        Customer customer = (Customer) activity.getIntent().getSerializableExtra("Customer");
        if (customer != null) {
            if (!TextUtils.isEmpty(customer.customerName)) {
                nameEdit.setText(customer.customerName);
                // Places the cursor after the last character; for example, a four-character name
                // puts it at index 4.
                nameEdit.setSelection(customer.customerName.length());
            }
            if (!TextUtils.isEmpty(customer.customerPhone)) {
                phoneEdit.setText(customer.customerPhone);
            }
        }
    }

    public void hideKeyboard() {
        SoftKeyboardUtils.hideKeyboard(nameEdit, activity);
    }

    private void setListener() {
    }

    public void submitResult() {
        // A fresh Customer is built, so the caller gets only name and phone and no other field of
        // the incoming customer.
        Customer customer = new Customer();
        customer.customerName = nameEdit.getText().toString().trim();
        customer.customerPhone = phoneEdit.getText().toString().trim();

        Intent intent = new Intent();
        intent.putExtra("Customer", customer);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        hideKeyboard();
    }

    @Override
    protected void initView(View view) {
        // The cached activity is used later by init, hideKeyboard and submitResult.
        activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_customer_edit;
    }

    @Override
    public void onClick(View v) {
    }

}
