/*
 * Shows a list of states as a popup under an anchor view, pre-marks the entry that matches the
 * current state, and reports the tapped entry to a listener. All working data sits in static
 * fields: show sets them, and updateSelection and the adapter read them, so only one popup's data
 * is held at a time. show must run before the other methods, since they read the list and adapter
 * it sets. The dismiss listener clears the fields when its own popup closes.
 */
package app.scan;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.verify.SafePopupWindow;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.State;

import java.util.List;

public class StatePopup {

    /**
     * Static fields hold the most recent show call's data; a later call replaces them.
     */
    private static Activity activity;

    private static ListView listView;

    private static List<State> states;

    private static ViewHolderAdapter<State> adapter;

    /**
     * Row the adapter draws as selected; it is never reset, so a state value with no mapping keeps
     * the previous popup's index.
     */
    private static int selectedIndex;

    /**
     * Maps the state's value to a row index by direction, since each direction's list orders
     * values differently. Direction 0 maps "0" and "1" to rows 1 and 0. Direction 1 maps "-3",
     * "0", "1", "2" and "-1" to rows 0 to 4, so "2" lands on row 3. Directions 2 to 4 all map "0",
     * "1" and "2" to rows 0, 1 and 2. A null state or adapter returns before any flag changes.
     */
    private static void updateSelection(State state, int direction) {
        if (null == state) {
            return;
        }
        if (null == adapter) {
            return;
        }
        if (0 == direction) {
            if ("0".equals(state.getValue())) {
                selectedIndex = 1;
            } else if ("1".equals(state.getValue())) {
                selectedIndex = 0;
            }
        } else if (1 == direction) {
            if ("-3".equals(state.getValue())) {
                selectedIndex = 0;
            } else if ("0".equals(state.getValue())) {
                selectedIndex = 1;
            } else if ("1".equals(state.getValue())) {
                selectedIndex = 2;
            } else if ("2".equals(state.getValue())) {
                selectedIndex = 3;
            } else if ("-1".equals(state.getValue())) {
                selectedIndex = 4;
            }
        } else if (2 == direction) {
            if ("0".equals(state.getValue())) {
                selectedIndex = 0;
            } else if ("1".equals(state.getValue())) {
                selectedIndex = 1;
            } else if ("2".equals(state.getValue())) {
                selectedIndex = 2;
            }
        } else if (3 == direction) {
            if ("0".equals(state.getValue())) {
                selectedIndex = 0;
            } else if ("1".equals(state.getValue())) {
                selectedIndex = 1;
            } else if ("2".equals(state.getValue())) {
                selectedIndex = 2;
            }
        } else if (4 == direction) {
            if ("0".equals(state.getValue())) {
                selectedIndex = 0;
            } else if ("1".equals(state.getValue())) {
                selectedIndex = 1;
            } else if ("2".equals(state.getValue())) {
                selectedIndex = 2;
            }
        }

        // The selected row's isCheck is set; every other row is cleared. An index past the end of
        // the list checks nothing.
        for (int i = 0; i < states.size(); i++) {
            if (i == selectedIndex) {
                states.get(i).isCheck = true;
            } else {
                states.get(i).isCheck = false;
            }
        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a raw List, which is why the click handler casts each element to State.
     */
    private static List getStates() {
        return states;
    }

    private static Activity getActivity() {
        return activity;
    }

    private static int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * @param view 相对于哪一个控件显示（所有的状态都显示在此控件下）
     */
    public static void show(final Activity activity, View view, State selectedState, int direction, final OnStateSelectListener listener,
                            List<State> states) {
        // Stored statically so the adapter, updateSelection and the dismiss listener see this
        // call's list.
        StatePopup.activity = activity;
        StatePopup.states = states;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.movable_popup_window_status, null);
        View statusBar = contentView.findViewById(R.id.v_status_bar);
        final SafePopupWindow popupWindow;
        // On API 24 and later the window wraps its content and the status-bar spacer is shown;
        // earlier versions fill the height and hide it.
        if (Build.VERSION.SDK_INT >= 24) {
            popupWindow = new SafePopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            statusBar.setVisibility(View.VISIBLE);
        } else {
            popupWindow = new SafePopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            statusBar.setVisibility(View.GONE);
        }
        popupWindow.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // Back closes the popup while it is showing; other keys, and back when it is not showing,
        // are passed on.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (null != popupWindow && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // A touch reaching the content view closes the popup; returning false still lets the event
        // continue.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        listView = (ListView) contentView.findViewById(R.id.lv_status);
        adapter = new ViewHolderAdapter<State>(activity, states, R.layout.movable_items_status) {
            @Override
            public void convert(ViewHolder holder, final State state, final int position) {
                // Colour and check icon follow selectedIndex, not the isCheck flags set in
                // updateSelection and on tap.
                final LinearLayout status = (LinearLayout) holder.findView(R.id.ll_status);
                final TextView statusTxt = (TextView) holder.findView(R.id.tv_status);
                final ImageView check = (ImageView) holder.findView(R.id.iv_status_check);
                statusTxt.setText(state.getDesc());
                status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the tapped row and clears the others. The listener gets the tapped state
                        // whether or not its row ended up checked, and then the popup closes.
                        for (int i = 0; i < getStates().size(); i++) {
                            if (i == position) {
                                if (((State)getStates().get(i)).isCheck) {
                                    ((State)getStates().get(i)).isCheck = false;
                                } else {
                                    ((State)getStates().get(i)).isCheck = true;
                                }
                            } else {
                                ((State) getStates().get(i)).isCheck = false;
                            }
                        }
                        notifyDataSetChanged();
                        listener.onStateSelected(state);
                        popupWindow.dismiss();
                    }
                });

                if (position == getSelectedIndex()) {
                    statusTxt.setTextColor(activity.getResources().getColor(R.color.primary_color));
                    check.setVisibility(View.VISIBLE);
                } else {
                    statusTxt.setTextColor(activity.getResources().getColor(R.color.text_color));
                    check.setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(adapter);
        // Captured so the dismiss listener can tell whether the static fields still belong to this
        // popup.
        final ViewHolderAdapter<State> shownAdapter = adapter;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the statics only if no later show has replaced the adapter; otherwise a
                // stale dismiss would wipe the newer popup's data.
                if (StatePopup.adapter == shownAdapter) {
                    StatePopup.activity = null;
                    StatePopup.listView = null;
                    StatePopup.states = null;
                    StatePopup.adapter = null;
                }
            }
        });
        // Must follow the adapter assignment, because updateSelection returns early while the
        // adapter is null.
        updateSelection(selectedState, direction);
        popupWindow.showAsDropDown(view);
    }

    /**
     * Receives the tapped state once per tap, just before the popup is dismissed.
     */
    public interface OnStateSelectListener {

        void onStateSelected(State state);

    }

}
