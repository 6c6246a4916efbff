/*
 * Hosts the booking settings fragment under a title bar with a save button, and routes results
 * from sub-screens back into that fragment. A result is read only when its result code is
 * RESULT_OK. The request code then picks which Serializable extra is read and which fragment
 * setters receive it. Saving itself is done by the fragment's save method.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.BookingSettingMainFragment;
import com.jalvonex.supercarstore.model.BookingSelectServices;
import com.jalvonex.supercarstore.model.BookingSetting;

public class BookingSettingAct extends TitleWithLeftIconFragAct {
    private static String title = "预约设置";
    private Activity activity;
    private LinearLayout saveLayout;
    private BookingSettingMainFragment settingFragment = new BookingSettingMainFragment();


    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return settingFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancel, is ignored, as are request codes other than 12
        // to 15.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // Code 12 carries a BookingSetting whose bookingCycle goes to the fragment. A
                    // null extra is skipped rather than applied.
                    case 12:
                        BookingSetting bookingSetting = (BookingSetting) data.getSerializableExtra("BookingSetting");
                        if (bookingSetting != null) {
                            settingFragment.setBookingCycle(bookingSetting.bookingCycle);
                        }
                        break;
                    // Code 13 uses the same extra key but reads services and autoClose. The
                    // services list both replaces the stored services and updates the alarm text.
                    case 13:
                        // bookingSetting was declared in case 12 and is reused here, because all
                        // cases of a switch share one scope.
                        bookingSetting = (BookingSetting) data.getSerializableExtra("BookingSetting");
                        if (bookingSetting != null) {
                            settingFragment.setServices(bookingSetting.bookingSettingServices);
                            settingFragment.updateAlarmText(bookingSetting.bookingSettingServices);
                            settingFragment.setAutoClose(bookingSetting.autoClose);
                        }
                        break;
                    // Code 14 reads a different extra, BookingSelectServices, whose selcetItems
                    // are applied as service options.
                    case 14:
                        BookingSelectServices bookingSelectServices = (BookingSelectServices) data.getSerializableExtra("BookingSelectServices");
                        if (bookingSelectServices != null) {
                            settingFragment.applyServiceOptions(bookingSelectServices.selcetItems);
                        }
                        break;
                    // Code 15 passes both the time unit value and the unit from a BookingSetting.
                    case 15:
                        bookingSetting = (BookingSetting) data.getSerializableExtra("BookingSetting");
                        if (bookingSetting != null) {
                            settingFragment.setTimeUnit(bookingSetting.timeUnitValue, bookingSetting.timeUnit);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    private void findViews() {

    }

    private void bindListeners() {

    }

    private void updateTitle() {
        addSaveButton();
    }

    private void addSaveButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        saveLayout = (LinearLayout) inflater.inflate(R.layout.view_text_button, null);
        TextView saveText = ((TextView) saveLayout.findViewById(R.id.view_text));
        saveText.setText("保存");
        // The listener sits on the text view, not on saveLayout, so only taps on the text itself
        // trigger save.
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingFragment.save();
            }
        });
        // The save button takes slot 0.
        setSlotView(saveLayout, 0, true);
    }
}
