/*
 * Shows a reception bill's details by hosting a ReceptionBillFragment, and reacts to that
 * fragment's load callback by filling a header with the car plate and state and a slot with a call
 * button for the bill's phones. Activity results and EventBus messages are routed back into the
 * fragment, mostly by asking it to reload with init(). When the launching intent asks for printing
 * and carries a BillDetailResult, initView opens the printer selection center, and printReceipt
 * then fills an IntakeTemplate field by field. The template goes to the device printer obtained in
 * onDeviceReady when the Lakala app is installed, and to PrinterManager.print otherwise.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ReceptionBillFragment;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.Customer;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.LockInfo;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.printer.PrinterManager;
import com.jalvonex.supercarstore.view.dialog.ClientDialog;

import bill.IntakeTemplate;

import app.util3.DateUtils;
import app.util3.LakalaPayHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import permission.LocalStore;

import java.util.ArrayList;

import org.android.tools.Toast.ToastUtils;

public class ReceptionRecordDetailAct2 extends LakalaPrintBaseAct{
    private static String title = "接车单详情";
    private ReceptionBillFragment recordFragment;
    private Activity activity;
    /**
     * Bill passed in the intent; it is the one connectPrinter prints, and the fragment's later
     * loads do not replace it.
     */
    private BillDetailResult billDetail;
    private boolean needPrint = false;// 是否需要打印
    /**
     * Inflated by updateHeader on the first load and reused afterwards, so later loads only change
     * its texts.
     */
    private LinearLayout headerLayout;
    /**
     * Passed to the fragment in getContentFragment. On each load it refreshes the header only when
     * the car has a non-empty plate, using an empty state text if stateOption is null, and it
     * always rebuilds the contact slot.
     */
    private BillDetailCallback callback = new BillDetailCallback() {
        @Override
        public void onBillDetailLoaded(BillDetailResult billDetailResult, LockInfo lockInfo) {
            CarInfo car = billDetailResult.car;
            if (car!=null && !TextUtils.isEmpty(car.carNumber)) {
                State state = billDetailResult.stateOption;
                String stateDesc = "";
                if (state != null)
                    stateDesc = state.desc;
                updateHeader(car.carNumber, stateDesc);
            }
            showContactLayout(billDetailResult);
        }
    };
    /**
     * Stays null until onDeviceReady converts the device service's printer binder; the same
     * instance is shared with the fragment.
     */
    private AidlPrinter printer = null;

    /**
     * Implemented by the callback field and passed to ReceptionBillFragment, so the activity hears
     * each time bill detail arrives.
     */
    public interface BillDetailCallback {
        void onBillDetailLoaded(BillDetailResult billDetailResult, LockInfo lockInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so onEventMainThread receives EventMessage posts
        // only between these two lifecycle calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected Fragment getContentFragment() {
        // The fragment is kept in a field because activity results, events and printer setup all
        // call into it, and those calls assume this method has already run.
        recordFragment = new ReceptionBillFragment(callback);
        return recordFragment;
    }

    @Override
    protected String getActivityTitle() {
        return title;
    }

    @Override
    protected void initView() {
        super.initView();
        // activity is assigned before updateTitle, because the print path started there later
        // passes activity to the Lakala helper and the printer.
        activity = this;
        updateTitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored entirely, so none of the request-code branches
        // below run.
        if (RESULT_OK != resultCode) {
            return;
        }
        // All of these request codes end in a full reload of the bill through the fragment.
        if(requestCode==1027
                ||requestCode== CarCheckRecordEditAct.requestCode ||
                requestCode == PayCheckOutAct2.REQUEST_CODE_CHECKOUT
                || requestCode == CarCheckRecordDeatilAct.requestCode) {
            recordFragment.init();
        }else if (requestCode == UpdateCommitCheckAct.CHECK_REQUEST_CODE){
            // If the intent has no isPush extra, the push flag defaults to true.
            if(data!=null){
                recordFragment.setWechatPush(data.getBooleanExtra("isPush",true));
            }
        }else if(requestCode==1024){
            // The chosen client arrives as a Serializable extra under the key Client; if the
            // intent or the extra is missing, the bill is left unchanged.
            if(data==null){
                return;
            }
            Client client= (Client) data.getSerializableExtra("Client");
            if(client!=null){
                recordFragment.attachClient(client);
            }
        }else if(requestCode== 12){
            // Request 12 only re-checks the edit lock and does not reload the bill.
            recordFragment.checkEditLock();
        }
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (null == event) {
            return;
        }
        String action = event.getAction();
        // Every one of these refresh actions leads to the same full reload, so the order of the
        // checks has no effect.
        if ("reminding_refresh_data".equals(action)
                || "refresh_member_data_action".equals(action)
                || "update_reception_action".equals(action)
                || "refresh_client_info_action".equals(action)
                || DispatchListAct.REFRESH_ACTION.equals(action)
                || "reception_info_detail_action".equals(action)
                || "reception_record_detail_goods_service_list_action".equals(action)
                || "refresh_reception_state".equals(action)) {
            recordFragment.init();
        }else if ("print_check_bill_reception_detail".equals(action)){
            // The print-check action calls loadBillMainBoard(true) instead of doing a full reload.
            recordFragment.loadBillMainBoard(true);
        }
    }

    @Override
    public void onDeviceReady(AidlDeviceService deviceService) {
        try {
            // Turns the binder from the device service into the printer interface; a
            // RemoteException is only logged, and printer keeps its previous value.
            printer = AidlPrinter.Stub.asInterface(deviceService.getPrinter());
            // The fragment gets the printer only if getContentFragment has already created it.
            if (recordFragment != null)
                recordFragment.setPrinter(printer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void connectPrinter() {
        PrinterManager.openPrinterCenter(new PrinterManager.SelectionListener() {
            @Override
            public void onSelect(int index) {
                // Only selection index 3 prints the intent's bill; any other index does nothing in
                // this listener.
                if (index == 3) {
                    printReceipt(billDetail);
                }
            }
        });
    }

    /**
     * 打印接车单信息
     */
    public void printReceipt(BillDetailResult billDetail) {
        // The company supplies the first line and the address and phone lines. A null company
        // makes the first line just "\n" and leaves both of those lines as bare labels.
        Company company = LocalStore.getUserInfo().curCompany;
        IntakeTemplate template = new IntakeTemplate();
        //公司名称
        StringBuilder buffer = new StringBuilder();
        if (company != null)
            buffer.append(company.companyName);
        buffer.append("\n");
        template.blankLine1 = buffer.toString();

        // 流水号
        template.blankLine3 = "流水号：" + billDetail.billCode;

        //车牌号和车型
        CarInfo car = billDetail.car;
        // The model text uses car.type first, then the model detail description, then a fixed
        // no-model text. A null car prints an empty plate label together with the no-model text.
        if (car != null) {
            buffer = new StringBuilder();
            buffer.append("车牌号：");
            buffer.append(car.carNumber);
            template.blankLine5 = buffer.toString();
            if (!TextUtils.isEmpty(car.type)) {
                buffer = new StringBuilder();
                buffer.append("车型：");
                buffer.append(car.type);
                template.blankLine6 = buffer.toString();
            } else {
                ModelDetail modelDetail = car.modelDetail;
                if (modelDetail != null && !TextUtils.isEmpty(modelDetail.description)) {
                    buffer = new StringBuilder();
                    buffer.append("车型：");
                    buffer.append(car.modelDetail.description);
                    template.blankLine6 = buffer.toString();
                } else {
                    template.blankLine6 = "车型：未有车型";
                }
            }
        } else {
            template.blankLine5 = "车牌号：";
            template.blankLine6 = "车型：未有车型";
        }

        //客户名称和手机号
        buffer = new StringBuilder();
        // A missing client, name or phone leaves only the label. Only null is checked, so an empty
        // name or phone still prints after its label.
        Client client = billDetail.client;
        if (client != null) {
            if (client.clientName != null) {
                buffer.append("客户：");
                buffer.append(client.clientName);
                template.blankLine7 = buffer.toString();
            } else {
                template.blankLine7 = "客户：";
            }
            if (client.clientPhone != null) {
                buffer = new StringBuilder();
                buffer.append("手机号：");
                buffer.append(client.clientPhone);
                template.blankLine8 = buffer.toString();
            } else {
                template.blankLine8 = "手机号：";
            }
        } else {
            template.blankLine7 = "客户：";
            template.blankLine8 = "手机号：";
        }

        //到店时间
        if (billDetail.dateCreated != null) {
            // Both dates are formatted to the minute by DateUtils; a null date prints only its
            // label.
            String dateTime = DateUtils.formatDateTimeToMinute(billDetail.dateCreated);
            buffer = new StringBuilder();
            buffer.append("到店时间：");
            buffer.append(dateTime);
            template.blankLine9 = buffer.toString();
        } else {
            template.blankLine9 = "到店时间：";
        }

        //预交车时间
        if (billDetail.planFinishTime != null) {
            String finishDate = DateUtils.formatDateTimeToMinute(billDetail.planFinishTime);
            buffer = new StringBuilder();
            buffer.append("预交车时间：");
            buffer.append(finishDate);
            template.blankLine10 = buffer.toString();
        } else {
            template.blankLine10 = "预交车时间：";
        }

        //进店里程
        if (billDetail.mileage != null) {
            buffer = new StringBuilder();
            buffer.append("进店里程：");
            buffer.append(billDetail.mileage);
            template.blankLine11 = buffer.toString();
        } else {
            // A null mileage prints as 0, while every other missing field prints an empty value.
            template.blankLine11 = "进店里程：0";
        }

        //进店油表
        if (billDetail.oilMeterOption != null) {
            buffer = new StringBuilder();
            buffer.append("进店油表：");
            buffer.append(billDetail.oilMeterOption.getDesc());
            template.blankLine12 = buffer.toString();
        } else {
            template.blankLine12 = "进店油表：";
        }
        //公司地址和电话
        String address = null;
        String telephone = null;
        if (company != null) {
            address = company.address;
            telephone = company.telephone;
        }
        buffer = new StringBuilder();
        // Address and phone fall back to bare labels when the company or the field is null, and
        // the phone line always ends with two newlines.
        if (address != null) {
            buffer.append("地址：");
            buffer.append(address);
            template.blankLine14 = buffer.toString() ;
        }else {
            template.blankLine14 = "地址： ";
        }
        if (telephone != null) {
            buffer = new StringBuilder();
            buffer.append("联系电话： ");
            buffer.append(telephone);
            buffer.append("\n\n");
            template.blankLine15 = buffer.toString();
        } else
            template.blankLine15 = "联系电话：\n\n";

        // With the Lakala app installed, the fifteen lines are sent in fixed order as PrintItemObj
        // items to the device printer: company, title, serial, a separator, eight bill lines, a
        // second separator, address and phone. Otherwise the whole template object goes to
        // printObject.
        if (LakalaPayHelper.isLakalaInstalled(activity)) {
            ArrayList<PrintItemObj> printList = new ArrayList<>();
            PrintItemObj item1 = new PrintItemObj(template.blankLine1,12);
            PrintItemObj item2 = new PrintItemObj(template.title);
            PrintItemObj item3 = new PrintItemObj(template.blankLine3);
            PrintItemObj item4 = new PrintItemObj(template.separator4);
            PrintItemObj item5 = new PrintItemObj(template.blankLine5);
            PrintItemObj item6 = new PrintItemObj(template.blankLine6);
            PrintItemObj item7 = new PrintItemObj(template.blankLine7);
            PrintItemObj item8 = new PrintItemObj(template.blankLine8);
            PrintItemObj item9 = new PrintItemObj(template.blankLine9);
            PrintItemObj item10 = new PrintItemObj(template.blankLine10);
            PrintItemObj item11 = new PrintItemObj(template.blankLine11);
            PrintItemObj item12 = new PrintItemObj(template.blankLine12);
            PrintItemObj item13 = new PrintItemObj(template.separator13);
            PrintItemObj item14 = new PrintItemObj(template.blankLine14);
            PrintItemObj item15 = new PrintItemObj(template.blankLine15);
            printList.add(item1);
            printList.add(item2);
            printList.add(item3);
            printList.add(item4);
            printList.add(item5);
            printList.add(item6);
            printList.add(item7);
            printList.add(item8);
            printList.add(item9);
            printList.add(item10);
            printList.add(item11);
            printList.add(item12);
            printList.add(item13);
            printList.add(item14);
            printList.add(item15);
            // new Handler() binds to the calling thread's looper, so the print runs on that thread
            // 500 ms later and reads the printer field as it stands at that moment.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LakalaPayHelper.printItems(activity,printer,printList,null);
                }
            },500);
        } else
            printObject(template);
    }

    /**
     * Clears the title text, then reads the print flag and bill from the intent unless the screen
     * was opened for quick-add service. Printing starts only when the flag is true and the bill is
     * present.
     */
    private void updateTitle() {
        setTitleText("");
        if(!getIntent().getBooleanExtra("isQuickAddService", false)){
            needPrint = getIntent().getBooleanExtra("isNeedPrint", false);// 是否需要打印
            billDetail = (BillDetailResult) getIntent().getSerializableExtra("BillDetailResult");
            if(needPrint && billDetail!=null){// 需要打印+detail不为空
                connectPrinter();
            }
        }
    }

    /**
     * Builds up to two call targets: the bill's client with type 0 and its customer contact with
     * type 1, each added only when its phone is non-empty. For example, a client phone with no
     * customer gives a one-item list.
     */
    private void showContactLayout(final BillDetailResult billDetailResult) {
        //顾客电话
        final ArrayList<Client> clients = new ArrayList<>();
        Client client = billDetailResult.client;
        if (client != null) {
            String clientPhone = client.clientPhone;
            if (!TextUtils.isEmpty(clientPhone)) {
                Client client0 = new Client();
                client0.type = "0";
                client0.clientName = billDetailResult.client.clientName;
                client0.clientPhone = billDetailResult.client.clientPhone;
                clients.add(client0);
            }
        }

        Customer customer = billDetailResult.customer;
        if (customer != null) {
            //联系人电话
            String customerPhone = customer.customerPhone;
            if (!TextUtils.isEmpty(customerPhone)) {
                Client client1 = new Client();
                client1.type = "1";
                client1.clientName = billDetailResult.customer.customerName;
                client1.clientPhone = billDetailResult.customer.customerPhone;
                clients.add(client1);
            }
        }
        // A new contact view is inflated on each load and passed to setSlotView at slot 1, and its
        // button uses the phone list captured from that load.
        LinearLayout contactLayout = (LinearLayout)
                LayoutInflater.from(this).inflate(R.layout.view_financer_phone_layout, null);

        //拨打电话按钮
        ImageButton ib_option_call = (ImageButton) contactLayout.findViewById(R.id.ib_option_call);
        TextView tv_reception_state = (TextView) contactLayout.findViewById(R.id.tv_reception_state);
        ib_option_call.setImageResource(R.drawable.icon_option_call);
        ib_option_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list shows a no-phone toast instead of the dialog.
                if (clients != null && clients.size() != 0) {
                    showCallDialog(clients);
                } else {
                    ToastUtils.showSampleToast(activity, "无电话");
                }
            }
        });
        setSlotView(contactLayout, 1, true);
    }

    /**
     * 显示选择拨打电话对话框
     */
    private void showCallDialog(ArrayList<Client> clients) {
        // The dialog receives the prepared list of client and contact entries to choose from.
        ClientDialog clientDialog = new ClientDialog(activity, clients);
        clientDialog.setTitleText("拨打电话");
        clientDialog.show();
    }

    /**
     * 打印接车单
     */
    private void printObject(Object obj) {
        // Print results are not acted on here, because both callbacks have empty bodies.
        PrinterManager.print(activity, obj, new PrinterManager.PrintCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * The first call inflates the header, fills it and installs it with setFragmentView; later
     * calls only update the two existing text views.
     */
    private void updateHeader(String carNumber, String content) {
        if (headerLayout != null) {
            TextView tvNumber = (TextView) headerLayout.findViewById(R.id.tv_task_car_number);
            TextView tvContent = (TextView) headerLayout.findViewById(R.id.tv_task_content);
            tvNumber.setText("" + carNumber);
            tvContent.setText(content);
        } else {
            headerLayout = (LinearLayout) LayoutInflater
                    .from(this).inflate(R.layout.view_task_reminder_header, null);
            TextView tvNumber = (TextView) headerLayout.findViewById(R.id.tv_task_car_number);
            TextView tvContent = (TextView) headerLayout.findViewById(R.id.tv_task_content);
            tvNumber.setText("" + carNumber);
            tvContent.setText(content);
            setFragmentView(headerLayout);
            setTitleText("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
