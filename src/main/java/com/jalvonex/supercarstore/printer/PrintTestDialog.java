/*
 * Edits one printer's settings and runs a test print before saving. bindPrinter fills the views
 * from a PrinterDevice and must be called before any button is used, because every handler reads
 * item. The test button disables itself and calls BluetoothPrinter.print, and printCallback
 * enables it again and, on success, unlocks the save button. Confirming writes the edited name,
 * enabled flag, copy count and paper type into the same PrinterDevice and hands it to
 * PrinterChoiceListener; closing the dialog stops the printer.
 */
package com.jalvonex.supercarstore.printer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.dialog.BaseCenterDialog;
import com.jalvonex.supercarstore.view.dialog.ListPickerDialog;
import com.jalvonex.supercarstore.view.widget.EvenCheckBox;

import org.android.tools.Toast.ToastUtils;

import app.util3.TextFormatUtils;

public class PrintTestDialog extends BaseCenterDialog {
    private TextView titleView, detailView, countView;
    private EditText nameEdit;
    private EvenCheckBox checkBox;
    private Button testButton, confirmButton, confirmPrintButton, paperButton, decreaseButton, increaseButton;
    private PrinterChoiceListener listener;
    private PrinterDevice item;
    private ContentPrinter.PaperWidth type;
    /**
     * Shared with the caller; onDismissed calls its stop().
     */
    private BluetoothPrinter bluetoothPrinter;
    /**
     * Paper-type picker, built on first use and then reused.
     */
    private ListPickerDialog<ContentPrinter.PaperWidth> dialog;

    /**
     * Views are looked up and clicks bound here, so bindPrinter can be called right after
     * construction.
     */
    public PrintTestDialog(Activity context, BluetoothPrinter printer, PrinterChoiceListener listener) {
        super(context);
        this.listener = listener;
        this.bluetoothPrinter = printer;
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_printer_setting;
    }

    @Override
    protected int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.dialog_printer_title);
        detailView = (TextView) findViewById(R.id.dialog_printer_detail);
        nameEdit = (EditText) findViewById(R.id.dialog_printer_name_edit);
        checkBox = (EvenCheckBox) findViewById(R.id.dialog_printer_enabled_checkBox);
        paperButton = (Button) findViewById(R.id.dialog_printer_paper_button);
        testButton = (Button) findViewById(R.id.dialog_printer_test_button);
        confirmButton = (Button) findViewById(R.id.dialog_printer_confirm_button);
        confirmPrintButton = (Button) findViewById(R.id.dialog_printer_confirm_print_button);
        decreaseButton = (Button) findViewById(R.id.dialog_printer_decrease_button);
        increaseButton = (Button) findViewById(R.id.dialog_printer_increase_button);
        countView = (TextView) findViewById(R.id.dialog_printer_count_text);
        bindClicks();
    }

    private void bindClicks() {
        testButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        confirmPrintButton.setOnClickListener(clickListener);
        paperButton.setOnClickListener(clickListener);
        decreaseButton.setOnClickListener(clickListener);
        increaseButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_printer_confirm_button:
                    confirmSave();
                    break;
                case R.id.dialog_printer_confirm_print_button:
                    confirmAndPrint();
                    break;
                case R.id.dialog_printer_paper_button:
                    showPaperTypeDialog();
                    break;
                case R.id.dialog_printer_test_button:
                    setTestButtonState(false);
                    // The button stays disabled until printCallback.onResult runs; the fixed
                    // string is passed as the connection address.
                    bluetoothPrinter.print(item, printCallback, "00001101-0000-1000-8000-00805F9B34FB");
                    break;
                case R.id.dialog_printer_decrease_button:
                    // Clamped at 1, so from "1" the result 0 is shown as 1. parseInt needs
                    // countView to hold a number, and only bindPrinter and these two cases write
                    // it.
                    int number = Integer.parseInt(countView.getText().toString()) - 1;
                    countView.setText("" + (number >= 1 ? number : 1));
                    break;
                case R.id.dialog_printer_increase_button:
                    // Same clamp: "3" becomes 4, and Integer.MAX_VALUE wraps to a negative number
                    // that is shown as 1.
                    int increased = Integer.parseInt(countView.getText().toString()) + 1;
                    countView.setText("" + (increased >= 1 ? increased : 1));
                    break;
            }
        }
    };

    private void showPaperTypeDialog() {
        if (dialog == null) {
            // The choices come from PaperWidth.getAll() once, when the picker is first created.
            dialog = new ListPickerDialog<ContentPrinter.PaperWidth>(getActivity(), "纸张类型",
                    ContentPrinter.PaperWidth.getAll(),
                    new ListPickerDialog.OnItemPickListener<ContentPrinter.PaperWidth>() {

                        @Override
                        public void onDismiss() {
                        }

                        @Override
                        public void onItemPicked(ContentPrinter.PaperWidth item, int index) {
                            // Only the dialog's own state changes here. The chosen type is written
                            // to item when the dialog is confirmed.
                            type = item;
                            paperButton.setText(type.description);
                        }
                    });
        }
        dialog.show();
    }

    /**
     * 设置按钮状态
     *
     * @param state 是否可点击状态
     */
    private void setTestButtonState(boolean state) {
        // Called with false when a test starts, and with true from bindPrinter and from every test
        // result.
        if (state) {
            //属性
            testButton.setClickable(true);
            testButton.setBackgroundResource(R.drawable.shape_rounded_btn_blue);
            testButton.setTextColor(Color.parseColor("#ffffff"));
            //内容
            testButton.setText("打印测试");
        } else {
            //属性
            testButton.setClickable(false);
            testButton.setBackgroundResource(R.drawable.shape_rounded_btn_gray);
            testButton.setTextColor(Color.parseColor("#888C90"));
            //内容
            testButton.setText("测试中......");
        }
    }

    private BluetoothPrinter.PrintTestCallback printCallback = new BluetoothPrinter.PrintTestCallback() {

        @Override
        public void onResult(boolean result, String message) {
            // Runs for both success and failure, so the test can always be retried.
            setTestButtonState(true);
            ToastUtils.showSampleToast(getContext(), message);
            // Only a successful test unlocks the save button that bindPrinter greys out in
            // save-only mode; the fixed string is also stored as the item's name.
            if (result) {
                confirmButton.setClickable(true);
                item.setName("00001101-0000-1000-8000-00805F9B34FB");
                confirmButton.setTextColor(Color.parseColor("#ffffff"));
                confirmButton.setBackgroundResource(R.drawable.shape_rounded_btn_blue);
            }
        }
    };


    /**
     * 提交并打印
     */
    private void confirmAndPrint() {
        // Writes into the bound item itself, and the listener receives that same object.
        item.setEnabled(checkBox.isSelelcted());
        String name = nameEdit.getText().toString();
        // A blank name falls back to the printer's label; the result is stored with setAddress.
        name = TextFormatUtils.isBlankString(name) ? item.getLabel() : name;
        item.setAddress(name);
        item.setCopies(Integer.parseInt(countView.getText().toString()));
        // type holds the picker's last choice, or the bound item's own type if nothing was picked.
        item.setType(type);
        listener.onSaveAndPrint(item);
        dismiss();
    }

    /**
     * 提交数据
     */
    private void confirmSave() {
        // Same as confirmAndPrint, but the listener is told to save only.
        item.setEnabled(checkBox.isSelelcted());
        // Takes the same steps as confirmAndPrint; only the listener call differs.
        String name = nameEdit.getText()
                .toString();
        name = TextFormatUtils.isBlankString(name) ? item
                .getLabel() : name;
        item.setAddress(name);
        item.setCopies(Integer.parseInt(countView.getText().toString()));
        item.setType(type);
        listener.onSave(item);
        dismiss();
    }

    /**
     * 绑定数据
     */
    public void bindPrinter(PrinterDevice printItem, boolean showConfirmAndPrint) {
        // Must run before any click handler, since they all read item.
        this.item = printItem;
        // true shows only confirm-and-print; false shows only save, greyed out and not clickable
        // until a test succeeds.
        if (showConfirmAndPrint) {
            confirmPrintButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmPrintButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);

            confirmButton.setClickable(false);
            confirmButton.setBackgroundResource(R.drawable.shape_rounded_btn_gray);
            confirmButton.setTextColor(Color.parseColor("#888C90"));
        }
        // Reads item.getType().description, so the bound item needs a non-null type.
        paperButton.setText(item.getType().description);
        nameEdit.setText(item.getAddress());
        titleView.setText(item.getLabel());
        detailView.setText(item.getSerial());
        countView.setText("" + item.getCopies());
        checkBox.setSelected(item.isEnabled());
        // Resets type to the item's own value, discarding any earlier pick.
        type = item.getType();
        setTestButtonState(true);
    }

    /**
     * Receives the edited PrinterDevice: onSave from the save button, onSaveAndPrint from the
     * confirm-and-print button.
     */
    public interface PrinterChoiceListener {
        void onSave(PrinterDevice item);

        void onSaveAndPrint(PrinterDevice item);
    }

    @Override
    protected void onDismissed() {
        // Cancels discovery and resets the printer helper whenever the dialog closes, including
        // while a test is running.
        bluetoothPrinter.stop();
    }
}
