/*
 * Edits a membership card's code and who may use the card, showing the card holder, the card code,
 * and one of two mutually exclusive lists: cars the card is limited to, or borrower clients.
 * initView finds the views, attaches listeners and then fills everything from the MemberDetail
 * carried in the host activity's intent. Taps on car rows, the limit switch and borrower delete
 * buttons change the shared fields limitCar, selectedCars and borrowers. submitMemberInfo reads
 * those fields into an EditMemberInfoRequest. On success it posts a refresh event on EventBus and
 * finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Borrower;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.EditMemberInfoRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import app.task2.EditMemberInfoTask;
import app.util3.DensityUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class MemberCardEditFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = MemberCardEditFragment.class.getSimpleName();
    private Activity activity;
    /**
     * Set once in init from the intent extra, and read again by submitMemberInfo and addBorrower.
     */
    private MemberDetail memberDetail;

    private LinearLayout cardHolderLayout;
    private TextView clientNameView;
    private TextView clientPhoneView;
    private ImageView levelIcon;
    private ImageView wechatIcon;
    private TextView cardNameView;
    private EditText cardCodeEdit;
    private RelativeLayout limitSwitchLayout;
    private ImageView limitSwitchIcon;
    private LinearLayout limitCarsLayout;
    private LinearLayout carListLayout;
    private LinearLayout clientListLayout;
    private MyListView borrowerListView;
    private LinearLayout carSelectLayout;
    private ViewHolderAdapter<Client> borrowerAdapter;

    /**
     * Mirrors the switch state shown by limitSwitchIcon; it decides whether submitMemberInfo sends
     * car ids or borrowers.
     */
    private boolean limitCar;
    /**
     * Keyed by carId, so a car is either present or absent; tapping a row toggles its entry, and
     * two cars sharing an id would share one entry.
     */
    private ArrayMap<String, CarInfo> selectedCars = new ArrayMap<>();
    private Client cardHolder;
    /**
     * The same list instance backs borrowerAdapter and is sent as request.clients, so additions
     * and removals show up in both.
     */
    private List<Client> borrowers = new ArrayList<Client>();
    private MessageDialog limitDialog;

    private void findViews(View view) {
        cardHolderLayout = (LinearLayout) view.findViewById(R.id.card_holder_layout);
        clientNameView = (TextView) view.findViewById(R.id.tv_client_name);
        clientPhoneView = (TextView) view.findViewById(R.id.tv_client_phone);
        levelIcon = (ImageView) view.findViewById(R.id.iv_level);
        wechatIcon = (ImageView) view.findViewById(R.id.iv_wechat);
        cardNameView = (TextView) view.findViewById(R.id.tv_card_name);
        cardCodeEdit = (EditText) view.findViewById(R.id.et_custom);
        limitSwitchLayout = (RelativeLayout) view.findViewById(R.id.limit_switch_layout);
        limitSwitchIcon = (ImageView) view.findViewById(R.id.limit_switch_icon);
        limitCarsLayout = (LinearLayout) view.findViewById(R.id.limit_car_layout);
        carListLayout = (LinearLayout) view.findViewById(R.id.car_list_layout);
        clientListLayout = (LinearLayout) view.findViewById(R.id.user_list_layout);
        borrowerListView = (MyListView) view.findViewById(R.id.listview);
        carSelectLayout = (LinearLayout) view.findViewById(R.id.car_select_layout);
    }

    /**
     * Requires findViews to have run and activity to be set, because it writes into the views and
     * reads the intent; memberDetail from the "MemberDetail" extra is dereferenced without a null
     * check.
     */
    private void init() {
        memberDetail = (MemberDetail) activity.getIntent().getSerializableExtra("MemberDetail");
        if (memberDetail.cardHolder != null) {
            cardHolder = memberDetail.cardHolder;
            if (null != cardHolder) {
                cardHolderLayout.setVisibility(View.VISIBLE);
                // The level value picks a drawable: "0", "1" or "2" map to the matching level
                // icon, for example "1" gives icon_client_level_1, while any other value, an empty
                // value or a missing option hides the icon.
                if (null != cardHolder.clientLevelOption && !TextUtils.isEmpty(cardHolder.clientLevelOption.value)) {
                    levelIcon.setVisibility(View.VISIBLE);
                    if ("0".equals(cardHolder.clientLevelOption.value)) {
                        levelIcon.setImageResource(R.drawable.icon_client_level_0);
                    } else if ("1".equals(cardHolder.clientLevelOption.value)) {
                        levelIcon.setImageResource(R.drawable.icon_client_level_1);
                    } else if ("2".equals(cardHolder.clientLevelOption.value)) {
                        levelIcon.setImageResource(R.drawable.icon_client_level_2);
                    } else {
                        levelIcon.setVisibility(View.GONE);
                    }
                } else {
                    levelIcon.setVisibility(View.GONE);
                }

                clientNameView.setText(cardHolder.clientName);
                clientPhoneView.setText(cardHolder.clientPhone);
                clientPhoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DensityUtils.callPhone(activity, cardHolder.clientName, cardHolder.clientPhone);
                    }
                });
                // 是否绑定公众号
                if (cardHolder.isBindWechatOpenId) {
                    wechatIcon.setImageResource(R.drawable.icon_wechat_actived);
                }else {
                    wechatIcon.setImageResource(R.drawable.icon_wechat_inactive);
                }
            }else {
                cardHolderLayout.setVisibility(View.GONE);
            }
        }

        cardNameView.setText(memberDetail.cardName);
        cardCodeEdit.setText(memberDetail.cardCode);
        // Places the cursor after the existing code, e.g. at position 4 for "A123", so typing
        // appends rather than inserts at the start.
        if (!TextUtils.isEmpty(memberDetail.cardCode)) {
            cardCodeEdit.setSelection(memberDetail.cardCode.length());
        }
        // The car rows fill selectedCars and the borrower adapter is built before setLimitCar
        // decides which of the two sections is visible.
        refreshCarList();
        setupBorrowers();
        if (memberDetail.isLimitCar) {
            setLimitCar(true);
        } else {
            setLimitCar(false);
        }
    }

    /**
     * Inflates one tappable row for a car; the index is kept as the view's tag.
     */
    private void addCarItem(int index, CarInfo carInfo) {
        View carItem = LayoutInflater.from(activity).inflate(R.layout.item_car_limit, null);
        carItem.setTag(index);
        final ImageView statusIcon = (ImageView) carItem.findViewById(R.id.item_iv_car_selected);
        TextView carNumView = (TextView) carItem.findViewById(R.id.item_tv_car_num);
        TextView carTypeView = (TextView) carItem.findViewById(R.id.item_tv_car_type);
        carNumView.setText(carInfo.carNumber);
        //车型
        if (carInfo.modelDetail != null) {
            carTypeView.setText(carInfo.modelDetail.description);
        } else {
            carTypeView.setText(carInfo.type);
        }
        // Cars flagged isAvailable start out selected and are put into selectedCars here, so the
        // initial selection comes from the server data and not from user taps.
        if (carInfo.isAvailable) {
            statusIcon.setImageResource(R.drawable.icon_car_state_select);
            selectedCars.put(carInfo.carId, carInfo);
        } else {
            statusIcon.setImageResource(R.drawable.icon_car_state_unselect);
        }
        final CarInfo car = carInfo;
        // Toggles the car's membership in selectedCars and swaps the row icon to match; the icon
        // and the map stay in step only because both change together here.
        carItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedCars.containsKey(car.carId)) {
                    statusIcon.setImageResource(R.drawable.icon_car_state_unselect);
                    selectedCars.remove(car.carId);
                } else {
                    statusIcon.setImageResource(R.drawable.icon_car_state_select);
                    selectedCars.put(car.carId, car);
                }
            }
        });
        carListLayout.addView(carItem);
    }

    /**
     * Clears the rendered rows and re-adds one per car in list order, registering each available
     * car again in selectedCars.
     */
    private void refreshCarList() {
        carListLayout.removeAllViewsInLayout();
        for (int i = 0; i < memberDetail.cars.size(); i++) {
            addCarItem(i, memberDetail.cars.get(i));
        }
    }

    /**
     * Copies each Borrower into a new Client carrying only id, name, phone and gender, then
     * appends it to the shared borrowers list that the adapter displays.
     */
    private void setupBorrowers() {
        if (null != memberDetail.borrower && memberDetail.borrower.size() > 0) {
            Client client = null;
            for (Borrower b : memberDetail.borrower) {
                client = new Client();
                client.clientId = b.clientId;
                client.clientName = b.clientName;
                client.clientPhone = b.clientPhone;
                client.genderOption = b.genderOption;
                borrowers.add(client);
            }
        }

        borrowerAdapter = new ViewHolderAdapter<Client>(activity, borrowers, R.layout.item_user_selected_layout) {
            @Override
            public void convert(ViewHolder viewHolder, Client item, int position) {
                final Client client = item;
                ImageView deleteClientView = (ImageView) viewHolder.findView(R.id.iv_delete_client);
                TextView nameView = (TextView) viewHolder.findView(R.id.item_client_name);
                TextView phoneView = (TextView) viewHolder.findView(R.id.item_client_phone);
                nameView.setText(client.clientName);
                phoneView.setText(client.clientPhone);

                // Removes this client from the shared list and refreshes the adapter, so the row
                // disappears and the client is no longer part of a later submit.
                deleteClientView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        borrowers.remove(client);
                        borrowerAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        borrowerListView.setAdapter(borrowerAdapter);
    }

    /**
     * Matches by clientId using equals, so two Client objects with the same id count as the same
     * borrower.
     */
    private boolean containsBorrower(Client c) {
        for (Client client : borrowers) {
            if (client.clientId.equals(c.clientId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the car list and hides the borrower list when limiting, or the reverse, and keeps
     * limitCar and the switch icon consistent with that choice.
     */
    private void setLimitCar(boolean isLimit) {
        if (isLimit) {
            limitCarsLayout.setVisibility(View.VISIBLE);
            clientListLayout.setVisibility(View.GONE);
            limitCar = true;
            limitSwitchIcon.setImageResource(R.drawable.icon_switch_on);
        } else {
            limitCarsLayout.setVisibility(View.GONE);
            clientListLayout.setVisibility(View.VISIBLE);
            limitCar = false;
            limitSwitchIcon.setImageResource(R.drawable.icon_switch_off);
        }
    }


    private void setListener() {
        limitSwitchLayout.setOnClickListener(this);
        carSelectLayout.setOnClickListener(this);
        cardCodeEdit.setOnClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_card_edit;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    /**
     * cardId is copied only when memberDetail exists, while the card code is always read from the
     * edit field as typed.
     */
    public void submitMemberInfo() {
        EditMemberInfoRequest request = new EditMemberInfoRequest();
        if (null != memberDetail) {
            request.cardId = memberDetail.cardId;
        }
        request.cardCode = cardCodeEdit.getText().toString();
        // Exactly one list is sent and the other is nulled. For example, with limiting on and cars
        // A and B selected, availableCars holds their two ids and clients is null; with limiting
        // off, clients is the borrower list and availableCars is null.
        if (limitCar) {
            // Refuses to submit a car limit with no cars selected, showing a toast and sending no
            // request.
            if (selectedCars.size() < 1) {
                ToastUtils.showSampleToast(activity, "请至少选择一辆车");
                return;
            }
            ArrayList<String> carIds = new ArrayList<String>();
            for (CarInfo carInfo : selectedCars.values()) {
                carIds.add(carInfo.carId);
            }
            request.availableCars = carIds;
            request.clients = null;
        } else {
            request.availableCars = null;
            request.clients = borrowers;
        }
        TaskCallback callback = new TaskCallback<ResponseResult<MemberDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<MemberDetail> result) {
                dismissProgressDialog();
                boolean success = false;
                // Starts with the generic server-unavailable text, replaced by the server's msg
                // whenever a result arrives, so a null result still yields a message.
                String msg = activity.getString(R.string.server_unavailable);
                if (null != result) {
                    msg = result.msg;
                    // On success, listeners for "refresh_member_data_action" are told to reload,
                    // and the activity closes without a toast.
                    if (result.success) {
                        success = true;
                        // 发送刷新数据消息
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("refresh_member_data_action");
                        EventBus.getDefault().post(eventMessage);
                        activity.finish();
                    }
                }
                // Any failure, including a null result, leaves the screen open and shows the
                // chosen message.
                if(!success){
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        EditMemberInfoTask task = new EditMemberInfoTask(activity, callback);
        task.setRequest(request);
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.limit_switch_layout:
                // Turning limiting off takes effect at once, but turning it on first goes through
                // the confirmation dialog.
                if (limitCar) {
                    setLimitCar(false);
                } else {
                    showLimitDialog();
                }
                break;
            case R.id.car_select_layout:
                ActivityNavigator.openClientListDefault(activity);
                break;
            case R.id.item_client_phone:
                if(null != cardHolder){
                    DensityUtils.callPhone(activity, cardHolder.clientName, cardHolder.clientPhone);
                }
                break;
            // Clears the card code and puts the cursor at the start of the now empty field.
            case R.id.iv_delete_text:
                cardCodeEdit.setText("");
                cardCodeEdit.requestFocus();
                cardCodeEdit.setSelection(0);
                break;
            default:
                break;
        }
    }

    public void setCardCode(String cardCode) {
        cardCodeEdit.setText(cardCode);
    }

    /**
     * Rejects the card holder and any client already present by clientId, with the same toast in
     * both cases. Otherwise it appends the client and refreshes the list if the adapter has been
     * built.
     */
    public void addBorrower(Client client) {
        if (null != memberDetail.cardHolder && memberDetail.cardHolder.clientId.equals(client.clientId)) {
            Toast.makeText(activity, "不能添加当前已绑定的客户", Toast.LENGTH_SHORT).show();
            return;
        }
        if (containsBorrower(client)) {
            Toast.makeText(activity, "不能添加当前已绑定的客户", Toast.LENGTH_SHORT).show();
            return;
        }
        borrowers.add(client);
        if (borrowerAdapter != null) {
            borrowerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new dialog on each call; only the confirm button switches limiting on, and both
     * buttons dismiss it.
     */
    public void showLimitDialog() {
        limitDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                limitDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                setLimitCar(true);
                limitDialog.dismiss();
            }
        });
        limitDialog.setFinishOnBack(true);
        limitDialog.setCancelVisible(true);
        limitDialog.setTitleText("可用车辆范围");
        limitDialog.setMessage("限制车辆将无法借卡，确定开启吗？");
        limitDialog.setCancelText("取消");
        limitDialog.setConfirmText("确定");
        limitDialog.show();
    }

}
