package com.jalvonex.supercarstore.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalvonex.supercarstore.receiver.PhoneStateReceiver;

/**
 * Incoming-call overlay. Type 1 looks the caller's number up and shows the client panel over the
 * call screen; type 2 hides the panel.
 */
public class FloatPhoneViewService extends Service {
	private final PhoneStateReceiver phoneState = new PhoneStateReceiver();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				String incomingNumber = intent.getStringExtra("incomingNumber");
				if (!TextUtils.isEmpty(incomingNumber)) {
					phoneState.check(this, incomingNumber);
				}
			} else if (type == 2) {
				PhoneStateReceiver.onCloseClicked();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
