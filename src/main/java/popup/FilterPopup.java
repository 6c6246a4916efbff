/*
 * Builds a scrollable panel in code and shows it as a full-width drop-down under the anchor. The
 * panel holds a titled radio list of reminding types, one of client levels, and a confirm label.
 * The popup takes focus and closes on an outside touch, which does not call the listener. Tapping
 * confirm dismisses it and passes the checked State of each list, read back from the button tags,
 * or null where none is checked.
 */
package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvonex.supercarstore.model.State;

import java.util.List;

/**
 * Two-part filter under a filter bar: one reminding type and one client level, each picked from
 * its own list (the current picks come checked). "确定" hands both picks to the listener.
 */
public class FilterPopup {

    public interface FilterSelectListener {
        void onFilterSelected(State type, State level);
    }

    public static void show(Activity activity, View anchor, State selectedType, State selectedLevel,
                            final FilterSelectListener listener, List<State> types, List<State> levels) {
        // 12dp in pixels: at density 2 it is 24px, used on all four sides.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(padding, padding, padding, padding);
        final RadioGroup typeGroup = addSection(activity, content, "提醒类型", types, selectedType);
        final RadioGroup levelGroup = addSection(activity, content, "客户等级", levels, selectedLevel);
        TextView confirm = new TextView(activity);
        confirm.setText("确定");
        confirm.setTextColor(Color.WHITE);
        confirm.setBackgroundColor(Color.rgb(0x2e, 0x8b, 0x57));
        confirm.setPadding(padding, padding, padding, padding);
        confirm.setGravity(android.view.Gravity.CENTER);
        content.addView(confirm);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        // The final true makes the popup focusable, so it takes touches and the back key instead
        // of the screen beneath.
        final PopupWindow popupWindow = new PopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onFilterSelected(checkedState(typeGroup), checkedState(levelGroup));
                }
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    private static RadioGroup addSection(Activity activity, LinearLayout content, String title, List<State> states, State selected) {
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        content.addView(titleView);
        RadioGroup group = new RadioGroup(activity);
        if (states != null) {
            for (State state : states) {
                RadioButton button = new RadioButton(activity);
                // Each button carries its State in its tag, which checkedState reads back on
                // confirm.
                button.setText(state.getDesc());
                button.setTag(state);
                group.addView(button);
                // The current pick is matched by value, not by identity. A null selected or a null
                // value checks nothing, and so does a value that is in neither list.
                if (selected != null && selected.getValue() != null && selected.getValue().equals(state.getValue())) {
                    // check works by id; the button gets one from RadioGroup when it is added
                    // without an id.
                    group.check(button.getId());
                }
            }
        }
        content.addView(group);
        return group;
    }

    private static State checkedState(RadioGroup group) {
        // With nothing checked the id is -1, findViewById finds no view, and the pick is null.
        View checked = group.findViewById(group.getCheckedRadioButtonId());
        return checked == null ? null : (State) checked.getTag();
    }
}
