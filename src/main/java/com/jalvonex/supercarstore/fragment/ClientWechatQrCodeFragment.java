/*
 * Shows one client's name, phone, gender and level icons, then asks the server for a WeChat
 * binding QR code for that client. The Client comes from the host activity's intent, and its id
 * becomes a BindClientWechatRequest run by BindWechatTask. When the task returns a payload, Glide
 * loads the QR image into qrCodeView and, once that image is ready, shows or hides the store logo.
 * In every other outcome qrContainer is made visible, and failures also raise a toast. initView
 * must run findViews before init, because init writes into the views that findViews looks up.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BindClientWechatRequest;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.CodeUrlResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import app.task2.BindWechatTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;

import org.android.tools.Toast.ToastUtils;

public class ClientWechatQrCodeFragment extends BaseProgressFragment implements OnClickListener{

	public final static String TAG = ClientWechatQrCodeFragment.class.getSimpleName();
	private Activity activity;
	private RemoteImageView logoView;
	private TextView clientNameView;
	private TextView clientPhoneView;
	private ImageView levelIconView;
	private ImageView genderIconView;
	private ImageView wechatIconView;
	private LinearLayout loadingView;
	private LinearLayout qrContainer;
	private ImageView qrCodeView;

	/**
	 * The activity is captured first because init reads the client from its intent, and the task
	 * and Glide both use it as their context.
	 */
	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	private void findViews(View view) {
		qrCodeView = (ImageView) view.findViewById(R.id.qrCode);
		logoView = (RemoteImageView) view.findViewById(R.id.logo);
		clientNameView = (TextView) view.findViewById(R.id.clientNameView);
		clientPhoneView = (TextView) view.findViewById(R.id.clientPhoneView);
		levelIconView = (ImageView) view.findViewById(R.id.levelIconView);
		genderIconView = (ImageView) view.findViewById(R.id.genderIconView);
		wechatIconView = (ImageView) view.findViewById(R.id.wechatIconView);
		loadingView = (LinearLayout) view.findViewById(R.id.loadingView);
		qrContainer = (LinearLayout) view.findViewById(R.id.qrContainer);

	}
	
	private void setListener() {
	
	}

	private void init() {
		// The "Client" extra must hold a Serializable Client; when it is absent the method returns
		// at once, so no fields are filled and no request is sent.
		Client clientResult = (Client) activity.getIntent().getSerializableExtra("Client");
		if(clientResult == null) return;
		clientNameView.setText(clientResult.clientName);
		if(clientResult.genderOption!=null){
			genderIconView.setVisibility(View.VISIBLE);
			// Only the value "0" selects the girl icon; any other value, including null, selects
			// the boy icon.
			if("0".equals(clientResult.genderOption.getValue())){
				genderIconView.setImageResource(R.drawable.icon_girl);
			}else{
				genderIconView.setImageResource(R.drawable.icon_boy);
			}
		}else{
			genderIconView.setVisibility(View.GONE);
		}
		if(clientResult.clientLevelOption!=null){
			levelIconView.setVisibility(View.VISIBLE);
			// Only level values "0", "1" and "2" have icons; any other value hides the icon, the
			// same as when the level option is missing.
			if("0".equals(clientResult.clientLevelOption.value)){//V0
				levelIconView.setImageResource(R.drawable.icon_v0);
			}else if("1".equals(clientResult.clientLevelOption.value)){//V1
				levelIconView.setImageResource(R.drawable.icon_v1);
			}else if("2".equals(clientResult.clientLevelOption.value)){//V2
				levelIconView.setImageResource(R.drawable.icon_v2);
			}else{
				levelIconView.setVisibility(View.GONE);
			}
		}else{
			levelIconView.setVisibility(View.GONE);
		}
		clientPhoneView.setText(clientResult.clientPhone);
		//get bind qr code
		BindClientWechatRequest wechatRequest = new BindClientWechatRequest();
		wechatRequest.clientId = clientResult.clientId;
		// The listener runs around the request: onPreExecute shows loadingView and onPostExecute
		// hides it before reading the result.
		BindWechatTask bindWechatTask = new BindWechatTask(activity, new TaskListener<ResponseResult<CodeUrlResult>>() {
			@Override
			public void onProgressUpdate(String... values) {
			}
			
			@Override
			public void onPreExecute() {
				loadingView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPostExecute(ResponseResult<CodeUrlResult> result) {
				loadingView.setVisibility(View.GONE);
				boolean success = false;
				// The generic HTTP error text is only the default; once any result arrives it is
				// replaced by the server's msg, even when that msg is null.
				String errorMessage = activity.getString(R.string.http_httperror);
				if (result != null) {
					errorMessage = result.msg;
					if (result.success) {
						success = true;
						if (result.resultObject != null) {
							// qrContainer is hidden only on this path, where a payload exists; a
							// null result, an unsuccessful result or a missing payload all leave
							// it visible.
							qrContainer.setVisibility(View.GONE);
							final String codeUrl = result.resultObject.codeUrl;
							final String logoUrl = result.resultObject.logoUrl;
							Glide.with(activity).load(codeUrl).listener(new RequestListener<Drawable>() {
								@Override
								public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
									// Returning false leaves the failure to Glide's default
									// handling; this listener shows no toast and does not change
									// qrContainer.
									return false;
								}

								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean
										isFirstResource) {
									// The logo is loaded only after the QR image is ready, so it
									// never appears without a QR code; the default card image
									// shows until loadUrl completes.
									if (!TextUtils.isEmpty(logoUrl)) {
										logoView.setVisibility(View.VISIBLE);
										logoView.showResource(R.drawable.card_car_default_image);
										logoView.loadUrl(logoUrl);
									}
									else {
										logoView.setVisibility(View.GONE);
									}
									// Returning false lets Glide go on and set the drawable into
									// qrCodeView.
									return false;
								}
							}).into(qrCodeView);
						}else{
							// A successful response without a payload hides the logo and shows
							// qrContainer, but gives no toast, because success is already true.
							logoView.setVisibility(View.GONE);
							qrContainer.setVisibility(View.VISIBLE);
						}
					} 
				}
				if(!success){
					qrContainer.setVisibility(View.VISIBLE);
					ToastUtils.showSampleToast(activity, errorMessage);
				}
			}
		});
		bindWechatTask.setRequest(wechatRequest);
		bindWechatTask.execute();
	}

	/**
	 * Has no caller in this class; it must be called after initView, since wechatIconView is only
	 * assigned in findViews.
	 */
	public void showWechatIcon(){
		wechatIconView.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getContentView() {
		return R.layout.layout_fragment_dialog_client_popup;
	}

	@Override
	public void onClick(View v) {
	}
	
}
