/*
 * Shows a popup list of states just below the anchor view. The checked row is green and every
 * other row dark grey. The checked row comes from the static lastSelectedId, which each click
 * overwrites and which outlives a single popup; only while that is still -1 is it found by
 * matching the current state's value. A click records the row's position, closes the popup and
 * only then hands the state to the listener.
 */
package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvonex.supercarstore.model.State;

import java.util.List;

/**
 * Drop-down list of states under a filter bar; the picked state goes to the listener. The row
 * picked last stays marked while the screen lives (lastSelectedId, -1 for none), else the row
 * whose value equals the current state.
 */
public class StateFilterDialog {
    public static int lastSelectedId = -1;

    public interface StateSelectListener {
        void onStateSelected(State state);
    }

    public static void showFilter(Activity activity, View anchor, State selectedState, final StateSelectListener listener,
                                  final List<State> states) {
        // Any lastSelectedId of 0 or more wins outright, so selectedState is searched only while
        // it is -1.
        int checked = lastSelectedId;
        if (checked < 0 && selectedState != null) {
            // There is no break, so if several rows share the value the last one is checked. A
            // null value matches nothing and leaves -1, so no row turns green.
            for (int i = 0; i < states.size(); i++) {
                if (selectedState.getValue() != null && selectedState.getValue().equals(states.get(i).getValue())) {
                    checked = i;
                }
            }
        }
        // Copied into a final local because the anonymous adapter below reads it.
        final int checkedRow = checked;
        // 14 dp converted to pixels. For example, density 2 gives 28 px left and right and 14 px
        // top and bottom.
        final int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<State>(activity, android.R.layout.simple_list_item_1, states) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // ArrayAdapter has already filled the row from the item's toString(), so the text
                // is replaced with getDesc().
                row.setText(getItem(position).getDesc());
                row.setPadding(padding, padding / 2, padding, padding / 2);
                // The colour is set on every bind because rows are recycled; without it, a reused
                // view would keep an old row's green.
                row.setTextColor(position == checkedRow ? Color.rgb(0x2e, 0x8b, 0x57) : Color.DKGRAY);
                return row;
            }
        });
        final PopupWindow popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background drawable and outside-touchable setting together let a tap outside the
        // list close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is an index into this call's states list, so a later popup built from a
                // different list marks whatever row sits at the same index.
                lastSelectedId = position;
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onStateSelected(states.get(position));
                }
            }
        });
        popupWindow.showAsDropDown(anchor);
    }
}
