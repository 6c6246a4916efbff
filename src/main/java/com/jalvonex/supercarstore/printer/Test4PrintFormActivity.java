/*
 * Shows one of three fixed sample service-order records in a form, lets the user step through them
 * with a next button, and sends the values on screen to PrinterManager as a plain text receipt.
 * The record list and the current position are static, so every instance of this screen shares
 * them, and they keep their place for as long as the class stays loaded. initView binds the views
 * and the click listener first and only then fills the form. Printing reads the text back from
 * those views rather than from the record object.
 */
package com.jalvonex.supercarstore.printer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.TitleActivity;

import bill.ServiceFormRecord;
import app.inject.ViewInjector;
import app.util3.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印测试Activity
 */
public class Test4PrintFormActivity extends TitleActivity {

    private static final ServiceFormRecord recordOne = new ServiceFormRecord("示例车行一","2324123","客户甲","粤A10001","13800000001","奥迪","2015/9/19-10:00","2015/9/19-14:00","洗车美容","45","接待甲","示例区示例路1号","13800000011","联系人甲");
    private static final ServiceFormRecord recordTwo = new ServiceFormRecord("示例车行二","0006126","客户乙","粤A10002","13800000002","林宝坚尼","2015/10/19-10:00","2015/10/19-14:00","洗车","80","接待乙","示例区示例路2号","13800000012","联系人甲");
    private static final ServiceFormRecord recordThree = new ServiceFormRecord("示例车行三","2342323","客户丙","粤A10003","13800000003","奔驰","2015/9/29-10:00","2015/9/29-14:00","洗车美容","445","接待丙","示例区示例路3号","13800000013","联系人乙");

    private TextView shopNameView;
    private TextView orderNoView;
    private TextView carOwnerView;
    private TextView plateView;
    private TextView phoneView;   // 电话控件
    private TextView brandView;   // 品牌控件
    private TextView arriveTimeView;
    private TextView bookTimeView;
    private TextView itemView;
    private TextView totalView;
    private TextView receptionView;
    private TextView addressView;
    private TextView contactPhoneView;
    private TextView contactView;
    private Button nextButton;  // 下一条按钮
    private Button printButton; // 打印按钮

    /**
     * The static block below fills this once, in the order recordOne, recordTwo, recordThree, and
     * showNextRecord cycles through them in that order.
     */
    private static final List<ServiceFormRecord> records = new ArrayList<>();

    /**
     * 当前指向的车辆信息记录索引
     */
    private static int recordIndex;

    static {
        records.add(recordOne);
        records.add(recordTwo);
        records.add(recordThree);

        // Counts how many records have been shown rather than holding a bounded index;
        // showNextRecord takes it modulo the list size.
        recordIndex = 0;
    }

    /**
     * 显示下一条车辆信息记录
     */
    private void showNextRecord () {
        // Post-increment reads the old count and then advances it: with three records the counts
        // 0, 1, 2, 3, 4 pick recordOne, recordTwo, recordThree, recordOne, recordTwo. Because the
        // count is static, reopening the screen continues from the next record instead of starting
        // again at recordOne.
        ServiceFormRecord record = records.get((recordIndex++) % records.size());
        // All fourteen text views are overwritten, so nothing from the previously shown record
        // stays on screen.
        shopNameView.setText(record.getShopName());
        orderNoView.setText(record.getOrderNo());
        carOwnerView.setText(record.getCarOwner());
        plateView.setText(record.getPlate());
        phoneView.setText(record.getPhone());
        brandView.setText(record.getBrand());
        arriveTimeView.setText(record.getArriveTime());
        bookTimeView.setText(record.getBookTime());
        itemView.setText(record.getItem());
        totalView.setText(record.getTotal());
        receptionView.setText(record.getReception());
        addressView.setText(record.getAddress());
        contactPhoneView.setText(record.getContactPhone());
        contactView.setText(record.getContact());
    }

    /**
     * 打印当前车辆信息
     */
    private void printReceipt () {
        // Builds the receipt from what the text views currently show, so it matches the record on
        // screen. The shop name view is left out, and each other field becomes one labelled line
        // ending in a newline.
        StringBuffer printBuffer = new StringBuffer();
        String orderNoStr = "订单号:" + orderNoView.getText().toString() + "\n";
        String carOwnerStr = "车主:" + carOwnerView.getText().toString() + "\n";
        String plateStr = "车牌号:" + plateView.getText().toString() + "\n";
        String phoneStr = "客户电话:" + phoneView.getText().toString() + "\n";
        String brandStr = "汽车品牌:" + brandView.getText().toString() + "\n";
        String arriveTimeStr = "到店时间:" + arriveTimeView.getText().toString() + "\n";
        String bookTimeStr = "预交车时:" + bookTimeView.getText().toString() + "\n";
        String itemStr = "项目名称:" + itemView.getText().toString() + "\n";
        String totalStr = "合计费用:" + totalView.getText().toString() + "\n";
        String receptionStr = "业务接待:" + receptionView.getText().toString() + "\n";
        String addressStr = "本店地址:" + addressView.getText().toString() + "\n";
        String contactPhoneStr = "联系电话:" + contactPhoneView.getText().toString() + "\n";
        String contactStr = "联系人:" + contactView.getText().toString() + "\n";
        // Four blank lines follow the contact line, so the receipt ends with empty space below the
        // last field.
        String footerStr = "\n" + "\n" + "\n" + "\n";

        printBuffer.append(orderNoStr);
        printBuffer.append(carOwnerStr);
        printBuffer.append(plateStr);
        printBuffer.append(phoneStr);
        printBuffer.append(brandStr);
        printBuffer.append(arriveTimeStr);
        printBuffer.append(bookTimeStr);
        printBuffer.append(itemStr);
        printBuffer.append(totalStr);
        printBuffer.append(receptionStr);
        printBuffer.append(addressStr);
        printBuffer.append(contactPhoneStr);
        printBuffer.append(contactStr);
        printBuffer.append(footerStr);

        // The text is handed to PrinterManager, and the outcome comes back only through this
        // callback. On success it shows a long toast saying all printing is done; on failure it
        // shows the error text it was given.
        PrinterManager.print(this, printBuffer.toString(), new PrinterManager.PrintCallback() {
            @Override
            public void onFinish() {
                Logger.info("打印界面 ", "onFinish");
                Toast.makeText(Test4PrintFormActivity.this, "全部打印完成", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String errorText) {
                Toast.makeText(Test4PrintFormActivity.this, errorText, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 设置按钮可用性
     */
    private void setButtonsEnabled(boolean isEnabled) {
        // Background and clickability change together, so a button never looks enabled while
        // ignoring taps, or the reverse; in this class it is only called with true.
        if (isEnabled) {
            nextButton.setBackgroundResource(R.drawable.btn_bg_enable);
            printButton.setBackgroundResource(R.drawable.btn_bg_enable);
            nextButton.setClickable(true);
            printButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.btn_bg_disable);
            printButton.setBackgroundResource(R.drawable.btn_bg_disable);
            nextButton.setClickable(false);
            printButton.setClickable(false);
        }
    }

    @Override
	public void onStart() {
		super.onStart();
	}

    /**
     * Called from onCreate after super.onCreate. The view fields are assigned nowhere else in this
     * class, so the injector call has to run before showNextRecord reads them.
     */
    protected void initView() {
        // 设置标题
        setTitle("打印汽车服务单据");

        // 初始化控件名称
        ViewInjector.injectWithListener(Test4PrintFormActivity.class, this, this, false, new ButtonClickListener());

        // 起始第一条记录
        showNextRecord();

        // 设置按钮可用状态
        setButtonsEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化界面
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Left empty, so results from activities started from here are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.test_4_print_form;
    }

    /**
     * 按钮的点击动作监听
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ids other than the three handled here fall through the switch and do nothing. The
            // close-connection case calls PrinterManager.disconnectAll and leaves the form as it
            // is.
            switch (v.getId()) {
                case R.id.closeConnectButton: {
                    Logger.info("界面", "closeConnectButton被按下");
                    PrinterManager.disconnectAll();
                }
                break;
                case R.id.nextButton: {
                    onNextClick(Test4PrintFormActivity.this);
                }
                break;
                case R.id.printButton: {
                    onPrintClick(Test4PrintFormActivity.this);
                }
                break;
            }
        }
    }

    /**
     * 下一条记录按钮的点击响应
     */
    static void onNextClick (Test4PrintFormActivity context) {
        // Each click advances the shared static count by one, so both the next display and any
        // later instance of this screen move on by one record.
        context.showNextRecord();
    }

    /**
     * 打印当前记录按钮的点击响应
     */
    static void onPrintClick (Test4PrintFormActivity context) {
        context.printReceipt();
    }

}
