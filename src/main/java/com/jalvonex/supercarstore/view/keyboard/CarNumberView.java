package com.jalvonex.supercarstore.view.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

import listener.CarNumberChangeListener;
import listener.OnVinChangedListener;

public class CarNumberView extends LinearLayout {

	private static String TAG = CarNumberView.class.getSimpleName();

	private TextView[] numberViews = new TextView[8];
	private LinearLayout[] slotLayouts = new LinearLayout[8];
	private View[] indicators = new View[8];

	private int selectedPosition = 1;
	private int inputMode = 0;

	private Context context;
	private CarNumberChangeListener listener;
	public OnVinChangedListener changeListener;

	public CarNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = LayoutInflater.from(context).inflate(R.layout.layout_keyboard_carnum, null);
		this.context = context;
		bindViews(view);
		setSlotClickListeners();
		init();

		addView(view);
	}

	private void init() {
	}

	private void bindViews(View view) {
		numberViews[0] = (TextView)view.findViewById(R.id.tv_keyboard_key_item);
		numberViews[1] = (TextView)view.findViewById(R.id.tv_num2);
		numberViews[2] = (TextView)view.findViewById(R.id.tv_num3);
		numberViews[3] = (TextView)view.findViewById(R.id.tv_num4);
		numberViews[4] = (TextView)view.findViewById(R.id.tv_num5);
		numberViews[5] = (TextView)view.findViewById(R.id.tv_num6);
		numberViews[6] = (TextView)view.findViewById(R.id.tv_num7);
		numberViews[7] = (TextView)view.findViewById(R.id.tv_num8);

		slotLayouts[0] = (LinearLayout)view.findViewById(R.id.car_num_layout1);
		slotLayouts[1] = (LinearLayout)view.findViewById(R.id.car_num_layout2);
		slotLayouts[2] = (LinearLayout)view.findViewById(R.id.car_num_layout3);
		slotLayouts[3] = (LinearLayout)view.findViewById(R.id.car_num_layout4);
		slotLayouts[4] = (LinearLayout)view.findViewById(R.id.car_num_layout5);
		slotLayouts[5] = (LinearLayout)view.findViewById(R.id.car_num_layout6);
		slotLayouts[6] = (LinearLayout)view.findViewById(R.id.car_num_layout7);
		slotLayouts[7] = (LinearLayout)view.findViewById(R.id.car_num_layout8);

		indicators[0] = view.findViewById(R.id.indicator1);
		indicators[1] = view.findViewById(R.id.indicator2);
		indicators[2] = view.findViewById(R.id.indicator3);
		indicators[3] = view.findViewById(R.id.indicator4);
		indicators[4] = view.findViewById(R.id.indicator5);
		indicators[5] = view.findViewById(R.id.indicator6);
		indicators[6] = view.findViewById(R.id.indicator7);
		indicators[7] = view.findViewById(R.id.indicator8);

	}

	private void highlightIndicator(int position) {
		for(int i = 0; i < indicators.length; i++) {
			if(i == position) {
				indicators[i].setBackgroundColor(getResources().getColor(R.color.bg_green));
			} else {
				indicators[i].setBackgroundColor(getResources().getColor(R.color.bg_orange));
			}
		}
	}

	private void setSlotClickListeners() {
		for(int i = 0; i < slotLayouts.length; i++) {
			final int slot = i;
			slotLayouts[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(slot == 0) {
						inputMode = 0;
					} else if(slot == 1) {
						inputMode = 0;
					} else {
						inputMode = 1;
					}
					selectedPosition = slot + 1;
					listener.onSlotSelected(selectedPosition, inputMode);
				}
			});
		}
	}

	public void setListener(CarNumberChangeListener listener) {
		this.listener = listener;
	}

	public void setChangeListener(OnVinChangedListener listener) {
		this.changeListener = listener;
	}

	public void clear() {
		for (int i = 0; i < slotLayouts.length; i++) {
			numberViews[i].setText("");
		}
		if (changeListener != null) {
			changeListener.onVinChanged(getPlateNumber());
		}
	}

	public void setNumberTextColor(int color) {
		for (int i = 0; i < slotLayouts.length; i++) {
			numberViews[i].setTextColor(color);
		}
	}

	public void clearSlot(int slotNum) {
		numberViews[slotNum - 1].setText("");
		if (changeListener != null) {
			changeListener.onVinChanged(getPlateNumber());
		}
	}

	public void highlightSlot(int slotNum) {
		this.highlightIndicator(slotNum - 1);
	}

	public void setNumberAt(final int index, final String num) {
		numberViews[index-1].setText("" + num);
		if (changeListener != null) {
			changeListener.onVinChanged(getPlateNumber());
		}
	}

	public String getNumberAt(final int index) {
		if(index > 0 && index <= numberViews.length) {
			return numberViews[index - 1].getText().toString();
		}
		return "";
	}

	public String getPlateNumber() {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < numberViews.length; i++) {
			String s = numberViews[i].getText().toString().trim();
			if(!TextUtils.isEmpty(s)) {
				sb.append(s);
			}
		}
		return sb.toString();
	}

	public void setPlateNumber(String oldPlate) {
		for(int i = 0; i < numberViews.length; i++) {
			numberViews[i].setText(i < oldPlate.length() ? "" + oldPlate.charAt(i) : "");
		}
		if (changeListener != null) {
			changeListener.onVinChanged(getPlateNumber());
		}
	}
}
