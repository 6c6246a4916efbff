/*
 * Screen for creating or editing a member card type: a name, a share flag, a description and four
 * discount settings (ordinary goods and service category discounts, plus special goods and service
 * discount or fixed-price lists). onCreate finds the views, binds clicks, then initData reads an
 * optional serialized MemberCardSortDetail from the intent; if it is present the screen is in edit
 * mode and fillViews copies its values into the form and the four discount holders. The discount
 * buttons open sub-editors through ActivityNavigator, and EventBus messages with matching actions
 * are routed by onEventMainThread into setters that store each holder and show or hide its
 * indicator icon. Saving builds a MemberEditCardSortDetail, runs CardSortSaveTask, and on success
 * posts a "member_card_sort_edit" event carrying the returned detail before closing.
 */
package com.jalvonex.supercarstore.activity.bottom2top;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsDiscountCategory;
import com.jalvonex.supercarstore.model.MemberCardSortDetail;
import com.jalvonex.supercarstore.model.MemberEditCardSortDetail;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceDiscountCategory;
import com.jalvonex.supercarstore.model.SpecialGoodsDiscount;
import com.jalvonex.supercarstore.model.SpecialServiceDiscount;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.CardSortSaveTask;

import app.util3.DialogHelper;
import app.util3.SoftKeyboardUtils;

import permission.LocalStore;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

/**
 * All clickable views share this activity as their listener, and onClick switches on the view id.
 */
public class MemberCardSortEditAct extends BaseBottom2TopWindowAct implements
		View.OnClickListener {
	public static final String TAG = MemberCardSortEditAct.class
			.getSimpleName();
	/** 根布局 */
	private LinearLayout rootLayout;
	/** 标题 */
	private TextView titleView;
	/** 保存 */
	private TextView saveView;
	/** 后退 */
	private ImageView backView;
	/** 卡名称 */
	private EditText cardNameEdit;
	/** 分享布局 */
	private LinearLayout shareLayout;
	/** 分享 */
	private ImageView shareIcon;
	/** 是否分享 */
	private boolean isShare;
	/** 描述 */
	private EditText descriptionEdit;
	/** 普通项目折扣指示图标 */
	private ImageView goodsDiscountIcon;
	/** 普通服务折扣指示图标 */
	private ImageView serviceDiscountIcon;
	/** 特殊商品折扣或一口价指示图标 */
	private ImageView specialGoodsIcon;
	/** 特殊服务折扣或一口价指示图标 */
	private ImageView specialServiceIcon;
	/** 普通服务折扣 */
	private TextView serviceDiscountButton;
	/** 特殊服务折扣或一口价 */
	private TextView specialServiceButton;
	/** 普通项目折扣 */
	private TextView goodsDiscountButton;
	/** 特殊商品折扣或一口价 */
	private TextView specialGoodsButton;
	/** 卡种详情，不为空即编辑界面，否则为新增界面 */
	private MemberCardSortDetail cardDetail;
	/** 普通项目折扣数据 */
	private GoodsDiscountCategory goodsDiscountCategory;
	/** 普通服务折扣数据 */
	private ServiceDiscountCategory serviceDiscountCategory;
	/** 特殊商品折扣或一口价数据 */
	private SpecialGoodsDiscount specialGoodsDiscount;
	/** 特殊服务折扣或一口价数据 */
	private SpecialServiceDiscount specialServiceDiscount;
	/**
	 * Set to this in onCreate and used as the Context for navigation, toasts and the progress
	 * dialog, and as the EventBus subscriber, so it must be assigned before any of those run.
	 */
	private Activity activity;

	/**
	 * Must run after setContentView, because every lookup searches the inflated
	 * act_member_card_sort_edit layout.
	 */
	private void findViews() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		backView = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_name);
		saveView = (TextView) findViewById(R.id.tv_save);
		cardNameEdit = (EditText) findViewById(R.id.et_card_name);
		shareLayout = (LinearLayout) findViewById(R.id.ll_share);
		shareIcon = (ImageView) findViewById(R.id.iv_share);
		shareIcon = (ImageView) findViewById(R.id.iv_share);
		descriptionEdit = (EditText) findViewById(R.id.et_description);
		goodsDiscountIcon = (ImageView) findViewById(R.id.iv_goods_discount);
		serviceDiscountIcon = (ImageView) findViewById(R.id.iv_service_discount);
		specialGoodsIcon = (ImageView) findViewById(R.id.iv_goods_special);
		specialServiceIcon = (ImageView) findViewById(R.id.iv_service_special);
		goodsDiscountButton = (TextView) findViewById(R.id.tv_goods_discount);
		serviceDiscountButton = (TextView) findViewById(R.id.tv_service_discount);
		specialGoodsButton = (TextView) findViewById(R.id.tv_goods_special);
		specialServiceButton = (TextView) findViewById(R.id.tv_service_special);
		saveView = (TextView) findViewById(R.id.tv_save);
	}

	/**
	 * Does work only in edit mode. The ordinary discount holders are marked isModify only when
	 * their source list is non-empty, so a card with no category discounts shows no indicator and,
	 * unless edited later, sends no category list on save.
	 */
	private void fillViews() {
		if (cardDetail != null) {
			titleView.setText("编辑卡种");

			String cardName = cardDetail.cardName;
			if (!TextUtils.isEmpty(cardName)) {
				cardNameEdit.setText(cardName);
				// Puts the cursor after the prefilled name, not at the start.
				cardNameEdit.setSelection(cardNameEdit.length());
			} else {
				cardNameEdit.setText("");
			}

			// Keeps the isShare field in step with the icon shown, so that the first toggleShare
			// flips from the right state.
			if (cardDetail.isShare) {
				isShare = true;
				shareIcon.setImageResource(R.drawable.opened_btn);
			} else {
				isShare = false;
				shareIcon.setImageResource(R.drawable.closed_btn);
			}

			descriptionEdit.setText(cardDetail.description);

			GoodsDiscountCategory goodsDiscountCategory = new GoodsDiscountCategory();
			goodsDiscountCategory.goodsDiscountCategoryList = cardDetail.cardGoodsDiscountCategoryList;
			if (cardDetail.cardGoodsDiscountCategoryList != null
					&& cardDetail.cardGoodsDiscountCategoryList.size() > 0) {
				goodsDiscountCategory.isModify = true;
			}
			setGoodsDiscountCategory(goodsDiscountCategory);

			ServiceDiscountCategory serviceDiscountCategory = new ServiceDiscountCategory();
			serviceDiscountCategory.serviceDiscountCategoryList = cardDetail.cardServiceDiscountCategoryList;
			if (cardDetail.cardServiceDiscountCategoryList != null
					&& cardDetail.cardServiceDiscountCategoryList.size() > 0) {
				serviceDiscountCategory.isModify = true;
			}
			setServiceDiscountCategory(serviceDiscountCategory);

			// The special holders carry no modify flag; their indicators depend only on whether
			// the wrapped list is non-empty.
			SpecialGoodsDiscount specialGoodsDiscount = new SpecialGoodsDiscount();
			specialGoodsDiscount.specialGoodsList = cardDetail.specialDiscountOrMemberPriceGoodsList;
			setSpecialGoodsDiscount(specialGoodsDiscount);

			SpecialServiceDiscount specialServiceDiscount = new SpecialServiceDiscount();
			specialServiceDiscount.specialServiceList = cardDetail.specialDiscountOrMemberPriceServiceList;
			setSpecialServiceDiscount(specialServiceDiscount);
		}
	}

	/**
	 * Share visibility is decided first from the logged-in company; the intent extra then decides
	 * between edit and add mode.
	 */
	private void initData() {
		updateShareVisibility();

		// A missing extra gives null, which means add mode; isShare then keeps its default of
		// false.
		cardDetail = (MemberCardSortDetail) activity.getIntent()
				.getSerializableExtra("MemberCardSortDetail");
		if (cardDetail != null) {
			fillViews();
		} else {
			titleView.setText("新增卡种");
		}
	}

	private void bindClickListeners() {
		shareLayout.setOnClickListener(this);
		goodsDiscountButton.setOnClickListener(this);
		serviceDiscountButton.setOnClickListener(this);
		specialGoodsButton.setOnClickListener(this);
		specialServiceButton.setOnClickListener(this);
		saveView.setOnClickListener(this);
		backView.setOnClickListener(this);
	}

	/**
	 * Flips the state passed in, which callers take from the field. For example, true becomes
	 * false and shows the closed icon.
	 */
	private void toggleShare(boolean isShare) {
		if (isShare) {
			this.isShare = false;
			shareIcon.setImageResource(R.drawable.closed_btn);
		} else {
			this.isShare = true;
			shareIcon.setImageResource(R.drawable.opened_btn);
		}
	}

	/**
	 * The share row is shown only when the company is both a chain and the central one. If
	 * curCompany is null, the visibility from the layout is left as it is.
	 */
	private void updateShareVisibility() {
		Company curCompany = LocalStore.getUserInfo().curCompany;
		if (curCompany != null) {
			if (curCompany.isChainCompany && curCompany.isCentralCompany) {
				shareLayout.setVisibility(View.VISIBLE);
			} else {
				shareLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			SoftKeyboardUtils.hideKeyboard(cardNameEdit, activity);
			finish();
			break;
		case R.id.ll_share:
		case R.id.iv_share:
			toggleShare(isShare);
			break;
		// The holder passed here may still be null in add mode, until an event or fillViews has
		// set it.
		case R.id.tv_goods_discount:
			ActivityNavigator.openMemberNormalGoodsDiscountEdit(activity,
					goodsDiscountCategory, true);
			break;
		case R.id.tv_service_discount:
			ActivityNavigator.openMemberNormalServiceDiscountEdit(activity,
					serviceDiscountCategory, true);
			break;
		case R.id.tv_goods_special:
			ActivityNavigator.openMemberSpecialGoodsDiscountEdit(activity,
					specialGoodsDiscount, true);
			break;
		case R.id.tv_service_special:
			ActivityNavigator.openMemberSpecialServiceDiscountEdit(activity,
					specialServiceDiscount, true);
			break;
		// Hides the keyboard before validation, so it is also dismissed when saving stops on an
		// empty name.
		case R.id.tv_save:
			SoftKeyboardUtils.hideKeyboard(cardNameEdit, activity);
			saveCard();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are found before listeners are bound and before initData fills them. EventBus
		// registration comes last and is paired with the unregister in onDestroy, so events stop
		// reaching this screen once it is destroyed.
		setContentView(R.layout.act_member_card_sort_edit);
		super.onCreate(savedInstanceState);
		activity = this;
		findViews();
		bindClickListeners();
		initData();
		EventBus.getDefault().register(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(activity);
	}

	/**
	 * Receives every EventMessage posted on the default bus while registered. The action string
	 * chooses which holder to replace, and unknown actions are ignored. A null payload still
	 * replaces the holder and hides its icon.
	 */
	@Subscribe
	public void onEventMainThread(EventMessage eventMessage) {
		if (eventMessage == null) {
			return;
		}

		String action = eventMessage.getAction();
		if ("member_normal_goods_discount".equals(action)) {
			GoodsDiscountCategory goodsDiscountCategory = (GoodsDiscountCategory) eventMessage
					.getObject("GoodsDiscountCategory");
			setGoodsDiscountCategory(goodsDiscountCategory);
		} else if ("member_normal_service_discount".equals(action)) {
			ServiceDiscountCategory serviceDiscountCategory = (ServiceDiscountCategory) eventMessage
					.getObject("ServiceDiscountCategory");
			setServiceDiscountCategory(serviceDiscountCategory);
		} else if ("member_special_goods_discount".equals(action)) {
			SpecialGoodsDiscount specialGoodsDiscount = (SpecialGoodsDiscount) eventMessage
					.getObject("SpecialGoodsDiscount");
			setSpecialGoodsDiscount(specialGoodsDiscount);
		} else if ("member_special_service_discount".equals(action)) {
			SpecialServiceDiscount specialServiceDiscount = (SpecialServiceDiscount) eventMessage
					.getObject("SpecialServiceDiscount");
			setSpecialServiceDiscount(specialServiceDiscount);
		}
	}

	/**
	 * The card name is the only required field; if it is empty, a toast is shown and no request is
	 * sent. cardSortId is copied only in edit mode and stays unset when adding a card.
	 */
	public void saveCard() {
		if (TextUtils.isEmpty(cardNameEdit.getText().toString())) {
			Toast.makeText(activity, "请输入卡名称", Toast.LENGTH_SHORT).show();
			return;
		}

		MemberEditCardSortDetail requestMemberEditCardSort = new MemberEditCardSortDetail();
		requestMemberEditCardSort.cardName = cardNameEdit.getText().toString();
		if (cardDetail != null) {
			requestMemberEditCardSort.cardSortId = cardDetail.cardSortId;
		}
		requestMemberEditCardSort.isShare = isShare;
		requestMemberEditCardSort.description = descriptionEdit.getText()
				.toString();
		// A fresh list is always attached, so the request carries an empty list rather than null
		// when no special goods were chosen, for example when the holder is null.
		ArrayList<GoodsBillDetail> specialDiscountOrMemberPriceGoodsList = new ArrayList<GoodsBillDetail>();
		if (specialGoodsDiscount != null) {
			if (specialGoodsDiscount.specialGoodsList != null
					&& specialGoodsDiscount.specialGoodsList.size() > 0) {
				specialDiscountOrMemberPriceGoodsList
						.addAll(specialGoodsDiscount.specialGoodsList);
			}
		}
		requestMemberEditCardSort.specialDiscountOrMemberPriceGoodsList = specialDiscountOrMemberPriceGoodsList;

		ArrayList<ServiceBillDetail> specialDiscountOrMemberPriceServiceList = new ArrayList<ServiceBillDetail>();
		if (specialServiceDiscount != null) {
			if (specialServiceDiscount.specialServiceList != null
					&& specialServiceDiscount.specialServiceList.size() > 0) {
				specialDiscountOrMemberPriceServiceList
						.addAll(specialServiceDiscount.specialServiceList);
			}
		}
		requestMemberEditCardSort.specialDiscountOrMemberPriceServiceList = specialDiscountOrMemberPriceServiceList;

		// Category lists are attached only when flagged as modified; otherwise the request keeps
		// whatever default its field has.
		if (goodsDiscountCategory != null && goodsDiscountCategory.isModify) {
			requestMemberEditCardSort.goodsDiscountCategoryList = goodsDiscountCategory.goodsDiscountCategoryList;
		}

		if (serviceDiscountCategory != null && serviceDiscountCategory.isModify) {
			requestMemberEditCardSort.serviceDiscountCategoryList = serviceDiscountCategory.serviceDiscountCategoryList;
		}

		// The listener shows a progress dialog before the request and dismisses it in
		// onPostExecute, whatever the outcome.
		CardSortSaveTask task = new CardSortSaveTask(activity,
				new TaskListener<ResponseResult<MemberCardSortDetail>>() {

					@Override
					public void onPreExecute() {
						DialogHelper.showProgress(activity);
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(ResponseResult<MemberCardSortDetail> response) {
						DialogHelper.dismissProgress(activity);

						boolean successed = false;
						// This fallback message is used only when the response is null; a non-null
						// failed response shows the message it carries.
						String msg = activity.getString(R.string.updateFail);
						if (response != null) {
							msg = response.msg;
							if (response.success) {
								successed = true;

								// Tells any subscriber listening for this action about the saved
								// card, passing the returned detail, before this screen finishes.
								EventMessage eventMessage = new EventMessage();
								eventMessage
										.setAction("member_card_sort_edit");
								eventMessage
										.putObject(
												"MemberCardSortDetail",
												response.resultObject);
								EventBus.getDefault().post(eventMessage);

								// 关闭软件盘
								SoftKeyboardUtils.hideKeyboard(cardNameEdit,
										activity);
								finish();
							}
						}

						// Every failure path, whether a null response or success false, ends in a
						// single toast here.
						if (successed == false) {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		// The request has to be attached before execute, which starts the task lifecycle above.
		task.setRequest(requestMemberEditCardSort);
		task.execute();
	}

	/**
	 * Stores the holder and shows the goods indicator only when the holder is non-null and flagged
	 * as modified. fillViews and onEventMainThread both go through here.
	 */
	public void setGoodsDiscountCategory(
			GoodsDiscountCategory goodsDiscountCategory) {
		this.goodsDiscountCategory = goodsDiscountCategory;
		if (this.goodsDiscountCategory != null
				&& this.goodsDiscountCategory.isModify) {
			goodsDiscountIcon.setVisibility(View.VISIBLE);
		} else {
			goodsDiscountIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rule as the goods setter: the service indicator is visible only for a non-null holder
	 * whose isModify is true.
	 */
	public void setServiceDiscountCategory(
			ServiceDiscountCategory serviceDiscountCategory) {
		this.serviceDiscountCategory = serviceDiscountCategory;
		if (this.serviceDiscountCategory != null
				&& this.serviceDiscountCategory.isModify) {
			serviceDiscountIcon.setVisibility(View.VISIBLE);
		} else {
			serviceDiscountIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * The indicator shows only for a non-empty list. For example, a holder whose specialGoodsList
	 * is empty hides the icon even though the holder itself is non-null.
	 */
	public void setSpecialGoodsDiscount(
			SpecialGoodsDiscount specialGoodsDiscount) {
		this.specialGoodsDiscount = specialGoodsDiscount;

		if (this.specialGoodsDiscount != null
				&& this.specialGoodsDiscount.specialGoodsList != null
				&& this.specialGoodsDiscount.specialGoodsList.size() > 0) {
			specialGoodsIcon.setVisibility(View.VISIBLE);
		} else {
			specialGoodsIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors the special goods setter, using specialServiceList and the special service icon.
	 */
	public void setSpecialServiceDiscount(
			SpecialServiceDiscount specialServiceDiscount) {
		this.specialServiceDiscount = specialServiceDiscount;

		if (this.specialServiceDiscount != null
				&& this.specialServiceDiscount.specialServiceList != null
				&& this.specialServiceDiscount.specialServiceList.size() > 0) {
			specialServiceIcon.setVisibility(View.VISIBLE);
		} else {
			specialServiceIcon.setVisibility(View.GONE);
		}
	}
}
