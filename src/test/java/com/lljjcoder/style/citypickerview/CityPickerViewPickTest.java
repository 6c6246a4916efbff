/*
 * Opens the city picker dialog with a preset province and city, turns its wheels the way a user
 * would, and confirms. The wheels and buttons are found by child position. show configures the
 * picker, registers a listener that logs the picked names into picked, and returns the last dialog
 * Robolectric saw. content, button and turn then dig into that dialog's view tree, which is taken
 * to be a title bar at child 0 and a row of NumberPicker wheels at child 1.
 */
package com.lljjcoder.style.citypickerview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The city picker starts at the preset province and city, follows the wheels, and hands back what was picked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityPickerViewPickTest {
    /**
     * One entry per confirm: the province, city and district names joined by spaces, with null for
     * a missing city or district.
     */
    private final List<String> picked = new ArrayList<>();

    @Test
    public void handsBackTheProvinceCityAndDistrictPicked() {
        Dialog dialog = show(CityConfig.WheelType.PRO_CITY_DIS);
        // Child 1 of the dialog content holds the wheels, in province, city, district order.
        ViewGroup wheels = (ViewGroup) content(dialog).getChildAt(1);
        NumberPicker province = (NumberPicker) wheels.getChildAt(0);
        NumberPicker city = (NumberPicker) wheels.getChildAt(1);
        NumberPicker district = (NumberPicker) wheels.getChildAt(2);
        assertEquals("广东省", province.getDisplayedValues()[province.getValue()]);
        assertEquals("广州市", city.getDisplayedValues()[city.getValue()]);

        turn(province, "浙江省");
        // The city wheel now holds the new province's cities, so turning the province cascades
        // down the wheels.
        assertArrayEquals(new String[]{"杭州市", "宁波市"}, city.getDisplayedValues());
        turn(city, "宁波市");
        assertArrayEquals(new String[]{"海曙区", "鄞州区"}, district.getDisplayedValues());
        turn(district, "鄞州区");
        button(dialog, "确定").performClick();

        assertEquals("[浙江省 宁波市 鄞州区]", picked.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theAppsProvinceAndCityWheelsHandBackNoDistrict() {
        Dialog dialog = show(CityConfig.WheelType.PRO_CITY);
        ViewGroup wheels = (ViewGroup) content(dialog).getChildAt(1);
        // The PRO_CITY type has no district wheel, and the confirm hands back null for the
        // district.
        assertEquals(2, wheels.getChildCount());
        // Only the city is turned, so the province stays at the preset one.
        turn((NumberPicker) wheels.getChildAt(1), "深圳市");
        button(dialog, "确定").performClick();
        assertEquals("[广东省 深圳市 null]", picked.toString());
    }

    private Dialog show(CityConfig.WheelType type) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CityPickerView picker = new CityPickerView();
        picker.init(activity);
        picker.setConfig(new CityConfig.Builder().title("选择城市").setCityWheelType(type)
                .province("广东省").city("广州市").build());
        picker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                picked.add(province.getName() + " " + (city == null ? null : city.getName())
                        + " " + (district == null ? null : district.getName()));
            }
        });
        picker.showCityPicker();
        // The picker creates its dialog itself, so the test fetches it from Robolectric's record
        // of the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static ViewGroup content(Dialog dialog) {
        // The first child of the dialog's content frame is the picker's root layout.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Finds a button in the top bar by its text and fails the test if none matches. Every bar
     * child is cast to TextView, so any other kind of child there would throw ClassCastException.
     */
    private static View button(Dialog dialog, String text) {
        ViewGroup bar = (ViewGroup) content(dialog).getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (text.contentEquals(((TextView) bar.getChildAt(i)).getText())) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text);
    }

    /** What a user's turn of a wheel does: a new value, then the wheel's listener if it has one. */
    private static void turn(NumberPicker wheel, String value) {
        int old = wheel.getValue();
        // The wheel's value is an index into its displayed values, so the name is turned into that
        // index.
        int index = java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf(value);
        wheel.setValue(index);
        // NumberPicker.setValue does not call the change listener, so the listener held by the
        // shadow is called by hand with the old and new index.
        NumberPicker.OnValueChangeListener listener = shadowOf(wheel).getOnValueChangeListener();
        if (listener != null) {
            listener.onValueChange(wheel, old, index);
        }
    }
}
