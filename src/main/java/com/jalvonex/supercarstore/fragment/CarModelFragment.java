/*
 * Shows a car model's details as label/value rows in two columns, using the TotalModelDetail from
 * the Intent, with the "vin" extra shown above them. initView finds the views, wires the confirm
 * button and then fills the rows. Confirm posts an "action_car_model_detail" EventBus event
 * carrying the model's fields and closes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.TotalModelDetail;

import de.greenrobot.event.EventBus;

import org.android.tools.Toast.ToastUtils;

/**
 * 车型详情展示 Fragment，将 Intent 中传入的 TotalModelDetail 分两栏逐项呈现，
 * 点击确认后通过 EventBus 回传 action_car_model_detail 事件并关闭页面。
 */
public class CarModelFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = CarModelFragment.class.getSimpleName();
	private Activity activity;

	private LinearLayout leftInfoLayout;
	private LinearLayout rightInfoLayout;
	private TextView vinText;//车架号
	private Button confirmButton;

	/**
	 * Kept after init so onClick can send its fields back.
	 */
	private TotalModelDetail totalModelDetail;
	
	/**
	 * Plain label/value pair passed from createInfoRow to addInfoRow.
	 */
	private class InfoRow {
		public String label;
		public String value;
	}

	private InfoRow createInfoRow(String label, String value) {
		InfoRow infoRow = new InfoRow();
		infoRow.label = label;
		infoRow.value = value;
		return infoRow;
	}
	
	/**
	 * Inflates one car_model_detail_item per call and appends it to the given column, so rows
	 * appear in call order.
	 */
	private void addInfoRow(LinearLayout infoLayout, InfoRow infoRow) {
		View infooView = LayoutInflater.from(activity).inflate(R.layout.car_model_detail_item, null);
        TextView labelTV = (TextView) infooView.findViewById(R.id.tv_label);
        TextView valueTV = (TextView) infooView.findViewById(R.id.tv_value);
        labelTV.setText(infoRow.label);
        valueTV.setText(infoRow.value);
        infoLayout.addView(infooView);
	}

	/**
	 * The left column gets 11 rows and the right column 20. Values are shown as given, except
	 * guidingPrice, which has "万" appended, so 25 shows as "25万".
	 */
	private void fillInfoRows(TotalModelDetail totalModelDetail) {
		addInfoRow(leftInfoLayout, createInfoRow("车型名称", totalModelDetail.vehicleName));
		addInfoRow(leftInfoLayout, createInfoRow("车型类别", totalModelDetail.vehicleType));
		addInfoRow(leftInfoLayout, createInfoRow("品牌", totalModelDetail.brandName));
		addInfoRow(leftInfoLayout, createInfoRow("车系", totalModelDetail.familyName));
		addInfoRow(leftInfoLayout, createInfoRow("排量（L）", totalModelDetail.pl));
		addInfoRow(leftInfoLayout, createInfoRow("燃料类型", totalModelDetail.fuelJetType));
		addInfoRow(leftInfoLayout, createInfoRow("变速箱描述", totalModelDetail.gearboxName));
		addInfoRow(leftInfoLayout, createInfoRow("变速器档数", totalModelDetail.gearNum));
		addInfoRow(leftInfoLayout, createInfoRow("年款", totalModelDetail.yearPattern));
		addInfoRow(leftInfoLayout, createInfoRow("配置级别", totalModelDetail.cfgLevel));
		addInfoRow(leftInfoLayout, createInfoRow("指导车价", totalModelDetail.guidingPrice + "万"));
		
		addInfoRow(rightInfoLayout, createInfoRow("厂家", totalModelDetail.manufacturers));
		addInfoRow(rightInfoLayout, createInfoRow("发动机型号", totalModelDetail.engineModel));
		addInfoRow(rightInfoLayout, createInfoRow("发动机描述", totalModelDetail.engineDesc));
		addInfoRow(rightInfoLayout, createInfoRow("气缸容积", totalModelDetail.cylinderVolume));
		addInfoRow(rightInfoLayout, createInfoRow("进气形式", totalModelDetail.inairform));
		addInfoRow(rightInfoLayout, createInfoRow("供油方式", totalModelDetail.supplyOil));
		addInfoRow(rightInfoLayout, createInfoRow("气缸排列形式", totalModelDetail.arrayType));
		addInfoRow(rightInfoLayout, createInfoRow("气缸数 ", totalModelDetail.cylinders));
		addInfoRow(rightInfoLayout, createInfoRow("每缸气门数（个）", totalModelDetail.valveNum));
		addInfoRow(rightInfoLayout, createInfoRow("最大功率(kW)", totalModelDetail.powerKw));
		addInfoRow(rightInfoLayout, createInfoRow("排放标准", totalModelDetail.emissionStandard));
		addInfoRow(rightInfoLayout, createInfoRow("前制动器类型", totalModelDetail.frontBrake));
		addInfoRow(rightInfoLayout, createInfoRow("后制动器类型", totalModelDetail.rearBrake));
		addInfoRow(rightInfoLayout, createInfoRow("驱动形式", totalModelDetail.drivenType));
		addInfoRow(rightInfoLayout, createInfoRow("轴距（mm）", totalModelDetail.wheelbase));
		addInfoRow(rightInfoLayout, createInfoRow("车门数（个）", totalModelDetail.doorNum));
		addInfoRow(rightInfoLayout, createInfoRow("座位数", totalModelDetail.seats));
		addInfoRow(rightInfoLayout, createInfoRow("前轮胎规格", totalModelDetail.frontTyre));
		addInfoRow(rightInfoLayout, createInfoRow("后轮胎规格", totalModelDetail.rearTyre));
		addInfoRow(rightInfoLayout, createInfoRow("备胎规格", totalModelDetail.spareWheel));
	}
	
	@Override
	protected int getContentView() {
		return R.layout.car_model_detail_frag;
	}

	@Override
	protected void initView(View rootView) {
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	private void findViews(View rootView) {
		leftInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_info_left);
		rightInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_info_right);
		confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
		vinText = (TextView) rootView.findViewById(R.id.tv_vin);
	}

	private void init() {
		String vin = activity.getIntent().getStringExtra("vin");
		vinText.setText(""+vin);
		totalModelDetail = (TotalModelDetail) activity.getIntent().getSerializableExtra("TotalModelDetail");
		fillInfoRows(totalModelDetail);
	}
	
	private void setListener() {
		confirmButton.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_confirm:
			// A missing model only produces a warning. The event is still posted with a null
			// ModelDetail, so the cloud model id, fuel type, vehicle type and guiding price still
			// reach the receiver. fuelJetType travels under the key "fuelType".
			if (totalModelDetail != null) {
				if (totalModelDetail.modelDetail == null) {
					ToastUtils.showSampleToast(activity, "暂无车型，请手动选择");
				}
				//回传所选车型
				EventMessage eventMessage = new EventMessage();
				eventMessage.setAction("action_car_model_detail");
				eventMessage.putObject("cloudCarModelId", totalModelDetail.cloudCarModelId);
				eventMessage.putObject("ModelDetail", totalModelDetail.modelDetail);
				eventMessage.putObject("fuelType", totalModelDetail.fuelJetType);
				eventMessage.putObject("vehicleType", totalModelDetail.vehicleType);
				eventMessage.putObject("guidingPrice", totalModelDetail.guidingPrice);
				EventBus.getDefault().post(eventMessage);
			}
			// Finishes in every case, including when totalModelDetail is null and no event was
			// posted.
			activity.finish();
			break;
		}
	}

}
