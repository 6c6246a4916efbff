package com.jalvonex.supercarstore.view.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.jalvonex.supercarstore.R;

import app.reminder.KeyLayoutData;
import app.util3.NetworkUtils;

public class KeyBoardView extends LinearLayout implements View.OnClickListener {

	public static final String TAG = KeyBoardView.class.getSimpleName();

	private LinearLayout topPanel;
	private LinearLayout numberPanel, hintPanel;
	private TextView titleText;
	private TextView closeText;

	private GridView provinceGrid, letterGrid;
	private ProvinceAdapter provinceAdapter;
	private LetterAdapter letterAdapter;

	private LinearLayout cancelLayout;

	private CarNumberView carNumberView;

	private int currentPosition = 1;
	// 0 while filling slot 2 (digits disabled), 1 for later slots (I and O disabled)
	private int keyType = 0;
	private List<String> digitItems = new ArrayList<String>();
	private List<String> provinceItems = new ArrayList<String>();
	private List<String> letterItems = new ArrayList<String>();

	private Context context;

	public KeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = LayoutInflater.from(context).inflate(R.layout.layout_keyboard_key, null);
		this.context = context;
		bindViews(view);
		setListeners();
		setupAdapters();
		addView(view);

	}

	private void bindViews(View view) {
		topPanel = (LinearLayout)view.findViewById(R.id.top_key_layout);
		numberPanel = (LinearLayout)view.findViewById(R.id.pannel_key_number);
		hintPanel = (LinearLayout)view.findViewById(R.id.pannel_key_hint);
		titleText = (TextView)view.findViewById(R.id.tv_key_title);
		closeText = (TextView)view.findViewById(R.id.tv_close);
		cancelLayout = (LinearLayout)view.findViewById(R.id.cancel_btn_layout);
		provinceGrid = (GridView)view.findViewById(R.id.gridview_key1);
		letterGrid = (GridView)view.findViewById(R.id.gridview_key2);
	}

	private void fillDigits() {
		for(int i = 0; i < 10; i++) {
			digitItems.add("" + i);
		}
	}

	private void setupAdapters() {
		fillDigits();
		provinceAdapter = new ProvinceAdapter(context);
		provinceGrid.setAdapter(provinceAdapter);
		letterAdapter = new LetterAdapter(context);
		letterGrid.setAdapter(letterAdapter);
		refreshProvinceItems();
		refreshLetterItems();
	}

	private void refreshProvinceItems() {
		provinceItems.clear();
		for(int i = 0; i < KeyLayoutData.provinceKeys.length; i++) {
			provinceItems.add(KeyLayoutData.provinceKeys[i]);
		}
		if(provinceAdapter != null) {
			provinceAdapter.notifyDataSetChanged();
		}
	}

	private void refreshLetterItems() {
		letterItems.clear();
		for(int i = 0; i < KeyLayoutData.letterKeys.length; i++) {
			letterItems.add(KeyLayoutData.letterKeys[i]);
		}
		if(letterAdapter != null) {
			letterAdapter.notifyDataSetChanged();
		}
	}

	private void setListeners() {
		topPanel.setOnClickListener(this);
		provinceGrid.setOnItemClickListener(new ProvinceItemClickListener());
		letterGrid.setOnItemClickListener(new LetterItemClickListener());
		numberPanel.setOnClickListener(this);
		closeText.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_close:
				KeyBoardView.this.setVisibility(GONE);
				break;
			case R.id.cancel_btn_layout:
				KeyBoardView.this.setVisibility(GONE);
				break;
			default:
				break;
		}
	}

	private class ProvinceAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public class ViewHolder {
			public TextView charView;
			public TextView placeholderView;
			public LinearLayout deleteLayout;
		}

		public ProvinceAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return provinceItems.size();
		}

		@Override
		public String getItem(int position) {
			return provinceItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_keyboard_key_item, null);
				holder.charView = (TextView)convertView.findViewById(R.id.tv_keyboard_key_item);
				holder.placeholderView = (TextView)convertView.findViewById(R.id.tv_keyboard_key_item_ttf);
				holder.deleteLayout = (LinearLayout)convertView.findViewById(R.id.delete_btn_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(!TextUtils.isEmpty(provinceItems.get(position)) && !"delete".equals(provinceItems.get(position))) {
				holder.charView.setBackgroundResource(R.drawable.bg_bounder_item_rect);
				holder.charView.setTextColor(context.getResources().getColor(R.color.txt_green_normal));
				holder.charView.setVisibility(View.VISIBLE);
				holder.placeholderView.setVisibility(View.GONE);
				holder.deleteLayout.setVisibility(View.GONE);
				holder.charView.setText(provinceItems.get(position));
			} else if(!TextUtils.isEmpty(provinceItems.get(position)) && "delete".equals(provinceItems.get(position))) {
				holder.charView.setBackgroundResource(R.drawable.bg_bounder_item_rect);
				holder.charView.setTextColor(context.getResources().getColor(R.color.txt_green_normal));
				holder.charView.setVisibility(View.GONE);
				holder.placeholderView.setVisibility(View.GONE);
				holder.deleteLayout.setVisibility(View.VISIBLE);
			} else {
				holder.charView.setVisibility(View.GONE);
				holder.placeholderView.setVisibility(View.VISIBLE);
				holder.deleteLayout.setVisibility(View.GONE);
			}

			holder.deleteLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(carNumberView.getNumberAt(1))) {
						carNumberView.clearSlot(1);
						currentPosition = 1;
						provinceGrid.setVisibility(VISIBLE);
						letterGrid.setVisibility(GONE);
						carNumberView.highlightSlot(currentPosition);
						NetworkUtils.onKeyPressed(context);
					}
				}
			});
			return convertView;
		}
	}

	private class ProvinceItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String item;
			item = provinceAdapter.getItem(position);
			if(!TextUtils.isEmpty(item) && currentPosition == 1) {
				carNumberView.setNumberAt(1, item);
				currentPosition = 2;
				keyType = 0;
				carNumberView.highlightSlot(currentPosition);
				letterAdapter.notifyDataSetChanged();
				provinceGrid.setVisibility(GONE);
				letterGrid.setVisibility(VISIBLE);
				NetworkUtils.onKeyPressed(context);
			}
		}
	}

	private class LetterAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public class ViewHolder {
			public TextView charView;
			public TextView placeholderView;
			public LinearLayout deleteLayout;
		}

		public LetterAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return letterItems.size();
		}

		@Override
		public String getItem(int position) {
			return letterItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_keyboard_key_item1, null);
				holder.charView = (TextView)convertView.findViewById(R.id.tv_keyboard_key_item);
				holder.placeholderView = (TextView)convertView.findViewById(R.id.tv_keyboard_key_item_ttf);
				holder.deleteLayout = (LinearLayout)convertView.findViewById(R.id.delete_btn_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(!TextUtils.isEmpty(letterItems.get(position))) {
				if(keyType == 0 && (
						letterItems.get(position).equals("0") ||
								letterItems.get(position).equals("1") ||
								letterItems.get(position).equals("2") ||
								letterItems.get(position).equals("2") ||
								letterItems.get(position).equals("3") ||
								letterItems.get(position).equals("4") ||
								letterItems.get(position).equals("5") ||
								letterItems.get(position).equals("6") ||
								letterItems.get(position).equals("7") ||
								letterItems.get(position).equals("8") ||
								letterItems.get(position).equals("9")
				)) {
					holder.charView.setBackgroundResource(R.drawable.bg_bounder_item_rect_grey);
					holder.charView.setTextColor(context.getResources().getColor(R.color.txt_grey_normal));
					holder.charView.setVisibility(View.VISIBLE);
					holder.placeholderView.setVisibility(View.GONE);
					holder.deleteLayout.setVisibility(View.GONE);
					holder.charView.setText(letterItems.get(position));
				} else if(keyType == 1 && (
						letterItems.get(position).equals("I") ||
								letterItems.get(position).equals("O")
				)) {
					holder.charView.setBackgroundResource(R.drawable.bg_bounder_item_rect_grey);
					holder.charView.setTextColor(context.getResources().getColor(R.color.txt_grey_normal));
					holder.charView.setVisibility(View.VISIBLE);
					holder.placeholderView.setVisibility(View.GONE);
					holder.deleteLayout.setVisibility(View.GONE);
					holder.charView.setText(letterItems.get(position));
				} else if(!TextUtils.isEmpty(letterItems.get(position)) && "delete".equals(letterItems.get(position))) {
					holder.charView.setVisibility(View.GONE);
					holder.placeholderView.setVisibility(View.GONE);
					holder.deleteLayout.setVisibility(View.VISIBLE);
				} else {
					holder.charView.setBackgroundResource(R.drawable.bg_bounder_item_rect);
					holder.charView.setTextColor(context.getResources().getColor(R.color.txt_green_normal));
					holder.charView.setVisibility(View.VISIBLE);
					holder.deleteLayout.setVisibility(View.GONE);
					holder.placeholderView.setVisibility(View.GONE);
					holder.charView.setText(letterItems.get(position));
				}
			} else {
				holder.charView.setVisibility(View.GONE);
				holder.placeholderView.setVisibility(View.VISIBLE);
				holder.deleteLayout.setVisibility(View.GONE);
			}

			holder.deleteLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(carNumberView.getNumberAt(currentPosition))) {
						carNumberView.clearSlot(currentPosition);
						if(currentPosition == 2) {
							keyType = 0;
						} else {
							keyType = 1;
						}
						letterAdapter.notifyDataSetChanged();
						provinceGrid.setVisibility(GONE);
						letterGrid.setVisibility(VISIBLE);
						carNumberView.highlightSlot(currentPosition);
					} else if(TextUtils.isEmpty(carNumberView.getNumberAt(currentPosition)) && !TextUtils.isEmpty(carNumberView.getNumberAt(currentPosition - 1))) {
						carNumberView.clearSlot(currentPosition - 1);
						currentPosition--;
						if(currentPosition > 2) {
							keyType = 1;
						} else {
							keyType = 0;
						}
						if(currentPosition == 1) {
							provinceGrid.setVisibility(VISIBLE);
							letterGrid.setVisibility(GONE);
						} else {
							letterAdapter.notifyDataSetChanged();
							provinceGrid.setVisibility(GONE);
							letterGrid.setVisibility(VISIBLE);
						}
						carNumberView.highlightSlot(currentPosition);
					}
					NetworkUtils.onKeyPressed(context);
				}
			});
			return convertView;
		}
	}

	private class LetterItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String item;
			item = letterAdapter.getItem(position);
			if(!TextUtils.isEmpty(item) && !"delete".equals(item)) {
				if(keyType == 0) {
					if(currentPosition == 2 && !digitItems.contains(item)) {
						carNumberView.setNumberAt(2, item);
						currentPosition = 3;
						keyType = 1;
						letterAdapter.notifyDataSetChanged();
						provinceGrid.setVisibility(GONE);
						letterGrid.setVisibility(VISIBLE);
						carNumberView.highlightSlot(currentPosition);
						NetworkUtils.onKeyPressed(context);
					}
				} else if(keyType == 1) {
					if(!"I".equals(item) && !"O".equals(item)) {
						if(currentPosition == 8) {
							carNumberView.setNumberAt(8, item);
							currentPosition = 8;
							keyType = 1;
							letterAdapter.notifyDataSetChanged();
							provinceGrid.setVisibility(GONE);
							letterGrid.setVisibility(VISIBLE);
							carNumberView.highlightSlot(currentPosition);
						} else {
							carNumberView.setNumberAt(currentPosition, item);
							currentPosition++;
							keyType = 1;
							letterAdapter.notifyDataSetChanged();
							provinceGrid.setVisibility(GONE);
							letterGrid.setVisibility(VISIBLE);
							carNumberView.highlightSlot(currentPosition);
						}
						NetworkUtils.onKeyPressed(context);
					}
				}
			}
		}
	}

	public void setCarNumberView(CarNumberView view) {
		carNumberView = view;
	}

	public void switchMode(int position) {
		if(position == 1) {
			currentPosition = position;
			provinceGrid.setVisibility(VISIBLE);
			letterGrid.setVisibility(GONE);
			carNumberView.highlightSlot(currentPosition);
			setVisibility(VISIBLE);
		} else {
			if (position == 2) {
				keyType = 0;
			} else {
				keyType = 1;
			}
			currentPosition = position;
			letterAdapter.notifyDataSetChanged();
			provinceGrid.setVisibility(GONE);
			letterGrid.setVisibility(VISIBLE);
			carNumberView.highlightSlot(currentPosition);
			setVisibility(VISIBLE);
		}
	}

	public void showTitle(String title) {
		cancelLayout.setVisibility(GONE);
		numberPanel.setVisibility(VISIBLE);
		hintPanel.setVisibility(VISIBLE);
		titleText.setText(title);
	}

}
