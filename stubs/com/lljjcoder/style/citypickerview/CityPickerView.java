// Stand-in for the city picker library's CityPickerView: a dialog with a title bar (cancel, title,
// confirm) and one wheel per level that the config's wheel type shows (province, city, district),
// filled from the plain file cities.tsv (province, city, district a line). That file is found by the
// system property citypicker.data, else as stubs/com/lljjcoder/citywheel/cities.tsv in the working
// directory or one of its parents, else on the class path. The wheels start at the config's preset
// province and city; confirm hands the picked levels to the listener.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class CityPickerView {
    private static Map<String, Map<String, List<String>>> areas;

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        final Map<String, Map<String, List<String>>> all = areas();
        final Dialog dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.parseColor(config.getTitleBackgroundColor()));
        TextView cancel = text("取消", config.getCancelTextColor(), config.getCancelTextSize());
        // The title is always 16 sp here; the library's config has its own title text size
        // setting, which this stub lacks.
        TextView title = text(config.getTitle(), config.getTitleTextColor(), 16);
        TextView confirm = text("确定", config.getConfirmTextColor(), config.getConfirmTextSize());
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        final NumberPicker provinceWheel = new NumberPicker(context);
        final NumberPicker cityWheel = new NumberPicker(context);
        final NumberPicker districtWheel = new NumberPicker(context);
        final CityConfig.WheelType type = config.getWheelType();
        LinearLayout.LayoutParams share = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(provinceWheel, share);
        if (type != CityConfig.WheelType.PRO) {
            wheels.addView(cityWheel, share);
        }
        if (type == CityConfig.WheelType.PRO_CITY_DIS) {
            wheels.addView(districtWheel, share);
        }
        root.addView(wheels);

        final List<String> provinces = new ArrayList<>(all.keySet());
        fill(provinceWheel, provinces, provinces.indexOf(config.getDefaultProvinceName()), config.isProvinceCyclic());
        final Runnable cityChanged = new Runnable() {
            @Override
            public void run() {
                // The district wheel always wraps in this stub; the library lets the config turn
                // that off with a districtCyclic setting.
                fill(districtWheel, all.get(provinces.get(provinceWheel.getValue()))
                        .get(cityWheel.getDisplayedValues()[cityWheel.getValue()]), 0, true);
            }
        };
        final Runnable provinceChanged = new Runnable() {
            @Override
            public void run() {
                List<String> cities = new ArrayList<>(all.get(provinces.get(provinceWheel.getValue())).keySet());
                fill(cityWheel, cities, cities.indexOf(config.getDefaultCityName()), config.isCityCyclic());
                cityChanged.run();
            }
        };
        provinceChanged.run();
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                provinceChanged.run();
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                cityChanged.run();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and the listener is not told, unlike the library,
                // whose listener also has an onCancel callback that cancel calls.
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    // The beans handed over carry only names, while the library's beans also carry
                    // ids.
                    listener.onSelected(new ProvinceBean(provinces.get(provinceWheel.getValue())),
                            type == CityConfig.WheelType.PRO ? null : new CityBean(picked(cityWheel)),
                            type == CityConfig.WheelType.PRO_CITY_DIS ? new DistrictBean(picked(districtWheel)) : null);
                }
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    private TextView text(String text, String color, int sp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.parseColor(color));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private static String picked(NumberPicker wheel) {
        return wheel.getDisplayedValues()[wheel.getValue()];
    }

    /** Shows the values on the wheel, at the index (the first when -1). */
    private static void fill(NumberPicker wheel, List<String> values, int index, boolean cyclic) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.size() - 1);
        wheel.setDisplayedValues(values.toArray(new String[0]));
        wheel.setValue(Math.max(index, 0));
        wheel.setWrapSelectorWheel(cyclic);
    }

    /** province -> city -> districts, in file order. */
    private static synchronized Map<String, Map<String, List<String>>> areas() {
        if (areas == null) {
            Map<String, Map<String, List<String>>> read = new LinkedHashMap<>();
            String[] lines = text().split("\n");
            for (int i = 1; i < lines.length; i++) {
                String[] r = lines[i].trim().split("\t");
                if (r.length < 3) {
                    continue;
                }
                Map<String, List<String>> cities = read.get(r[0]);
                if (cities == null) {
                    cities = new LinkedHashMap<>();
                    read.put(r[0], cities);
                }
                List<String> districts = cities.get(r[1]);
                if (districts == null) {
                    districts = new ArrayList<>();
                    cities.put(r[1], districts);
                }
                districts.add(r[2]);
            }
            areas = read;
        }
        return areas;
    }

    private static String text() {
        try {
            String given = System.getProperty("citypicker.data");
            if (given != null) {
                return new String(Files.readAllBytes(new File(given).toPath()), StandardCharsets.UTF_8);
            }
            for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
                File f = new File(dir, "stubs/com/lljjcoder/citywheel/cities.tsv");
                if (f.isFile()) {
                    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read cities.tsv", e);
        }
        InputStream in = CityConfig.class.getResourceAsStream("cities.tsv");
        if (in == null) {
            throw new IllegalStateException("cities.tsv not found from " + new File("").getAbsolutePath());
        }
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
