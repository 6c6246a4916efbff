/*
 * Drives the screen that edits the user's current company, from loading it off the server to
 * saving it back. `initView` binds the views and registers on EventBus, then `loadCompany` fetches
 * the details, and `fillCompanyInfo` fills the form, starts a reverse geocode and asks for the
 * picture-upload quota so `showPictures` can build the picture grid. Location comes from a map
 * picker after a permission check, labels come back through `setLabels`, and a chosen place
 * arrives through `onPoiSelected`. `submitForm` validates the form, uploads any pending local
 * pictures first, then saves through `CompanyEditTask`. A successful save rewrites the cached
 * `UserInfo`, announces the change and finishes the activity. The methods share `company`,
 * `position`, `labelStates`, `pictureUrls` and `pictureAdapter`.
 */
package com.jalvonex.supercarstore.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.CompanyDetailInfoRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MapLocationResult;
import com.jalvonex.supercarstore.model.PicBean;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.Position;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.SelectCompanyLabelTypeResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import adapter2.PictureUploadAdapter;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import permission.LocalStore;
import app.task2.CompanyDetailTask;
import app.task2.CompanyEditTask;
import app.task2.ImageUploader;
import app.task2.PictureUploadInfoTask;
import app.util3.FileUtils;
import app.util3.ListUtils;
import app.util3.Logger;
import app.util3.MapNavigation;
import app.util3.SoftKeyboardUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.java.tools.string.StringUtils;

@SuppressLint("UseSparseArrays")
public class CompanyEditFragment extends BaseProgressFragment implements OnClickListener {
	private static final String TAG = CompanyEditFragment.class.getSimpleName();
	private Activity activity;
	private RoundedImageView ownerAvatar;
	private TextView ownerNameView;
	private TextView ownerPhoneView;
	private TextView companyDetailView;
	private EditText nameEdit;
	private EditText shortNameEdit;
	private EditText telephoneEdit;
	private EditText alternativeTelephoneEdit;
	private EditText bankNameEdit;
	private EditText bankAccountEdit;
	private RecyclerView pictureList;
	private PictureUploadAdapter pictureAdapter;
	/**
	 * Taken from the loaded company and never edited on this screen; `submitForm` copies it back
	 * only when it is non-empty.
	 */
	private String introduction;
	/**
	 * The current company from `LocalStore`, set once in `loadCompany`. The server result does not
	 * replace it; `submitForm` only reuses its id and chain/central flags.
	 */
	private Company company;
	/**
	 * Replaced by the server's picture list in `fillCompanyInfo`. It is sent as-is when no adapter
	 * exists yet, and it is reused to rebuild the grid after a VIP purchase.
	 */
	private ArrayList<String> pictureUrls = new ArrayList<String>();
	private TextView pictureCountText;
	private LinearLayout labelLayout;
	private FlexboxLayout labelContainer;
	private LinearLayout locationLayout;
	private TextView addressTextView;
	private EditText addressEdit;
	private MessageDialog permissionDialog;
	/**
	 * Comes from the loaded company, is replaced by a chosen place or by the default position when
	 * permission is denied, and is submitted unchanged; it may be null.
	 */
	private Position position;
	/**
	 * Order here is the order in which label chips are shown and label values are submitted.
	 */
	private List<State> labelStates = new ArrayList<State>();
	/**
	 * Set true only when the save task publishes progress and cleared when it finishes; read
	 * through `isSaving`.
	 */
	private boolean saving = false;

	/**
	 * Builds the grid items: one `PicBean` per existing URL, then an optional "add" marker string
	 * that the adapter shows as the add tile.
	 */
	private void showPictures(ArrayList<String> urlList, PictureUploadTypeResult typeResult) {
		List<Object> list = new ArrayList<Object>();
		if (!ListUtils.isEmpty(urlList)) {
			for (String pictureUrl : urlList) {
				PicBean picBean = new PicBean();
				picBean.picture = pictureUrl;
				list.add(picBean);
			}
		}
		// Worked example with `freeNum` 3 and `payNum` 6: without VIP, or with an expired VIP, the
		// count is 3; with an active VIP it is 9.
		int maxPictureCount = typeResult.freeNum;
		if (typeResult.hasVipFeature && typeResult.unExpired) {
			maxPictureCount = typeResult.freeNum + typeResult.payNum;//获取可以上传的图片数量
		}
		// The add tile is offered while fewer pictures exist than the free plus paid total. With 3
		// + 6 and 9 pictures, no tile is added. An empty list always gets the tile.
		if (list.size() < typeResult.freeNum + typeResult.payNum || list.size() == 0) {
			list.add("str_item_add_pic");
		}
		// The "up to limit" text shows the full total for users without the VIP feature (unless
		// `vipFeature` is -2) or with an expired VIP; otherwise the text shows the count allowed
		// now.
		if ((!typeResult.hasVipFeature && typeResult.vipFeature != -2) || (typeResult.hasVipFeature && !typeResult.unExpired)) {
			pictureCountText.setText(getResources().getString(R.string.str_pictures_up_to_limit, typeResult.freeNum + typeResult.payNum));
		} else {
			pictureCountText.setText(getResources().getString(R.string.str_pictrues_count_upload, maxPictureCount));
		}
		// The grid uses four columns; the same layout manager is handed to the adapter as well as
		// to the list.
		GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
		// A fresh adapter is built from `urlList` alone, so any picks held by a previous adapter
		// are not carried over. The 5 matches the upload type sent in `queryPictureUploadType`.
		pictureAdapter = new PictureUploadAdapter(list, activity, typeResult,layoutManager, 5);
		pictureList.setLayoutManager(layoutManager);
		pictureList.setAdapter(pictureAdapter);
	}

	/**
	 * Without a stored user or current company, the request goes out with no `companyId`.
	 */
	private void loadCompany() {
		UserInfo user = LocalStore.getUserInfo();
		if(user != null) {
			company = user.curCompany;
		}
		CompanyDetailInfoRequest request = new CompanyDetailInfoRequest();
		if (company != null) {
			request.companyId = company.companyId;
		}
		CompanyDetailTask task = new CompanyDetailTask(activity, new TaskListener<ResponseResult<Company>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<Company> result) {
				dismissProgressDialog();
				String message = activity.getString(R.string.str_get_data_fail);
				boolean success = false;
				// A null result keeps the default failure text; otherwise the server's message is
				// shown whenever `success` is false.
				if (result != null) {
					message = result.msg;
					success = result.success;
					if (success) {
						if (result.resultObject != null) {
							fillCompanyInfo(result.resultObject);
						}
					}
				}
				if (!success) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * Fetches the quota for upload type 5. Only a successful reply that carries an object builds
	 * the grid; a null or failed reply offers a retry with the same URLs.
	 */
	private void queryPictureUploadType(final ArrayList<String> uploadedPictureUrl) {
		PictureUploadInfoTask pictureUploadTask = new PictureUploadInfoTask(activity, new TaskListener<ResponseResult<PictureUploadTypeResult>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<PictureUploadTypeResult> result) {
				dismissProgressDialog();
				boolean success = false;
				String message = activity.getString(R.string.str_get_data_fail);
				if (result != null && result.success) {
					success = true;
					if (result.resultObject != null) {
						showPictures(uploadedPictureUrl,result.resultObject);
					}
				}
				if (!success) {
					showReloadDialog(uploadedPictureUrl);
				}
			}
		});
		QueryPictureUploadTypeRequest request = new QueryPictureUploadTypeRequest();
		request.pictureUploadType = 5;
		pictureUploadTask.setRequest(request);
		pictureUploadTask.execute();
	}

	/**
	 * Sends the assembled company. `onPreExecute` shows the progress dialog and `onPostExecute`
	 * always dismisses it before checking the outcome.
	 */
	private void saveCompany(Company company) {
		CompanyEditTask task = new CompanyEditTask(activity, new TaskListener<ResponseResult<Company>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {
				saving = true;
			}

			@Override
			public void onPostExecute(ResponseResult<Company> result) {
				dismissProgressDialog();
				saving = false;
				String message = activity.getString(R.string.str_get_data_fail);
				boolean success = false;
				if (result != null) {
					message = result.msg;
					success = result.success;
					if (success) {
						SoftKeyboardUtils.hideKeyboard(nameEdit, activity);
						// On success, the returned company becomes the cached current company in
						// `LocalStore`.
						UserInfo userInfo = LocalStore.getUserInfo();
						userInfo.curCompany = result.resultObject;
						userInfo.curCompany.companyId = result.resultObject.companyId;
						userInfo.curCompany.position = result.resultObject.position;
						userInfo.curCompany.companyName = result.resultObject.companyName;
						LocalStore.setUserInfo(userInfo);
						// This runs after the write above, so the user info it reads back already
						// holds the new current company.
						updateCachedCompany(result.resultObject);
						// The broadcast and the EventBus message let other screens reload company
						// data before this activity finishes.
						Intent certificationBroadcastIntent = new Intent(Actions.ACTION_COMPANY_INFO_CHANGED);
						activity.sendBroadcast(certificationBroadcastIntent);
						EventMessage eventMessage = new EventMessage();
						eventMessage.setAction("refresh_company_info");
						EventBus.getDefault().post(eventMessage);
						activity.finish();
						FileUtils.clearDirectory(FileUtils.picTempDir);
					}
				}
				if (!success) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(company);
		task.execute();
	}

	/**
	 * Copies only the new name onto the first entry in `companyInfoList` whose id matches. The
	 * saved company must carry a non-null `companyId` for the comparison.
	 */
	private void updateCachedCompany(Company company) {
		if (company == null)
			return;
		UserInfo userInfo = LocalStore.getUserInfo();
		ArrayList<Company> companyList = new ArrayList<Company>();
		if (userInfo != null) {
			companyList = userInfo.companyInfoList;
		}
		if (companyList != null && companyList.size() > 0) {
			Iterator<Company> iterator = companyList.iterator();
			while (iterator.hasNext()) {
				Company c = iterator.next();
				if (company.companyId.equals(c.companyId)) {
					c.companyName = company.companyName;
					break;
				}
			}
		}
		userInfo.companyInfoList = companyList;
		LocalStore.setUserInfo(userInfo);
	}

	/**
	 * Confirm re-runs the quota query with the same list. Cancel leaves the grid unbuilt, so
	 * `pictureAdapter` stays null and `submitForm` falls back to `pictureUrls`.
	 */
	private void showReloadDialog(final ArrayList<String> uploadedPictureUrl) {
		MessageDialog loadFailDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {

			@Override
			public void onConfirmClick() {
				queryPictureUploadType(uploadedPictureUrl);
			}

			@Override
			public void onCancelClick() {

			}
		});
		loadFailDialog.setTitleText("提示");
		loadFailDialog.setMessage(activity.getResources().getString(R.string.str_load_fail));
		loadFailDialog.setConfirmText("重新加载");
		loadFailDialog.setCancelText("取消");
		loadFailDialog.show();
	}

	/**
	 * Explains the location use before the system prompt appears. The dialog is kept in a field so
	 * its own callbacks can dismiss it; confirm starts the permission request.
	 */
	private void showLocationPermissionDialog() {
		permissionDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {

			@Override
			public void onCancelClick() {
				permissionDialog.dismiss();
			}

			@Override
			public void onConfirmClick() {
				requestPermission();
				permissionDialog.dismiss();
			}
		});
		permissionDialog.setFinishOnBack(true);
		permissionDialog.setTitleText("位置权限使用说明");
		permissionDialog.setMessage("用于定位车店位置，方便车主导航到店");
		permissionDialog.setConfirmText("去设置");
		permissionDialog.setCancelVisible(true);
		permissionDialog.setConfirmEnabled(true);
		permissionDialog.show();
	}

	/**
	 * Uploads the local paths first; the company is saved only from `onSuccess`. On failure a
	 * toast is shown and nothing is saved.
	 */
	private void uploadCompanyPictures(final Company company, final ArrayList<String> unuploadedPics) {
		ImageUploader pictureUploader = new ImageUploader(activity, unuploadedPics, new ImageUploader.UploadCallback() {

			@Override
			public void onSuccess(ArrayList<String> uploadedPictureUrls) {
				// The submitted pictures are the already uploaded URLs followed by the new ones.
				// Example: 2 existing plus 3 new gives 5 URLs.
				ArrayList<String> uploadedPictures = pictureAdapter.getUploadedUrls();
				uploadedPictures.addAll(uploadedPictureUrls);
				company.companyPictures = uploadedPictures;
				saveCompany(company);
				pictureAdapter.setUploadedUrls(uploadedPictureUrls);
			}

			@Override
			public void onFail() {
				Toast.makeText(activity, activity.getResources().getString(R.string.str_upload_imgae_fail), Toast.LENGTH_SHORT).show();
			}
		});
		pictureUploader.start();
	}

	private void requestPermission() {
		// The map picker opens whether or not the permission is granted.
		Acp.getInstance(activity).request(new AcpOptions.Builder().setPermissions(Manifest.permission.ACCESS_FINE_LOCATION).build(), new AcpListener() {

			@Override
			public void onGranted() {
				ActivityNavigator.openMapAddressSelect(activity,position);
			}

			@Override
			public void onDenied(List<String> permissions) {
				// On denial, any loaded position is replaced by the default position, so the
				// picker has a place to start from.
				position = MapNavigation.getDefaultPosition();
				ActivityNavigator.openMapAddressSelect(activity, position);
			}
		});
	}

	/**
	 * Only these three views get click handling here; `onClick` routes them.
	 */
	private void setListener() {
		companyDetailView.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		labelLayout.setOnClickListener(this);
	}

	/**
	 * Appends one inflated chip per label in list order without clearing first, so callers empty
	 * `labelContainer` beforehand.
	 */
	private void addLabelViews() {
		for (int i = 0; i < labelStates.size(); i++) {
			State state = labelStates.get(i);
			View labelView = LayoutInflater.from(activity).inflate(R.layout.label_flex_item, null);
			TextView labelTextView = (TextView) labelView.findViewById(R.id.tv_label);
			labelTextView.setText(state.getDesc());
			labelContainer.addView(labelView);
		}
	}

	private void openLocationPicker() {
		// Runtime permission checks apply only from Android 6.0 (API 23); on older versions the
		// permission is granted at install, so the picker opens directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				showLocationPermissionDialog();
			} else {
				ActivityNavigator.openMapAddressSelect(activity,position);
			}
		} else {
			ActivityNavigator.openMapAddressSelect(activity,position);
		}
	}

	private void fillCompanyInfo(Company company) {
		if (company == null)
			return;
		// The default avatar is set first so it stays when the owner has no head icon.
		ownerAvatar.setDefaultImage(R.drawable.avatar_owner);
		if (company.createOwner != null) {
			if (!TextUtils.isEmpty(company.createOwner.headicon)) {
				ownerAvatar.loadImage(company.createOwner.headicon);
			}
			ownerNameView.setText(company.createOwner.realName);
			ownerPhoneView.setText(company.createOwner.phone);
		} else {
			ownerNameView.setText("");
			ownerPhoneView.setText("");
		}
		introduction = company.introduction;
		// Focuses the name field and puts the cursor after the loaded name.
		nameEdit.requestFocus();
		nameEdit.setText(company.companyName);
		nameEdit.setSelection(nameEdit.length());
		shortNameEdit.setText(company.shortName);
		addressEdit.setText(company.address);
		telephoneEdit.setText(company.telephone);
		alternativeTelephoneEdit.setText(company.alternativeTelephone);
		this.position = company.position;
		// The province/city/district line in `addressTextView` is filled later by the background
		// geocode.
		if(position != null) {
			reverseGeocode(position.latitude,position.longitude);
		}
		bankNameEdit.setText(company.bankName);
		bankAccountEdit.setText(company.bankAccount);
		pictureUrls = company.companyPictures;
		// Building the picture grid waits on the quota reply, so the grid appears after the form
		// fields.
		queryPictureUploadType(pictureUrls);
		// Old chips are always removed, but `labelStates` is replaced only for a non-empty list;
		// otherwise it keeps its earlier contents.
		labelContainer.removeAllViews();
		if (company.companyLabelTypesOption != null && company.companyLabelTypesOption.size() > 0) {
			labelStates = company.companyLabelTypesOption;
			addLabelViews();
		}
	}

	/**
	 * Looks up every view once; `initView` calls this before any listener or data code touches the
	 * fields.
	 */
	private void bindViews(View contentView) {
		ownerAvatar = (RoundedImageView) contentView.findViewById(R.id.riv_avatar);
		ownerNameView = (TextView) contentView.findViewById(R.id.tv_name);
		ownerPhoneView = (TextView) contentView.findViewById(R.id.tv_phone);
		companyDetailView = (TextView) contentView.findViewById(R.id.tv_company_detail);
		pictureCountText = (TextView) contentView.findViewById(R.id.tv_pictures_limit);
		nameEdit = (EditText) contentView.findViewById(R.id.et_name);
		shortNameEdit = (EditText) contentView.findViewById(R.id.et_short_name);
		locationLayout = (LinearLayout) contentView.findViewById(R.id.ll_location);
		addressTextView = (TextView) contentView.findViewById(R.id.tv_address);
		addressEdit = (EditText) contentView.findViewById(R.id.et_address);
		alternativeTelephoneEdit = (EditText) contentView.findViewById(R.id.et_alternative_telephone);
		labelLayout = (LinearLayout) contentView.findViewById(R.id.ll_company_label);
		labelContainer = (FlexboxLayout) contentView.findViewById(R.id.fl_flex_box);
		telephoneEdit = (EditText) contentView.findViewById(R.id.et_telephone);
		pictureList = (RecyclerView) contentView.findViewById(R.id.rv_company_pictures);
		bankNameEdit = (EditText) contentView.findViewById(R.id.et_bank_name);
		bankAccountEdit = (EditText) contentView.findViewById(R.id.et_bank_account);
		pictureList = (RecyclerView) contentView.findViewById(R.id.rv_company_pictures);
	}

	/**
	 * Resolves the stored coordinates to a province/city/district line. The HTTP call runs on a
	 * new thread because Android forbids network access on the main thread.
	 */
	private void reverseGeocode(final String latitude, final String longitude) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					// The coordinate strings go into the query as latitude then longitude, with
					// the JSON output format requested.
					String url = "http://api.map.baidu.com/geocoder?location=" + latitude + "," + longitude + "&output=json";
					Logger.debug(TAG, "@@...scs...request url = " + url);
					HttpGet request = new HttpGet(url);
					HttpResponse httpResponse = httpClient.execute(request);
					// Any status other than 200 is ignored and leaves the address line unchanged.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = "";
						InputStream inputStream = httpResponse.getEntity().getContent();
						BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream,"UTF-8"));
						StringBuilder sb = new StringBuilder();
						String line = null;
						try {
							while ((line = reader.readLine()) != null) {
								sb.append(line);
							}
						} finally {
							reader.close();
						}
						strResult = sb.toString();
						// Gson's `TypeToken` only supplies the target type; fastjson does the
						// parsing.
						Type token = new TypeToken<MapLocationResult>() {}.getType();
						Logger.debug(TAG, "@@...scs...responseJson = " + strResult.trim());
						final MapLocationResult result = JSON.parseObject(strResult, token);
						// Views may only be changed on the UI thread, so the text is posted there.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Joins the non-null parts with spaces. Example: province "P",
								// city null, district "D" gives "P D". An incomplete result leaves
								// the text untouched.
								StringBuilder sb = new StringBuilder();
								if (result != null && result.result != null && result.result.addressComponent != null) {
									if (result.result.addressComponent.province != null) {
										sb.append(result.result.addressComponent.province);
									}
									if (result.result.addressComponent.city != null) {
										sb.append(" " + result.result.addressComponent.city);
									}
									if (result.result.addressComponent.district != null) {
										sb.append(" " + result.result.addressComponent.district);
									}
									Logger.debug(TAG, "@@...scs... sb string "+sb.toString());
									addressTextView.setText(sb.toString());
								}
							}
						});
						// The stream is closed after the UI update is posted; the reader was
						// already closed above.
						inputStream.close();
					}
				} catch (ClientProtocolException e) {	
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The connection manager is shut down on every path, including errors.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}


	@Override
	protected int getContentView() {
		return R.layout.fragment_edit_company;
	}

	/**
	 * 校验表单并提交车店信息
	 */
	public void submitForm() {
		// Only the id is reused from the cached company, so the request describes the record to
		// update.
		Company c = new Company();
		if (company != null) {
			c.companyId = company.companyId;
		}
		// Name, short name, telephone and address are checked in that order; the first empty one
		// shows a toast and aborts the submit.
		String companyName = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(companyName)) {
			Toast.makeText(activity, "请输入车店名称", Toast.LENGTH_SHORT).show();
			return;
		} else {
			c.companyName = companyName;
		}
		String shortName = shortNameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(shortName)) {
			Toast.makeText(activity, "请输入车店简称", Toast.LENGTH_SHORT).show();
			return;
		} else {
			c.shortName = shortName;
		}

		String telephone = telephoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(telephone)) {
			Toast.makeText(activity, "请输入联系电话", Toast.LENGTH_SHORT).show();
			return;
		}
		String address = addressEdit.getText().toString();
		if(StringUtils.isEmpty(address)) {
			ToastUtils.showSampleToast(activity, "请输入门店详细地址");
			return;
		}else {
			c.address = address;
		}		
		// The position is sent as held, possibly null when it was never loaded or chosen.
		c.position = position;
		c.telephone = telephone;
		c.alternativeTelephone = alternativeTelephoneEdit.getText().toString().trim();
		c.bankName = bankNameEdit.getText().toString().trim();
		c.bankAccount = bankAccountEdit.getText().toString().trim();
		// The chain and central flags cannot be edited here and are copied from the cached
		// company.
		if(company != null) {
			c.isCentralCompany = company.isCentralCompany;
			c.isChainCompany = company.isChainCompany;
		}		
		// Only label values are sent, in `labelStates` order.
		if(labelStates != null && labelStates.size() > 0) {
			c.companyLabelTypes = new ArrayList<String>();
			for(State state : labelStates) {
				c.companyLabelTypes.add(state.getValue());
			}
		}
		if (!TextUtils.isEmpty(introduction)) {
			c.introduction = introduction;
		}
		// With no adapter (the quota query has not succeeded yet), the loaded URLs are saved
		// unchanged.
		if (pictureAdapter == null) {
			c.companyPictures = pictureUrls;
			saveCompany(c);
			return;
		}
		// Pending local pictures force an upload first, and saving continues from the upload
		// callback.
		ArrayList<String> unuploadedPics = pictureAdapter.getUnuploadedPaths();
		if (ListUtils.isEmpty(unuploadedPics)) {
			c.companyPictures = pictureAdapter.getUploadedUrls();
			saveCompany(c);
		} else {
			uploadCompanyPictures(c, unuploadedPics);
		}
	}

	/**
	 * Replaces the labels with the map's values in its iteration order and rebuilds the chips; a
	 * null or empty map clears them.
	 */
	public void setLabels(Map<String, State> selectedLabels) {
		labelStates.clear();
		if(selectedLabels != null && selectedLabels.size() > 0) {
			Iterator<Map.Entry<String, State>> iterator = selectedLabels.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, State> entry  = iterator.next();
				labelStates.add(entry.getValue());
			}
		}
		labelContainer.removeAllViews();
		addLabelViews();
	}

	public void onPoiSelected(PoiInfo poiInfo) {
		if(poiInfo != null) {
			// Builds "province city area" and skips null parts. Example: city "C" and area "A"
			// with no province gives " C A".
			StringBuilder addressTips = new StringBuilder();
			if (poiInfo.province != null) {
				addressTips.append(poiInfo.province);	
			}
			if (poiInfo.city != null) {
				addressTips.append(" " + poiInfo.city);
			}
			if (poiInfo.area != null) {
				addressTips.append(" " + poiInfo.area);
			}
			addressTextView.setText(addressTips.toString());
			addressEdit.setText(poiInfo.address);
			// Puts the cursor after the filled-in address, which may be empty.
			addressEdit.setSelection(addressEdit.getText().length());

			// A new position replaces the old one even when the place has no coordinates; latitude
			// and longitude then stay null and only `desc` is set.
			Position position = new Position();
			this.position = position;
			position.desc = poiInfo.address;
			if (poiInfo.location != null) {
				position.latitude = String.valueOf(poiInfo.location.latitude);
				position.longitude = String.valueOf(poiInfo.location.longitude);
			}
		}
	}

	/**
	 * Registers before loading so a VIP purchase event that arrives during the load still triggers
	 * a re-query.
	 */
	public void init() {
		EventBus.getDefault().register(this);
		loadCompany();
	}

	@Override
	protected void initView(View contentView) {
		// `activity` must be set first, since every task, dialog and toast uses it; views are
		// bound before the listeners and data loading use them.
		activity = getActivity();
		bindViews(contentView);
		setListener();
		init();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded to the picture adapter, which handles the picture picks.
		pictureAdapter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_company_label:
		case R.id.fl_flex_box:
			ActivityNavigator.openListCompanyLabel(activity, getSelectedLabels());
			break;
		case R.id.tv_company_detail:
			ActivityNavigator.openEditCompanyChangeCreateOwner(activity, company);
			break;
		case R.id.ll_location:
			openLocationPicker();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The guard avoids unregistering when `init` never ran.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Runs on the main thread so it can show dialogs and rebuild the grid. After a VIP purchase it
	 * re-queries the quota using the last loaded `pictureUrls`.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(EventMessage message) {
		if ("vip_feature_bought_success".equals(message.getAction())) {
			queryPictureUploadType(pictureUrls);
		}
	}

	public boolean isSaving() {
		return saving;
	}

	/**
	 * Keys the map by label value, so two labels with the same value collapse to the later one.
	 */
	public SelectCompanyLabelTypeResult getSelectedLabels() {
		SelectCompanyLabelTypeResult result = new SelectCompanyLabelTypeResult();
		for(State label : labelStates) {
			result.selectCompanyLabel.put(label.getValue(), label);
		}
		return result;
	}
}
