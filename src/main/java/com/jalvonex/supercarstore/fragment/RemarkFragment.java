/*
 * Lets the user write a remark into a text field and keeps a grid of six reusable customer remarks
 * that can be inserted into it. Remarks are loaded from the server and placed in slots by their
 * sequence number (1 to 6), and empty slots hold null and show an add icon. Tapping a filled slot
 * appends its text to the input, and tapping an empty one opens a dialog whose text is saved with
 * sequence position + 1. Long-pressing a filled slot asks for confirmation and then deletes it on
 * the server. Save and delete results update gridItems in place and notify the adapter.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Remark;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.InputDialog;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.AddCustomerRemarkTask;
import app.task2.DeleteCustomerRemarkTask;
import app.task2.ListCustomerRemarkTask;
import app.util3.SoftKeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 车主留言
 */
public class RemarkFragment extends BaseProgressFragment implements View.OnClickListener {
    private EditText remarkInput;
    private GridView remarkGrid;
    public static final String TAG = RemarkFragment.class.getSimpleName();

    private Activity activity;
    private InputDialog<Void> inputDialog;
    private ViewHolderAdapter<Remark> gridAdapter;
    /**
     * After fillGridItems it holds six entries, where index i is the remark with sequence i + 1 or
     * null for an empty slot.
     */
    private List<Remark> gridItems = new ArrayList<Remark>();
    /**
     * Last list received from the server; stays empty, or at its previous value, when loading
     * fails.
     */
    private List<Remark> remarks = new ArrayList<Remark>();

    @Override
    protected int getContentView() {
        return R.layout.fragment_remark;
    }

    @Override
    protected void initView(View contentView) {
        activity = getActivity();
        findViews(contentView);//初始化控件
        setListener();// 设置监听
        init();
    }

    private void findViews(View v) {
        remarkInput = (EditText) v.findViewById(R.id.remark_input);
        remarkGrid = (GridView) v.findViewById(R.id.remark_grid);
    }

    private void setListener() {

    }

    /**
     * Prefills the input from the "remarkContent" intent extra and puts the cursor at its end,
     * then starts loading the grid.
     */
    private void init() {
        //初始化备注
        String rc = activity.getIntent().getStringExtra("remarkContent");
        if (!TextUtils.isEmpty(rc)) {
            remarkInput.setText(rc);
            remarkInput.setSelection(rc.length());
        }
        loadRemarks();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        SoftKeyboardUtils.hideKeyboard(remarkInput, activity);
    }

    /**
     * 获取输入框备注
     */
    public String getInputText() {
        return remarkInput.getText().toString();
    }

    /**
     * 将点击的备注内容添加到备注输入框中去
     */
    private void insertText(String remarkContent) {
        String text = remarkInput.getText().toString();
        remarkInput.setText(text + remarkContent);
        text = remarkInput.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            Editable etext = remarkInput.getText();
            remarkInput.setSelection(etext.length());
        }
    }

    /**
     * 保存客户备注
     */
    private void saveRemark(String content, final int sequence) {
        Remark Remark = new Remark();
        Remark.content = content;
        Remark.sequence = sequence + 1;
        AddCustomerRemarkTask task = new AddCustomerRemarkTask(activity, new TaskListener<ResponseResult<Remark>>() {
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... progress) {
            }

            @Override
            public void onPostExecute(ResponseResult<Remark> result) {
                dismissProgressDialog();
                boolean success = true;
                String msg = activity.getString(R.string.network_error);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        updateRemark(result.resultObject);
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRemark(Remark);
        task.execute();
    }

    /**
     * 刷新 当用户保存此备注成功后
     */
    private void updateRemark(Remark remark) {
        if (remark == null) {
            return;
        }
        gridItems.set(remark.sequence - 1, remark);
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The server delete uses customerRemarkId, while the local slot is cleared by grid position.
     */
    private void deleteRemark(final Remark item, final int position) {
        //删除当前备注位置
        DeleteCustomerRemarkTask task = new DeleteCustomerRemarkTask(activity, new TaskListener<ResponseResult<Void>>() {

            public void onPreExecute() {
                showProgressDialog();
            }

            public void onProgressUpdate(String... progress) {
            }

            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean success = true;
                String msg = activity.getString(R.string.network_error);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        clearSlot(position);
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute(item.customerRemarkId);
    }

    /**
     * The listener reads inputDialog, so the field must be assigned before the dialog is shown.
     * Each call builds a new dialog.
     */
    private void showInputDialog(final int position) {
        inputDialog = new InputDialog<Void>(activity, new InputDialog.OnInputListener<Void>() {
            @Override
            public void onConfirm(Void... datas) {
                String inputText = inputDialog.getInputText();
                // Empty input shows a toast and returns, so the dialog stays open for another try.
                if (TextUtils.isEmpty(inputText)) {
                    Toast.makeText(activity, "请输入车主嘱咐", Toast.LENGTH_SHORT).show();
                    return;
                }
                saveRemark(inputText, position);
                SoftKeyboardUtils.hideKeyboard(inputDialog.getInputEdit(), activity);
                inputDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                SoftKeyboardUtils.hideKeyboard(inputDialog.getInputEdit(), activity);
                inputDialog.dismiss();
            }
        }, new Void[0]);
        inputDialog.setTitleText("车主嘱咐");
        inputDialog.setHintText("请输入车主嘱咐");
        inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
        if (!inputDialog.isShowing()) {
            inputDialog.show();
        }
        SoftKeyboardUtils.showKeyboard(inputDialog.getInputEdit(), activity);
    }

    /**
     * Maps remarks to six slots by sequence; sequences 2 and 5 give [null, r2, null, null, r5,
     * null]. An empty list gives six nulls, and a null list leaves the grid with no slots.
     */
    private void fillGridItems() {
        gridItems.clear();
        if (remarks != null && remarks.size() == 0) {
            for (int i = 0; i < 6; i++) {
                gridItems.add(null);
            }
        } else if (remarks != null && remarks.size() > 0) {
            Set<Integer> sequenceSet = new HashSet<Integer>();
            Map<Integer, Remark> remarkMap = new HashMap<Integer, Remark>();
            int sequence = 0;
            for (int i = 0; i < remarks.size(); i++) {
                sequence = remarks.get(i).sequence;
                // Sequences above 6 have no slot and are dropped. If two remarks share a sequence,
                // the later one wins in the map.
                if (sequence <= 6) {
                    sequenceSet.add(sequence);
                    remarkMap.put(sequence, remarks.get(i));
                }
            }
            for (int i = 0; i < 6; i++) {
                if (sequenceSet.contains(i + 1)) {
                    Remark r = remarkMap.get(i + 1);
                    if (r != null) {
                        // Inserting at i appends, because exactly i entries have been added before
                        // this step.
                        gridItems.add(i, r);
                    }
                } else {
                    gridItems.add(i, null);
                }
            }
        }
        bindGridAdapter();
    }

    private void bindGridAdapter() {
        // Rebuilt on every load; position in convert is the grid index used as the slot number by
        // save and delete.
        gridAdapter = new ViewHolderAdapter<Remark>(activity, gridItems, R.layout.item_remark_grid) {

            @Override
            public void convert(ViewHolder holder, final Remark item, final int position) {
                ImageView addIcon = (ImageView) holder.findView(R.id.add_icon);
                TextView remark = (TextView) holder.findView(R.id.tv_remark);
                LinearLayout remarkLayout = (LinearLayout) holder.findView(R.id.remark_layout);
                if (item != null) {
                    addIcon.setVisibility(View.GONE);
                    remark.setVisibility(View.VISIBLE);
                    remark.setText(item.content);
                } else {
                    addIcon.setVisibility(View.VISIBLE);
                    remark.setVisibility(View.GONE);
                }
                remarkLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (item == null) {
                            showInputDialog(position);
                        } else {
                            insertText(item.content);
                        }
                    }
                });
                // Returns true even for empty slots, so a long press never also fires the click.
                remarkLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        if (item != null) {
                            confirmDelete(item, position);
                        }
                        return true;
                    }
                });

            }
        };
        remarkGrid.setAdapter(gridAdapter);
    }

    /**
     * The message shows the remark's text; deletion starts only on confirm.
     */
    private void confirmDelete(final Remark remark, final int position) {
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(activity,
                new ConfirmDialog.ConfirmListener<Void>() {

                    @Override
                    public void onConfirm(Void... datas) {
                        deleteRemark(remark, position);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                }, new Void[0]);
        confirmDialog.setMessage("是否删除" + remark.content + "？");
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Empties only the local slot, leaving remarks unchanged, so the slot turns back into an add
     * button.
     */
    private void clearSlot(int position) {
        gridItems.set(position, null);
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载客户备注
     */
    private void loadRemarks() {
        ListCustomerRemarkTask task = new ListCustomerRemarkTask(activity, new TaskListener<ResponseResult<List<Remark>>>() {

            public void onPreExecute() {
                showProgressDialog();
            }

            public void onProgressUpdate(String... progress) {
            }

            public void onPostExecute(ResponseResult<List<Remark>> result) {
                dismissProgressDialog();
                activity.getString(R.string.network_error);
                if (result != null && result.success) {
                    remarks = result.resultObject;
                }
                fillGridItems();
            }
        });
        task.execute();
    }
}
