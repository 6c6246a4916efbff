/*
 * Lists clients in a dialog, each row labelled by client type and showing name and phone. The
 * constructor finds the views before bindList uses the list view, and each row is filled by
 * fillRow. When the stored access set holds code "352", rows become tappable and a tap places a
 * call to that client's phone through NetworkUtils and closes the dialog; otherwise the row gets a
 * transparent background.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Client;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import permission.LocalStore;
import app.util3.NetworkUtils;

/**
 * 选择客户Dialog
 */
public class ClientDialog extends BaseDialog implements View.OnClickListener {
	private Activity activity;
	private TextView titleView; // 标题
	private ListView listView;
	private ArrayList<Client> clients;
	public ViewHolderAdapter<Client> adapter;

	public ClientDialog(Activity context, ArrayList<Client> clients) {
		super(context);
		this.activity = context;
		this.clients = clients;
		setCanceledOnTouchOutside(true);
		findView();
		setListener();
		init();
	}

	private void init() {
		bindList(clients);
	}

	private void findView() {
		titleView = (TextView) findViewById(R.id.dialog_title);
		listView = (ListView) findViewById(R.id.listView);
	}

	private void setListener() {

	}

	@Override
	protected int getLayout() {
		return R.layout.dialog_listview;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
	}

	public void bindList(List<Client> list) {
		adapter = new ViewHolderAdapter<Client>(activity, list, R.layout.layout_item_client) {

			@Override
			public void convert(ViewHolder holder, Client item, int position) {
				fillRow(holder, item);
			}
		};
		listView.setAdapter(adapter);
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	private void fillRow(ViewHolder holder, Client item) {
		LinearLayout clientLayout = (LinearLayout) holder.findView(R.id.item_layout);
		TextView typeText = (TextView) holder.findView(R.id.item_label);
		TextView clientText = (TextView) holder.findView(R.id.client_name);
		// Final so the click listener below can capture this row's client.
		final Client client = item;
		// Types "0" and "1" select the two label texts; any other type leaves the label's text as
		// it was.
		if ("0".equals(client.type)) {
			typeText.setText("客户：");
		} else if ("1".equals(client.type)) {
			typeText.setText("送修人：");
		}
		// Both name and phone must be non-empty for the combined form: name "Ann" with phone "123"
		// gives "Ann(123)", while an empty name gives just "123" and a null phone gives "null".
		if (!TextUtils.isEmpty(client.clientName) && !TextUtils.isEmpty(client.clientPhone)) {
			clientText.setText(client.clientName+"("+client.clientPhone+")");
		} else {
			clientText.setText(client.clientPhone+"");
		}
		if(LocalStore.getAclSet().contains("352")){
			clientLayout.setBackgroundResource(R.drawable.item_bg_selector);
			clientLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NetworkUtils.callPhone(activity, "", client.clientPhone);
					dismiss();
				}
			});
		}else {
			clientLayout.setBackgroundColor(this.activity.getResources().getColor(cn.udesk.R.color.transparent));
		}

	}
}
