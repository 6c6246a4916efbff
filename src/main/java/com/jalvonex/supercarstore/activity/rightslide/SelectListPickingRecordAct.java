/*
 * Lets the user pick which material picking records of one material to return, and how much of
 * each, then hands the choice back over the event bus. On create it reads the material and any
 * earlier selection from the intent and loads the ACL set. When the material has an id, it fetches
 * the material's records with a background task. The adapter draws every row from two shared
 * structures: the fetched records list, and the selectedRecords map keyed by
 * inventoryInAndOutGoodsId. The tap, plus, minus and dialog handlers change these through
 * updateNum or directly, then refresh the adapter, and the confirm button packs the map into a
 * result, posts it and closes the window.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.MaterialPickingRecord;
import com.jalvonex.supercarstore.model.MaterialPickingRecordResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import permission.LocalStore;

import app.task2.MaterialPickingRecordTask;

import app.util3.DecimalUtils;
import app.util3.DateUtils;

/**
 * 选择领料记录
 */
public class SelectListPickingRecordAct extends BaseRightSlideWindowAct implements OnClickListener {
    public static final String TAG = SelectListPickingRecordAct.class.getSimpleName();
    private Activity activity;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private Button confirmButton;
    private ListView listView;

    private Set<String> permissions;

    private MaterialGood materialGood;
    private ViewHolderAdapter<MaterialPickingRecord> adapter;

    /**
     * Rows shown by the adapter; a successful load replaces the whole list, and the select tap and
     * updateNum write each row's num.
     */
    private List<MaterialPickingRecord> records = new ArrayList<MaterialPickingRecord>();
    /**
     * A key being present here is what makes a row show its quantity controls instead of the
     * select icon; the map may start as the one passed in through the intent.
     */
    private Map<String, MaterialPickingRecord> selectedRecords = new HashMap<String, MaterialPickingRecord>();// 已选领料单列表

    private QuantityInputDialog inputDialog;// 手动输入数字
    /**
     * Lower bound that decreaseNum checks after subtracting one.
     */
    private int minNum = 0;// 退料最小值
    /**
     * Upper bound that increaseNum checks after adding one; the returnable quantity is checked
     * separately.
     */
    private int maxNum = 10000;// 退料最大值

    @Override
    protected void onCreate(Bundle bundle) {
        // The layout is set before super.onCreate and before findViews, so the view lookups find
        // this layout's widgets.
        setContentView(R.layout.activity_select_list_picking_record);
        super.onCreate(bundle);
        activity = this;
        findViews();
        bindListeners();
        // Must run after findViews, because the task callbacks touch the loading, empty and list
        // views.
        loadIntentData();
    }

    /**
     * 获取跳转到当前页面的数据
     */
    private void loadIntentData() {
        materialGood = (MaterialGood) activity.getIntent().getSerializableExtra("MaterialGood");
        MaterialPickingRecordResult recordResult = (MaterialPickingRecordResult) activity.getIntent().getSerializableExtra("MaterialPickingRecordResult");
        // An earlier selection is kept only if it is non-empty; otherwise the field keeps its
        // fresh empty map, so later put and remove calls never see null.
        if (recordResult != null && recordResult.materialPickingRecords != null && recordResult.materialPickingRecords.size() > 0) {
            selectedRecords = recordResult.materialPickingRecords;
        }
        loadPermissions();
        // Without a material no request is made and the list never gets an adapter.
        if (materialGood != null) {
            loadRecords();
        }
    }

    /**
     * 加载权限
     */
    private void loadPermissions() {
        permissions = LocalStore.getAclSet();
    }

    /**
     * 加载数据
     */
    private void loadRecords() {
        // A material with an empty id also sends no request, so adapter stays null.
        if (TextUtils.isEmpty(materialGood.materialGoodsId)) {
            return;
        }
        MaterialPickingRecordTask task = new MaterialPickingRecordTask(activity, new TaskListener<ResponseResult<List<MaterialPickingRecord>>>() {
            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ResponseResult<List<MaterialPickingRecord>> result) {
                loadingLayout.setVisibility(View.GONE);
                // The message starts as a generic failure string and is replaced by the server
                // message whenever a result arrives, so a null result toasts the generic text.
                String str = activity.getString(R.string.get_server_data_fail);
                boolean isSuccess = false;
                if (result != null) {
                    str = result.msg;
                    isSuccess = result.success;
                    if (isSuccess) {
                        // A successful but empty list shows the empty view without a toast; a
                        // failure shows it together with a toast.
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            // The fetched list replaces records before setupAdapter runs, because
                            // the adapter wraps whatever records holds at that moment.
                            records = result.resultObject;
                            setupAdapter();
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!isSuccess) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

        });

        // The whole material object is sent as the request payload.
        task.setRequest(materialGood);
        task.execute();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
    }

    private void setupAdapter() {
        adapter = new ViewHolderAdapter<MaterialPickingRecord>(activity, records, R.layout.select_picking_record_item) {
            @Override
            public void convert(ViewHolder holder, MaterialPickingRecord record, int position) {
                TextView textDateTextView = (TextView) holder.findView(R.id.text_date);
                TextView textCostPriceTextView = (TextView) holder.findView(R.id.text_cost_price);
                TextView textNameTextView = (TextView) holder.findView(R.id.text_name);
                ImageView selectImageView = (ImageView) holder.findView(R.id.select_image);
                LinearLayout numBackground = (LinearLayout) holder.findView(R.id.num_layout);
                TextView numTextView = (TextView) holder.findView(R.id.text_num);
                ImageView minusButton = (ImageView) holder.findView(R.id.minus_button);
                ImageView plusButton = (ImageView) holder.findView(R.id.plus_button);

                if (!TextUtils.isEmpty(record.inAndOutBillDate)) {
                    textDateTextView.setText(DateUtils.formatMonthDotDayFromDate(record.inAndOutBillDate));
                } else {
                    textDateTextView.setText("");
                }
                // The row title is the room name, then "-" and the location name when present,
                // then the returnable quantity in brackets; e.g. room A with location 3 starts
                // "A-3", and a missing room gives "-3".
                StringBuilder stringBuilder = new StringBuilder();
                if (record.storeRoom != null) {
                    String storeRoomName = record.storeRoom.storeRoomName;
                    if (storeRoomName != null) {
                        stringBuilder.append(storeRoomName);
                    }
                }
                if (record.location != null && record.location.locationName != null) {
                    stringBuilder.append("-");
                    stringBuilder.append(record.location.locationName);
                }
                stringBuilder.append(" (" + DecimalUtils.formatFloat(record.returnableNum) + ")");
                textNameTextView.setText(stringBuilder.toString());

                // 查看入材料成本价权限
                if (permissions != null && permissions.contains("169")) {
                    // With the permission, an empty cost price shows ¥0; without it the price is
                    // masked.
                    if (!TextUtils.isEmpty(record.costPrice)) {
                        textCostPriceTextView.setText("¥" + record.costPrice);
                    } else {
                        textCostPriceTextView.setText("¥0");
                    }
                } else {
                    textCostPriceTextView.setText("¥***");
                }

                // Selected rows hide the select icon and show the quantity controls, taking the
                // number from the map entry rather than from the list row.
                if (selectedRecords != null && selectedRecords.containsKey(record.inventoryInAndOutGoodsId)) {
                    selectImageView.setVisibility(View.GONE);
                    numBackground.setVisibility(View.VISIBLE);

                    for (Map.Entry<String, MaterialPickingRecord> entry : selectedRecords.entrySet()) {
                        MaterialPickingRecord selectedRecord = entry.getValue();
                        if (record.inventoryInAndOutGoodsId.equals(selectedRecord.inventoryInAndOutGoodsId)) {
                            numTextView.setText(DecimalUtils.formatFloat(selectedRecord.num));
                        }
                    }
                } else {
                    selectImageView.setVisibility(View.VISIBLE);
                    numBackground.setVisibility(View.GONE);
                    numTextView.setText("1");
                }
                selectImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the icon selects the row with a starting quantity of 1, or the
                        // whole returnable amount when that is below 1; e.g. returnable 0.4 starts
                        // at 0.4.
                        selectedRecords.put(record.inventoryInAndOutGoodsId, record);

                        for (MaterialPickingRecord pickingRecord : records) {
                            if (pickingRecord.inventoryInAndOutGoodsId.equals(record.inventoryInAndOutGoodsId)) {
                                if (record.returnableNum >= 1) {
                                    pickingRecord.num = 1;
                                } else {
                                    pickingRecord.num = record.returnableNum;
                                }
                                break;
                            }
                        }
                        // The redraw switches this row over to its quantity controls.
                        adapter.notifyDataSetChanged();
                    }
                });

                minusButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The steppers read the current number from the row's text, so the text
                        // view is passed along with the id.
                        decreaseNum(numTextView, record.inventoryInAndOutGoodsId);
                    }
                });
                plusButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        increaseNum(numTextView, record.returnableNum, record.inventoryInAndOutGoodsId);
                    }
                });
                numTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showInputDialog(numTextView, record.returnableNum, record.inventoryInAndOutGoodsId);
                    }
                });

            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 更新数量
     *
     * @param num 商品数量
     * @param id  商品id
     */
    private void updateNum(String id, float num) {

        // Zero deselects: the entry is removed, and the redraw brings the select icon back. Any
        // other value updates the selected entry, and ids not in the map only change the list
        // rows.
        if (selectedRecords != null && selectedRecords.containsKey(id)) {
            if (num == 0) {
                selectedRecords.remove(id);
            } else {
                selectedRecords.get(id).num = num;
            }
        }

        // Every list row with this id also gets the new num.
        for (MaterialPickingRecord pickingRecord : records) {
            if (id.equals(pickingRecord.inventoryInAndOutGoodsId)) {
                pickingRecord.num = num;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void decreaseNum(TextView textNumTextView, String id) {
        // The current quantity is parsed from the row text; below 1, e.g. 0.5, the row is
        // deselected at once instead of going negative.
        float num = Float.parseFloat(textNumTextView.getText().toString());
        if (num < 1) {
            updateNum(id, 0);
            return;
        }
        num = num - 1;
        // Otherwise one is subtracted, e.g. 3 becomes 2, and written to both the text and the
        // stored quantity.
        if (num < minNum) {
            Toast.makeText(activity, "不能再减少了", Toast.LENGTH_SHORT).show();
            return;
        }
        textNumTextView.setText(DecimalUtils.formatFloat(num));
        updateNum(id, num);
    }

    private void increaseNum(TextView textNumTextView, float returnableNum, String id) {
        // Adding one must stay within both maxNum and the returnable quantity; e.g. text 2 with
        // returnable 2.5 gives 3, which is refused with a toast, and nothing changes.
        float num = Float.parseFloat(textNumTextView.getText().toString());
        num = num + 1;
        if (num > maxNum) {
            Toast.makeText(activity, "不能再添加了", Toast.LENGTH_SHORT).show();
            return;
        }

        if (num > returnableNum) {
            Toast.makeText(activity, "退料数量不能多于可退数量", Toast.LENGTH_SHORT).show();
            return;
        }
        textNumTextView.setText(DecimalUtils.formatFloat(num));
        updateNum(id, num);
    }

    private void showInputDialog(TextView textNumTextView, float returnableNum, String id) {
        float num = Float.parseFloat(textNumTextView.getText().toString());
        // The dialog opens showing the row's current quantity, and confirm applies the typed
        // value.
        inputDialog = new QuantityInputDialog(activity, new QuantityInputDialog.InventoryNumCallback() {
            @Override
            public void onConfirm(float inputNum) {
                // Too large a value toasts and leaves the dialog open, because dismiss is not
                // called on this path.
                if (inputNum > returnableNum) {
                    Toast.makeText(activity, "退料数量不能多于可退数量", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Zero deselects the row, just as the minus button does below 1.
                if (inputNum == 0) {
                    updateNum(id, 0);
                    inputDialog.dismiss();
                    return;
                }
                textNumTextView.setText(DecimalUtils.formatFloat(inputNum));
                // Only an entry already in the map is updated, and the adapter is refreshed only
                // on that match.
                for (Map.Entry<String, MaterialPickingRecord> entry : selectedRecords.entrySet()) {
                    MaterialPickingRecord selectedRecord = entry.getValue();
                    if (id.equals(selectedRecord.inventoryInAndOutGoodsId)) {
                        selectedRecord.num = inputNum;
                        selectedRecords.put(selectedRecord.inventoryInAndOutGoodsId, selectedRecord);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
                inputDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                inputDialog.dismiss();
            }
        });
        inputDialog.setCount(num);
        inputDialog.show();
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.listView);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_data_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_data_layout);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }

    /**
     * With nothing selected, the result's record map is left unset.
     */
    public MaterialPickingRecordResult buildResult() {
        MaterialPickingRecordResult result = new MaterialPickingRecordResult();
        if (selectedRecords != null && selectedRecords.size() > 0) {
            result.materialPickingRecords = selectedRecords;
        }
        return result;
    }

    @Override
    public float getWidthRatio() {
        return 0.85f;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.confirm_button:
                // The result is posted under action set_select_return_material_action and key
                // MaterialPickingRecordResult, which listeners on the default EventBus must match,
                // and then the window closes.
                EventMessage message = new EventMessage();
                message.setAction("set_select_return_material_action");
                message.putObject("MaterialPickingRecordResult", buildResult());
                EventBus.getDefault().post(message);
                activity.finish();
                break;
            default:
                break;
        }
    }
}
