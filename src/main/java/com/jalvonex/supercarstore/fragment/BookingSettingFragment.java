/*
 * Edits the booking settings that the hosting activity receives in its intent under the key
 * "BookingSetting". It shows one row per booking service, each with an editable alarm number,
 * followed by a single auto-close checkbox row. initView binds the container and then init reads
 * the extra; if the extra is missing, nothing is shown and services stays null. Edits are written
 * straight into the BookingService objects of that same list. saveSettings then puts the list and
 * the autoClose flag into a result intent with RESULT_OK.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BookingService;
import com.jalvonex.supercarstore.model.BookingSetting;
import com.jalvonex.supercarstore.model.State;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

@SuppressLint("UseSparseArrays")
public class BookingSettingFragment extends BaseProgressFragment implements View.OnClickListener {
    private Activity activity;
    private static final String TAG = BookingSettingFragment.class.getSimpleName();
    private LinearLayout serviceContainer;
    /**
     * The list taken from the intent extra. The alarm watchers change its entries in place, and
     * saveSettings returns this same list.
     */
    public ArrayList<BookingService> services;
    /**
     * Loaded from the extra and flipped by each tap on the auto-close row.
     */
    private boolean autoClose;

    @Override
    protected int getContentView() {
        return R.layout.fragment_booking_setting;
    }

    private void setListener() {
    }

    /**
     * position is the index into services that the watcher writes back to. showServices adds rows
     * in list order, so row i edits entry i.
     */
    private void addServiceRow(final int position, BookingService service) {
        View serviceRow = LayoutInflater.from(activity).inflate(R.layout.item_booking_setting_bookservice, null);
        TextView typeText = (TextView) serviceRow.findViewById(R.id.textview_booking_service_type);
        final EditText alarmInput = (EditText) serviceRow.findViewById(R.id.edittext_alarm);
        State bookingServiceTypeOption = service.bookingServiceTypeOption;
        if (bookingServiceTypeOption != null) {
            typeText.setText(bookingServiceTypeOption.desc);
        } else {
            typeText.setText("");
        }
        alarmInput.setText(service.alarmNum);
        // Puts the cursor after the loaded alarm value.
        alarmInput.setSelection(alarmInput.length());
        alarmInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                if (!TextUtils.isEmpty(value)) {
                    // Integer.parseInt throws NumberFormatException for text that is not a whole
                    // number, for example "1.5" or a value above 2147483647.
                    int v = Integer.parseInt(value);
                    if (v == 0) {
                        ToastUtils.showSampleToast(activity, "预警值需大于0");
                        // Clearing the field triggers afterTextChanged again with empty text,
                        // which stores "". For example, typing "0" ends with alarmNum set to "".
                        alarmInput.setText("");
                    } else {
                        services.get(position).alarmNum = value;
                    }
                } else {
                    // An empty field is stored as "" rather than keeping the old value.
                    services.get(position).alarmNum = "";
                }
            }
        });
        serviceContainer.addView(serviceRow);
    }

    private void addAutoCloseRow() {
        View service = LayoutInflater.from(activity).inflate(R.layout.item_booking_setting_auto_close, null);
        LinearLayout autoCloseLayout = (LinearLayout) service.findViewById(R.id.layout_auto_close);
        final ImageView icon = (ImageView) service.findViewById(R.id.imageview_auto_close);
        // The icon starts in the state loaded from the extra. After that, each tap flips autoClose
        // and the icon together.
        icon.setImageResource(this.autoClose ? R.drawable.global_checkbox_sel : R.drawable.global_checkbox_default);
        autoCloseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                autoClose = !autoClose;
                icon.setImageResource(autoClose ? R.drawable.global_checkbox_sel : R.drawable.global_checkbox_default);
            }
        });
        serviceContainer.addView(service);
    }

    private void bindViews(View view) {
        serviceContainer = (LinearLayout) view.findViewById(R.id.layout_booking_service_container);
    }

    public void showServices(List<BookingService> services) {
        // Removing all views also removes the auto-close row, which is why init adds that row only
        // after this call.
        serviceContainer.removeAllViews();
        for (int i = 0; i < services.size(); i++) {
            BookingService s = services.get(i);
            addServiceRow(i, s);
        }
    }

    public void init() {
        BookingSetting bookingSetting = (BookingSetting) activity.getIntent().getSerializableExtra("BookingSetting");
        if (bookingSetting != null) {
            services = bookingSetting.bookingSettingServices;
            showServices(services);
            autoClose = bookingSetting.autoClose;
            addAutoCloseRow();
        }
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    /**
     * Only sets the activity result and does not finish the activity. If init found no extra,
     * services is null in the result.
     */
    public void saveSettings() {
        BookingSetting bookingSetting = new BookingSetting();
        bookingSetting.bookingSettingServices = services;
        bookingSetting.autoClose = this.autoClose;
        Intent data = new Intent();
        data.putExtra("BookingSetting", bookingSetting);
        activity.setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
