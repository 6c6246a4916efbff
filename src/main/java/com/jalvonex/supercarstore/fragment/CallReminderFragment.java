/*
 * Shows a button that reflects whether the app may draw over other apps, and opens the app's
 * system settings page when tapped. initView binds the views and click listener from the inflated
 * layout. onStart re-runs the permission check each time the fragment starts, so the button
 * updates after the user returns from settings. The check calls AppOpsManager.checkOp through
 * reflection and treats releases below API 19 as allowed.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

import java.lang.reflect.Method;

public class CallReminderFragment extends BaseProgressFragment {
	private static final String TAG = CallReminderFragment.class.getSimpleName();
	/**
	 * Host activity captured in initView; onStart and the click handler both read it, so they
	 * depend on initView having run.
	 */
	private Activity activity;
	private TextView titleView;
	private TextView actionButton;

	@Override
	protected int getContentView() {
		return R.layout.fragment_call_reminder;
	}

	@Override
	protected void initView(View contentView) {
		activity = getActivity();
		findViews(contentView);
		setListener();
		init();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// 24 is the app op for drawing over other apps
		if (!isAppOpAllowed(activity, 24)) {
			actionButton.setText("一键开启来电提醒");
			actionButton.setEnabled(true);
			actionButton.setBackgroundResource(R.drawable.round_corner_blank_yellow);
		} else {
			actionButton.setText("已开启");
			actionButton.setEnabled(false);
			actionButton.setBackgroundResource(R.drawable.round_corner_blank_grey);
		}
	}
	
	/**
	 * Returns false when checkOp reports a mode other than MODE_ALLOWED or cannot be called.
	 */
	private boolean isAppOpAllowed(Context c, int op) {
        // Below API 19 the check is skipped and true is returned, so onStart shows the disabled
        // grey "already on" state.
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager appOpsManager = ((AppOpsManager) c.getSystemService(Context.APP_OPS_SERVICE));
            try {
                Class clazz = appOpsManager.getClass();
                Class[] paramClassArgs = new Class[3];
                paramClassArgs[0] = Integer.TYPE;
                paramClassArgs[1] = Integer.TYPE;
                paramClassArgs[2] = String.class;
                Class.forName(appOpsManager.getClass().getName());
                // getDeclaredMethod searches only methods declared on the runtime class itself,
                // not its superclasses.
                Method dispatchMethod = clazz.getDeclaredMethod("checkOp", paramClassArgs);
                // The uid comes from Binder.getCallingUid and the package name from the passed
                // context, matching checkOp's (op, uid, package) parameters.
                int mode = (Integer) dispatchMethod.invoke(appOpsManager, op, Binder.getCallingUid(), c.getPackageName());
                return (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                // A reflection failure counts as not allowed, so the button stays tappable and
                // the user can open settings.
                return false;
            }
        }
        return true;
    }

	private void openAppSettings() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// API 9 and above use the application-details action with a package URI; older releases
		// target the settings component directly and pass the package name as an extra.
		if (Build.VERSION.SDK_INT >= 9) {
		    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
		    intent.setAction(Intent.ACTION_VIEW);
		    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		    intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
		} 
		activity.startActivity(intent);
	}

	private void findViews(View contentView) {
		titleView = (TextView) contentView.findViewById(R.id.tv_title);
		actionButton = (TextView) contentView.findViewById(R.id.tv_action_button);
	}

	private void setListener() {
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAppSettings();
			}
		});
	}

	private void init() {
	}
}
