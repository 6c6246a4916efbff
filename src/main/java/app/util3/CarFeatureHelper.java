/*
 * Checks features and starts account-related UI work. Two lookups read the feature list from the
 * user info held in LocalStore. The other methods start AvailableCarListTask, whose listener shows
 * a progress dialog and then a CarInfoDialog or a toast; open an SMS compose intent; or run
 * RegisterRegIdTask to upload the push device id. The only shared state is carDialog, which holds
 * the most recently shown car dialog.
 */
package app.util3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.DtoFeature;
import com.jalvonex.supercarstore.model.EditMemberInfoRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.CarInfoDialog;

import java.util.ArrayList;

import app.task2.RegisterRegIdTask;
import app.task2.AvailableCarListTask;

import permission.LocalStore;

public class CarFeatureHelper {

	/**
	 * True when any entry with this feature name is in state BOUGHT. Null user info or an empty
	 * list gives false, and featureName must be non-null because equals is called on it.
	 */
	public static boolean hasBoughtFeature(String featureName) {
		UserInfo userInfo = LocalStore.getUserInfo();
		if (userInfo != null && userInfo.featureList != null
				&& userInfo.featureList.size() > 0) {
			for (DtoFeature feature : userInfo.featureList) {
				if (featureName.equals(feature.feature)
						&& "BOUGHT".equals(feature.usingState)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasValidFeature(String featureName) {
		UserInfo userInfo = LocalStore.getUserInfo();
		if (userInfo != null && userInfo.featureList != null
				&& userInfo.featureList.size() > 0) {
			for (DtoFeature feature : userInfo.featureList) {
				if (featureName.equals(feature.feature)) {
					// An entry counts when it never expires, or when its expiry time is set and
					// DateUtils reports it not past. An expired entry lets the loop go on to check
					// later entries with the same name.
					if (feature.validForever) {
						return true;
					} else {
						if (!TextUtils.isEmpty(feature.expiredTime)
								&& DateUtils.isNotPast(feature.expiredTime)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	static void showCarList(Activity activity, ArrayList list) {
		showCarDialog(activity, list);
	}

	private static CarInfoDialog carDialog;

	public static void queryAvailableCars(final Activity activity, String cardId) {
		EditMemberInfoRequest request = new EditMemberInfoRequest();
		request.cardId = cardId;
		request.isListAll = false;
		AvailableCarListTask task = new AvailableCarListTask(activity,
				new TaskListener<ResponseResult<ArrayList<CarInfo>>>() {
					@Override
					public void onPreExecute() {
						DialogHelper.showProgress(activity);
					}

					@Override
					public void onPostExecute(
							ResponseResult<ArrayList<CarInfo>> result) {
						DialogHelper.dismissProgress(activity);
						boolean executeResult = false;
						// The resource error text is only the fallback for a null result; any
						// non-null result replaces it with the server message.
						String errorMsg = activity.getString(R.string.error_request);
						if (result != null) {
							errorMsg =  result.msg;
							if(result.success){
								// Success counts even when the list is empty, so then only the
								// no-cars toast appears, not the error toast.
								executeResult = true;
								if (result.resultObject!=null&&result.resultObject.size()>0) {
									showCarList(activity, result.resultObject);
								} else {
									Toast.makeText(activity,
											"无可用车辆",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
						if (!executeResult) {
							Toast.makeText(activity, errorMsg,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onProgressUpdate(String... values) {
					}
				});
		task.setRequest(request);
		task.execute();
	}

	public static void openSmsApp(Activity activity, String smsBody) {
		// Any failure to start the activity, such as no app handling this type, is printed and
		// ignored.
		try {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			smsIntent.putExtra("sms_body", smsBody);
			smsIntent.setType("vnd.android-dir/mms-sms");
			activity.startActivity(smsIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void showCarDialog(Activity activity, ArrayList<CarInfo> list) {
		// Each call builds a new dialog and replaces the stored reference; earlier dialogs are not
		// dismissed here.
		carDialog = new CarInfoDialog(activity,list);
		carDialog.setTitleText("可用车辆范围");
		carDialog.show();
	}

	public static void onUserInfoRefreshed(Context context, UserInfo userInfo) {
	}
	
	/**
	 * 上传推送设备号以绑定设备
	 * @param activity
	 * @param userInfo
	 */
	public static void bindPushDevice(Activity activity,UserInfo userInfo) {
		// Does nothing when there is no user; errors from the push service are printed and
		// swallowed.
		if (userInfo!=null) {
			try {
				uploadPushDeviceId(activity, PushServiceFactory.getCloudPushService().getDeviceId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void uploadPushDeviceId(Activity activity,String deviceId) {
		// A null or empty device id is not uploaded, and the task's listener ignores the result.
		if(TextUtils.isEmpty(deviceId)){
			return;
		}
		RegisterRegIdTask registerRegIdTask = new RegisterRegIdTask(activity, new TaskListener<ResponseResult<Void>>() {
			@Override
			public void onProgressUpdate(String... values) {
			}
			@Override
			public void onPreExecute() {
			}
			@Override
			public void onPostExecute(ResponseResult<Void> result) {
			}
		});
		registerRegIdTask.execute(deviceId);
	}
	
}
