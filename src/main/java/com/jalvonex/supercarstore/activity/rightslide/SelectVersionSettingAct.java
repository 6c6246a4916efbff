/*
 * Lets the user pick one of three fixed options (Wi-Fi only, Wi-Fi and mobile network, never) and
 * publishes the choice. onCreate wires the views, then readIntentExtras takes the current setting
 * from the "selectType" extra and calls initData, which builds the options and binds them.
 * selectCurrentItem then marks the row whose versionSettingType matches. A row click only moves
 * selectedPosition; on confirm, the item at that position becomes the setting, is saved through
 * LocalStore and is posted on EventBus as a "version_setting" message before the screen closes.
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
import com.jalvonex.supercarstore.model.VersionSetting;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;

public class SelectVersionSettingAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = SelectVersionSettingAct.class.getSimpleName();
    private Activity activity;
    private ListView listView;
    private Button confirmButton;

    private ViewHolderAdapter<VersionSetting> adapter;

    /**
     * Index of the marked row, -1 until the incoming setting is matched or a row is clicked.
     */
    private int selectedPosition = -1;

    /**
     * Holds the caller's setting until confirm, where it is replaced by the item at
     * selectedPosition.
     */
    private VersionSetting selectedSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_version_setting);
        super.onCreate(savedInstanceState);
        activity = this;

        findViews();
        bindListeners();
        // Runs after findViews because initData binds the list immediately and needs listView.
        readIntentExtras();
    }

    private void findViews(){

        listView = (ListView) findViewById(R.id.lv_content);
        confirmButton = (Button)findViewById(R.id.btn_confirm);
    }

    private void bindList(List<VersionSetting> resultObject) {
        bindAdapter(resultObject);
    }

    private void bindAdapter(final List<VersionSetting> resultObject) {
        adapter = new ViewHolderAdapter<VersionSetting>(activity, resultObject, R.layout.l_version_setting_item) {
            @Override
            public void convert(final ViewHolder holder, final VersionSetting item, final int position) {
                LinearLayout layout = (LinearLayout) holder.findView(com.netease.nim.uikit.R.id.ll_root);
                TextView textView = (TextView) holder.findView(R.id.tv_name);
                ImageView imageView = (ImageView) holder.findView(R.id.iv_version_setting_item_select);
                // The check image uses GONE, so unselected rows reserve no space for it.
                if (selectedPosition == position) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the position changes here; selectedSetting is not updated until
                        // confirm.
                        selectedPosition = position;

                        adapter.notifyDataSetChanged();
                    }
                });
                textView.setText(item.name);
            }
        };
        listView.setAdapter(adapter);
        selectCurrentItem();
    }

    private void readIntentExtras() {
        selectedSetting = (VersionSetting) activity.getIntent().getSerializableExtra("selectType");
        // initData must follow the extra read, since binding the list calls selectCurrentItem,
        // which reads selectedSetting.
        initData();
    }

    private void selectCurrentItem(){
        if(selectedSetting == null){
            return;
        }
        if(adapter != null) {
            for(int index=0;index<adapter.getCount();index++){
                VersionSetting item =adapter.getItem(index);
                // Matching is by type key rather than by object identity, so a setting restored
                // from the extra still finds its row: passing one with "never" gives
                // selectedPosition 2.
                if(selectedSetting.versionSettingType.equals(item.versionSettingType)){
                    selectedPosition = index;
                    break;
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);

    }

    @Override
    public float getWidthRatio() {
        return 0.7f;
    }

    /**
     * Builds the options in display order, so positions 0, 1 and 2 map to wifi_download,
     * all_network_download and never.
     */
    public void initData() {
        List<VersionSetting> data = new ArrayList<>();
        VersionSetting setting1 = new VersionSetting();
        setting1.versionSettingType = "wifi_download";
        setting1.name = "仅Wi-Fi";

        VersionSetting setting2 = new VersionSetting();
        setting2.versionSettingType = "all_network_download";
        setting2.name = "Wi-Fi以及移动网络";

        VersionSetting setting3 = new VersionSetting();
        setting3.versionSettingType = "never";
        setting3.name = "从不";

        data.add(setting1);
        data.add(setting2);
        data.add(setting3);
        bindList(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Confirm is refused only when there is neither a clicked row nor an incoming
                // setting.
                if (selectedPosition == -1 && selectedSetting == null) {
                    ToastUtils.showSampleToast(activity, "请选择");
                    break;
                }
                if (adapter != null) {
                    // The chosen item is both saved locally and broadcast, so other screens learn
                    // of the change through the bus rather than through an activity result.
                    selectedSetting = adapter.getItem(selectedPosition);
                    LocalStore.setVersionSetting(selectedSetting);
                    EventMessage message = new EventMessage();
                    message.setAction("version_setting");
                    message.putObject("selectType", selectedSetting);
                    EventBus.getDefault().post(message);
                    activity.finish();
                }
                break;
        }
    }
}
