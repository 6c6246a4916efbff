/*
 * Shows a side panel where the user picks one entry from a list of BaseState items that the caller
 * supplies. The caller passes the list, an optional preselected entry and a title through the
 * intent. Rows are matched to the selection by their desc text, not by object identity. Tapping a
 * row selects it, and the clear button resets the selection without closing. Confirm returns the
 * current selection, which may be null.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BaseState;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import app.util3.ListUtils;
import app.util3.CharSequenceUtils;

/**
 * 通用-选择列表项
 */
public class CommonSelectStateListAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    private Activity activity;
    private ListView listView;
    private Button clearButton;
    private Button confirmButton;
    private ArrayList<BaseState> states;
    private ViewHolderAdapter adapter;
    /**
     * Compared to rows by desc, so a preselected object matches a row with equal text even if it
     * is a different instance.
     */
    private BaseState selectedState;

    private void findViews() {
        listView = (ListView) findViewById(R.id.listView_list);
        clearButton = (Button) findViewById(R.id.cancel_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }

    private void setupAdapter(final List<BaseState> list) {
        adapter = new ViewHolderAdapter<BaseState>(activity, list, R.layout
                .act_common_select_state_list_item) {
            @Override
            public void convert(ViewHolder viewHolder, final BaseState item, int position) {
                LinearLayout layout = (LinearLayout) viewHolder.findView(R.id.layout_item);
                TextView textView = (TextView) viewHolder.findView(R.id.desc);
                ImageView imageView = (ImageView) viewHolder.findView(R.id.iv_check);

                textView.setText(item.desc);
                // Two rows with the same desc would both show the check mark.
                if (selectedState != null && CharSequenceUtils.isContentEqual(item.desc, selectedState.desc)) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No toggle here: tapping the selected row keeps it selected, and only the
                        // clear button resets it.
                        selectedState = item;
                        notifyDataSetChanged();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void readIntentData() {
        states = (ArrayList<BaseState>) activity.getIntent().getSerializableExtra("param_list_state");
        selectedState = (BaseState) activity.getIntent().getSerializableExtra("param_selected_state");
        String title = activity.getIntent().getStringExtra("param_title");

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        // When ListUtils reports no items, the panel shows an error toast and closes, and no
        // adapter is created.
        if (ListUtils.isEmpty(states)) {
            showToast("出错了...");
            finish();
        } else {
            setupAdapter(states);
        }
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.act_common_select_state_list);
        super.onCreate(savedInstanceState);
        activity = this;

        findViews();
        bindListeners();
        readIntentData();
    }

    @Override
    public float getWidthRatio() {
        return 0.8f;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_button:
                Intent intent = new Intent();
                // May be null if nothing was chosen or clear was pressed, so the caller can
                // receive RESULT_OK with no state.
                intent.putExtra("param_selected_state", selectedState);
                activity.setResult(RESULT_OK, intent);
                activity.finish();
                break;
            case R.id.cancel_button:
                // Clears the selection but keeps the panel open; the title's list stays unchanged.
                selectedState = null;
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
