/*
 * A PopupDialog that lets the user pick at most one State from a list, with cancel and confirm
 * buttons. selectedIndex holds the chosen position, or -1 for none, and is shared by the row click
 * handlers, the row binder and the confirm button. The constructor picks an optional default by
 * value, finds and wires the buttons, then binds the list. Confirm reports the chosen state or
 * null, while cancel closes the dialog without reporting anything.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import popup.PopupDialog;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.State;

import java.util.ArrayList;

public class StateListDialog<T extends State> extends PopupDialog {

    private ArrayList<T> states;
    private OnStateSelectListener<T> listener;
    private ViewHolderAdapter<T> adapter;
    private ListView listView;
    private int selectedIndex = -1;

    private TextView cancelButton;
    private TextView confirmButton;
    private Activity activity;

    public StateListDialog(Activity activity, ArrayList<T> states, OnStateSelectListener<T> listener) {
        // Starts with nothing selected.
        this(activity, states, listener, null);
    }

    public StateListDialog(Activity activity, ArrayList<T> states, OnStateSelectListener<T> listener, State defaultSelectState) {
        super(activity, R.layout.dialog_listview);

        this.activity = activity;
        this.states = states;
        this.listener = listener;

        setSelectedState(defaultSelectState);
        initViews();
        initListeners();
        initList();
    }

    private void initViews() {
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
    }

    /**
     * Matches by getValue equality rather than identity, so the default may be a different State
     * object. The first match wins, and each listed state's value must be non-null. If nothing
     * matches, the index stays -1.
     */
    private void setSelectedState(State defaultState) {
        selectedIndex = -1;
        if (defaultState == null || states == null) {
            return;
        }

        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).getValue().equals(defaultState.getValue())) {
                selectedIndex = i;
                break;
            }
        }
    }

    private void initListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                StateListDialog.this.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Confirm does not dismiss the dialog; the listener must close it if needed.
                if (listener == null) {
                    return;
                }
                if (selectedIndex == -1) {
                    listener.onStateSelected(null);
                } else {
                    listener.onStateSelected(states.get(selectedIndex));
                }

            }
        });
    }

    public void initList() {
        // the layout's other list (the car and client dialogs' weighted one) stays out, so this
        // one is measured in the room left and scrolls on a short screen
        findViewById(R.id.listView).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.lv_content);
        // Each row reads selectedIndex when it is bound, so changing the index and notifying the
        // adapter is enough to move the check mark.
        adapter = new ViewHolderAdapter<T>(activity, states, R.layout.list_item_state_select) {
            @Override
            public void convert(ViewHolder holder, final T data, final int position) {
                RelativeLayout layout = (RelativeLayout) holder.findView(R.id.rl_root);
                TextView textView = (TextView) holder.findView(R.id.tv_name);
                ImageView imageView = (ImageView) holder.findView(R.id.iv);
                textView.setText(data.getDesc());
                if (selectedIndex == position) {
                    imageView.setImageResource(R.drawable.select_on);
                } else {
                    imageView.setImageResource(R.drawable.select_off);
                }

                // tapping the selected row clears the selection
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If row 2 is selected, tapping it sets the index to -1; tapping row 4
                        // after that sets it to 4, and the rebind redraws the other rows with the
                        // unselected icon.
                        if (selectedIndex == position) {
                            selectedIndex = -1;
                        } else {
                            selectedIndex = position;
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        };
        listView.setAdapter(adapter);
    }

    public void setTitle(String title) {
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(title);
    }

    public interface OnStateSelectListener<T extends State> {
        void onStateSelected(T state);
    }
}
