/*
 * Lists cars through CarSearchFragment, with an add-car button in the title bar for users holding
 * ACL code "54". Filters chosen on another screen return with request code 131 and are pushed into
 * the fragment before it reloads. An EventMessage with action "refresh_client_info_action" usually
 * reloads the list. If the screen was opened with the "isFromReminding" extra, the event's CarInfo
 * is instead turned into a CarItem, returned as the result, and the screen closes.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CarSearchFragment;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Set;

import permission.LocalStore;

public class CarManageAct extends TitleWithLeftIconFragAct implements View.OnClickListener {
    private static final String TAG = CarManageAct.class.getSimpleName();
    private Activity activity;
    private LinearLayout addButton;
    private TextView addButtonText;
    /**
     * Read from the intent in updateTitle; decides whether a client-info refresh event returns a
     * car to the caller or just reloads the list.
     */
    private boolean fromReminding;
    private CarSearchFragment listFragment = new CarSearchFragment();

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        this.activity = this;
        findViews();
        // bindListeners and updateTitle both use addButton, so findViews must run first to inflate
        // it.
        bindListeners();
        updateTitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (android.app.Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 131:
                if (null == data) {
                    return;
                }
                // All three extras are passed on as they are, even when absent. init then reloads
                // the list with the new company, vehicle type and the selectVin value as the
                // unique id.
                Company company = (Company) data.getSerializableExtra("selectCompany");
                String selectCarType = data.getStringExtra("selectCarType");
                String selectVin = data.getStringExtra("selectVin");
                listFragment.setVehicleType(selectCarType);
                listFragment.setCompany(company);
                listFragment.setUniqueId(selectVin);
                listFragment.init();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        if ("refresh_client_info_action".equals(event.getAction())) {
            if (fromReminding) {
                CarInfo carInfo = (CarInfo) event.getObject("CarInfo");
                if (null != carInfo) {
                    // Client fields are copied only when the CarInfo has a client; otherwise they
                    // keep their defaults. The car fields are always copied after that.
                    CarItem carItem = new CarItem();
                    Client client = carInfo.client;
                    if (null != client) {
                        carItem.clientId = client.clientId;
                        carItem.clientName = client.clientName;
                        carItem.clientPhone = client.clientPhone;
                        carItem.genderOption = client.genderOption;
                        carItem.clientLevelOption = client.clientLevelOption;
                        carItem.isVip = client.isVip;
                        carItem.isBindWechatOpenId = client.isBindWechatOpenId;
                    }
                    carItem.carId = carInfo.carId;
                    carItem.carNumber = carInfo.carNumber;
                    carItem.modelDetail = carInfo.modelDetail;
                    carItem.type = carInfo.type;
                    // The built item goes back under the key "CarItem" with RESULT_OK, and the
                    // screen closes at once.
                    Intent intent = new Intent();
                    intent.putExtra("CarItem", carItem);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            } else {
                // Outside reminding mode, the event only reloads the list.
                listFragment.init();
            }
        }
    }

    private void findViews() {
        addButton = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.button_view, null);
        addButtonText = (TextView) addButton.findViewById(R.id.text_button);
        addButtonText.setText("新增车辆");
    }

    private void updateTitle() {
        Intent intent = activity.getIntent();
        fromReminding = intent.getBooleanExtra("isFromReminding", false);
        Set<String> aclSet = LocalStore.getAclSet();
        // Without "54", the button is still inflated and given a listener but never placed in the
        // title bar.
        if (aclSet.contains("54")) {
            setSlotView(addButton, 0, true);
        }
    }


    private void bindListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openAddCarInfo(activity);
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected String getPageTitle() {
        return "车辆管理";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void goBack() {
        super.goBack();
    }

}
