/*
 * Offers a fixed two-item choice of cloud goods type in a right-side slide window and reports it
 * over EventBus. onCreate reads the preselected type from the intent before building the list,
 * because showStates uses it to set selectedIndex on the matching row. Taps move selectedIndex and
 * rebind the rows. Confirm posts the State at that index, or null when nothing is marked, and then
 * closes the window.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.State;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择云商品类型（原厂、品牌）
 *
 */

public class SelectCloudGoodsTypeListAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = SelectCloudGoodsTypeListAct.class.getSimpleName();
    private Activity activity;

    private ListView stateListView;
    private ViewHolderAdapter<State> adapter;
    private Button resetButton, confirmButton;

    private State selectedState;
    /**
     * -1 means no row is marked, and confirm then posts null.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_rightslidewindow_selectcloudgoodstypelist);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        bindClickListeners();
        loadArguments();
        loadData();
    }

    private void findViews() {
        stateListView = (ListView) findViewById(R.id.lv_states);
        resetButton = (Button) findViewById(R.id.btn_reset);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * Builds the two options with values 0 and 1 and hands them to showStates.
     */
    private void initData() {
        List<State> list = new ArrayList<>();
        State s0 = new State();
        s0.value = "0";
        s0.desc = "原厂";
        State s1 = new State();
        s1.value = "1";
        s1.desc = "品牌";
        list.add(s0);
        list.add(s1);
        showStates(list);
    }

    private void showStates(List<State> list) {
        adapter = new ViewHolderAdapter<State>(
                activity, list, R.layout.lv_item_selectmanufactorytype_type) {
            @Override
            public void convert(ViewHolder holder, final State item,
                                final int position) {
                LinearLayout root = (LinearLayout) holder
                        .findView(com.netease.nim.uikit.R.id.ll_root);
                TextView nameTextView = (TextView) holder
                        .findView(R.id.txt_name);
                ImageView markImageView = (ImageView) holder
                        .findView(R.id.img_mark);
                holder.findView(com.netease.nim.uikit.R.id.divider);
                nameTextView.setText(item.getDesc());
                // Unmarked rows use GONE, so the mark takes no space in them.
                if (selectedIndex == position) {
                    markImageView.setVisibility(View.VISIBLE);
                } else {
                    markImageView.setVisibility(View.GONE);
                }

                root.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedIndex = position;
                        notifyDataSetChanged();
                    }
                });
            }
        };
        stateListView.setAdapter(adapter);
        // Matches the passed type by value; for example, a passed value of 1 marks the second row,
        // and with no match the index stays -1. The passed State needs a non-null value, since
        // equals is called on it.
        if(selectedState!=null && adapter!=null){
            for (int i = 0; i < adapter.getCount(); i++) {
                State temp = adapter.getItem(i);
                if (selectedState.value.equals(temp.getValue())) {
                    selectedIndex = i;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void loadData() {
        initData();
    }

    private void loadArguments() {
        selectedState = (State) activity.getIntent().getSerializableExtra("cloudGoodsType");
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears only the mark. selectedState keeps the passed value, but confirm reads from
            // the index, so it then posts null.
            case R.id.btn_reset:
                selectedIndex = -1;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_confirm:
                // Both branches post the same action and key, so listeners must handle a null
                // type.
                if (selectedIndex != -1 && adapter != null) {
                    selectedState = adapter.getItem(selectedIndex);
                    EventMessage event = new EventMessage();
                    event.setAction("select_cloud_goods_action");
                    event.putObject("cloudGoodsType", selectedState);
                    EventBus.getDefault().post(event);
                } else {
                    EventMessage event = new EventMessage();
                    event.setAction("select_cloud_goods_action");
                    event.putObject("cloudGoodsType", null);
                    EventBus.getDefault().post(event);
                }
                // The window closes after confirm whether or not a type was marked.
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public float getWidthRatio() {
        return 0.7f;
    }
}
