package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ClientWechatQrCodeFragment;

/**
 * The WeChat binding QR code of the client in the intent ("Client").
 */
public class QrCodeBitmapAct extends TitleWithLeftIconFragAct {
	private ClientWechatQrCodeFragment contentFragment = new ClientWechatQrCodeFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "绑定微信";
	}
}
