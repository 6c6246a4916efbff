/*
 * Shows one store item, loaded by the id in the hosting activity's intent, and takes the user
 * through buying and sharing it. initView registers for EventBus events, binds views, reads the
 * id, starts a background fetch of the default delivery address, and then loads the detail, or
 * finishes the activity when the id is empty. The loaded detail fills a square banner pager,
 * prices masked unless the ACL set holds "169", and a list of detail pictures. Buying runs
 * PurchasePopup, then OrderPaymentPopup, then an order request and an Alipay or WeChat payment,
 * and both payment paths end in onPayFinished.
 */
package com.jalvonex.supercarstore.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.OrderDetailAct;
import com.jalvonex.supercarstore.glide.ImageLoadingListener;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.DeliveryAddressDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MallGoodsDetail;
import com.jalvonex.supercarstore.model.PayResult;
import com.jalvonex.supercarstore.model.ShareResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.StoreGoodsBillAndGetPayResult;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.CommonCallback;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.CreateMallOrderRequest;
import com.jalvonex.supercarstore.model.request.DefaultDeliveryAddressRequest;
import com.jalvonex.supercarstore.model.request.MallGoodsDetailRequest;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.OrderPaymentPopup;
import com.jalvonex.supercarstore.view.PurchasePopup;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.SharePosterPopup;
import com.jalvonex.supercarstore.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import permission.UserSession;
import recycleradapter.CommonRecyclerAdapter;
import recycleradapter.ItemClickListener;
import callback.ActionCallback;
import config.WeChatConfig;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import dialog.OptionPickerDialog;
import dialog.OptionPickerListener;
import app.net.ApiClient;
import app.net.ServerEnvironment;
import share.ShareSheet;
import app.task2.CreateMallOrderTask;
import app.task2.DefaultAddressTask;
import app.task2.MallGoodsDetailTask;
import app.util3.ClickThrottle;
import app.util3.CollectionUtils;
import app.util3.DensityUtils;
import app.util3.MoneyUtils;
import app.util3.PackageChecker;
import recyclerholder.ItemViewHolder;
import app.pay.WxPayHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

public class MallGoodsDetailFragment
	extends
		BaseProgressFragment
	implements
		View.OnClickListener
{
	/**
	 * Keeps the page counter in step with the banner pager, showing the one-based page over the
	 * total page count.
	 */
	public class BannerPageListener
		implements
			ViewPager.OnPageChangeListener
	{
		public BannerPageListener()
		{
		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// position is zero-based, so selecting the third of five pages shows "3/5"; the total
			// comes from the same fragments list the adapter counts.
			pageIndicator.setText((position + 1) + "/" + fragments.size());
		}
	}

	/**
	 * Pages are served straight from the shared fragments list, and setupBanner fills that list
	 * before it attaches this adapter.
	 */
	class BannerPagerAdapter
		extends
			FragmentStatePagerAdapter
	{
		public BannerPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}
	}

	private Activity activity;
	private ViewPager bannerPager;
	private TextView pageIndicator;
	private TextView priceText, goodsNameText, sourceText, originalPriceText;
	private RecyclerView detailList;
	private Button buyButton;
	private LinearLayout loadingLayout, retryLayout, contentLayout, rootLayout;
	private RelativeLayout bannerLayout;
	private VideoPlayerFragment videoFragment;
	/**
	 * Comes from the "goods_id" intent extra; when it is empty, init finishes the activity instead
	 * of loading.
	 */
	private String goodsId;
	/**
	 * Optional hook set by the host through setCallback; it is called with null each time a loaded
	 * detail is shown.
	 */
	private CommonCallback<Void> callback;
	private OptionPickerDialog shareDialog;
	/**
	 * Holds the last successful detail response; prepareOrder, shareGoods and the poster popup all
	 * read it, so they depend on a load having succeeded.
	 */
	private MallGoodsDetail goodsDetail;
	/**
	 * Default delivery address, kept only when its receiverAddressId is non-empty; the host can
	 * replace it through setAddressDetail.
	 */
	private DeliveryAddressDetail addressDetail;
	private String remark;
	/**
	 * Banner pages in display order, with the video page first when there is one.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected int getContentView()
	{
		return R.layout.fragment_mall_goods_detail;
	}

	@Override
	protected void initView(View contentView)
	{
		// activity must be set first because every later step uses it; bindViews must run before
		// setListener, and readGoodsId before init, which decides whether to load or finish.
		activity = getActivity();
		// Paired with the guarded unregister in onDestroy.
		EventBus.getDefault().register(this);
		bindViews(contentView);
		setListener();
		readGoodsId();
		loadDefaultAddress();
		init();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// videoFragment is set only when the loaded detail had a video.
		if (videoFragment != null)
		{
			videoFragment.pauseVideo();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The guard means unregister is called only on a subscriber that is currently registered.
		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * An empty or null link shows only a toast and leaves the clipboard untouched.
	 */
	private void copyLink(String link)
	{
		if (!TextUtils.isEmpty(link))
		{
			ClipboardManager cm = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(link);
			Toast.makeText(activity, "复制链接成功", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(activity, "链接为空，无法复制", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Notifies the host callback, builds the banner, fills prices and texts, then lists the detail
	 * pictures; when there are no detail pictures it returns early and the list gets no adapter.
	 */
	private void showGoodsDetail(MallGoodsDetail result)
	{
		if (callback != null)
		{
			callback.onCall(null);
		}
		setupBanner(result.video, result.loopPictures);
		// "169": permission to view the cost price
		Set<String> acl = UserSession.getAclSet();
		// Without this ACL entry the price is masked as "**".
		if (acl.contains("169"))
		{
			priceText.setText(result.price);
		}
		else
		{
			priceText.setText("**");
		}
		goodsNameText.setText(result.goodsName);
		sourceText.setText(result.storeGoodsSource);
		// When originalPrice is empty, the original-price view is left as it is.
		if (!TextUtils.isEmpty(result.originalPrice))
		{
			if (acl.contains("169"))
			{
				// The strike-through flag is OR'd into the existing paint flags so the other flags
				// stay set.
				originalPriceText.getPaint().setAntiAlias(true);
				originalPriceText.getPaint().setFlags(
					originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				originalPriceText.setText("¥" + result.originalPrice);
			}
			else
			{
				originalPriceText.setText("¥**");
			}
		}
		final ArrayList<String> pictures = result.detailPictures;
		if (CollectionUtils.isEmpty(pictures))
		{
			return;
		}
		// Each row loads one detail picture URL into a RemoteImageView.
		final CommonRecyclerAdapter<String> adapter = new CommonRecyclerAdapter<String>(
			activity, R.layout.item_mall_goods_detail, pictures)
		{
			@Override
			public void convert(ItemViewHolder holder, final String item)
			{
				final RemoteImageView view = (RemoteImageView) holder
					.getView(R.id.rivImage);
				view.loadUrlWithListener(item, new ImageLoadingListener()
				{
					@Override
					public void onLoadingStarted()
					{
						// While the image loads, the row becomes a screen-width square showing the
						// placeholder, so the row has a size before the picture arrives.
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
							.getLayoutParams();
						lp.height = lp.width = DensityUtils
							.getScreenWidth(activity);
						view.setLayoutParams(lp);
						view.showResource(R.drawable.default_loading_img);
					}

					@Override
					public void onLoadingComplete(Drawable drawable)
					{
						// scale the picture to the screen width
						float scale = (DensityUtils.getScreenWidth(activity)
							* 1.0f)
							/ (drawable.getIntrinsicWidth() * 1.0f);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
							.getLayoutParams();
						lp.width = DensityUtils.getScreenWidth(activity);
						// For example, on a 1080-pixel-wide screen a 540×800 image gives scale
						// 2.0, so the row becomes 1080 wide and 1600 high.
						lp.height = (int) (scale * drawable.getIntrinsicHeight());
						view.setLayoutParams(lp);
						view.setImageDrawable(drawable);
					}

					@Override
					public void onLoadingFailed()
					{
					}
				});
			}
		};
		detailList.setAdapter(adapter);
		// A tap opens the full-screen viewer over the whole picture list at the tapped position;
		// returning false leaves long presses unconsumed.
		adapter.setItemClickListener(new ItemClickListener<String>()
		{
			@Override
			public void onItemClick(ViewGroup parent, View view, String item,
					int position)
			{
				ActivityNavigator.openMultiBigImage(activity, pictures,
					position);
			}

			@Override
			public boolean onItemLongClick(ViewGroup parent, View view,
					String item, int position)
			{
				return false;
			}
		});
		detailList.setLayoutManager(new LinearLayoutManager(activity));
	}

	/**
	 * WeChat pay success, failure and cancel are all treated as finished; the step is skipped
	 * while OrderDetailAct reports that it is showing.
	 */
	@Subscribe
	public void onEventMainThread(EventMessage event)
	{
		if (event == null)
		{
			return;
		}
		String action = event.getAction();
		if (!OrderDetailAct.isShowing()
			&& ("goods_wx_pay_success_android".equals(action)
				|| "goods_wx_pay_fail_android".equals(action) || "goods_wx_pay_cancel_android"
				.equals(action)))
		{
			onPayFinished();
		}
	}

	/**
	 * The Handler is built without a Looper argument, so it uses the looper of the thread that
	 * constructs the fragment; it receives the Alipay result that startAlipay posts with what = 1.
	 */
	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// msg.obj is the result map returned by payV2.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					payResult.getResult();
					payResult.getResultStatus();
					// the order detail is opened whatever the pay result is
					onPayFinished();
					break;
			}
		}
	};

	/**
	 * payV2 blocks until the Alipay flow ends, so it runs on a new thread; its true argument asks
	 * the SDK to show its loading view, and the result goes back through payHandler.
	 */
	private void startAlipay(final String orderInfo)
	{
		Runnable alipayRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				PayTask alipay = new PayTask(activity);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(alipayRunnable);
		payThread.start();
	}

	/**
	 * Set together with paymentBillId from the order response; both identify the bill that
	 * onPayFinished opens.
	 */
	private String billType;

	/**
	 * Opens the order detail for the last submitted bill and closes the payment popup; both the
	 * Alipay and WeChat paths end here.
	 */
	public void onPayFinished()
	{
		ActivityNavigator
			.openOrderDetail(activity, paymentBillId, billType);
		OrderPaymentPopup.dismiss();
	}

	private void readGoodsId()
	{
		goodsId = activity.getIntent().getStringExtra("goods_id");
	}

	/**
	 * Hides the banner when there is neither a video nor any picture; otherwise it makes the
	 * banner a square as wide as the screen and appends the pages. For example, a video plus 3
	 * pictures gives 4 pages and an indicator of "1/4".
	 */
	private void setupBanner(String video, ArrayList<String> pictures)
	{
		if (CollectionUtils.isEmpty(pictures) && TextUtils.isEmpty(video))
		{
			bannerLayout.setVisibility(View.GONE);
		}
		else
		{
			bannerLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bannerLayout
				.getLayoutParams();
			lp.height = lp.width = DensityUtils.getScreenWidth(activity);
			bannerLayout.setLayoutParams(lp);
			if (!TextUtils.isEmpty(video))
			{
				videoFragment = VideoPlayerFragment
					.newInstance(video);
				fragments.add(videoFragment);
			}
			if (!CollectionUtils.isEmpty(pictures))
			{
				for (int i = 0; i < pictures.size(); i++)
				{
					ImagePreviewFragment fragment = ImagePreviewFragment
						.newInstance(pictures, i);
					fragments.add(fragment);
				}
			}
			BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(
				getChildFragmentManager());
			bannerPager.setAdapter(bannerAdapter);
			bannerPager.addOnPageChangeListener(new BannerPageListener());
			pageIndicator.setText("1/" + fragments.size());
		}
	}

	/**
	 * Fetches the detail in a background task and shows the loading view while it runs.
	 */
	private void loadGoodsDetail()
	{
		MallGoodsDetailRequest request = new MallGoodsDetailRequest();
		request.setStoreGoodsId(goodsId);
		MallGoodsDetailTask task = new MallGoodsDetailTask(activity,
			new TaskListener<ResponseResult<MallGoodsDetail>>()
			{
				@Override
				public void onPreExecute()
				{
					loadingLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onProgressUpdate(String... values)
				{
				}

				@Override
				public void onPostExecute(ResponseResult<MallGoodsDetail> result)
				{
					loadingLayout.setVisibility(View.GONE);
					// hasError stays true unless the server reports success with a non-null
					// object; the resource message is used only when the whole result is null, and
					// otherwise the server's msg is used.
					boolean hasError = true;
					String message = activity.getString(R.string.error_return_null_text);
					if (result != null)
					{
						message = result.msg;
						if (result.success)
						{
							if (result.resultObject != null)
							{
								hasError = false;
								retryLayout.setVisibility(View.GONE);
								contentLayout.setVisibility(View.VISIBLE);
								goodsDetail = result.resultObject;
								showGoodsDetail(result.resultObject);
							}
						}
					}
					// On error, a toast is shown along with the retry layout, and tapping it calls
					// this method again through onClick.
					if (hasError)
					{
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
							.show();
						retryLayout.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.GONE);
					}
				}
			});
		task.setMallGoodsDetailRequest(request);
		task.execute();
	}

	/**
	 * Runs quietly: a failure or an empty address id leaves addressDetail unchanged.
	 */
	private void loadDefaultAddress()
	{
		DefaultAddressTask task = new DefaultAddressTask(activity,
			new TaskListener<ResponseResult<DeliveryAddressDetail>>()
			{
				@Override
				public void onPreExecute()
				{

				}

				@Override
				public void onProgressUpdate(String... values)
				{
				}

				@Override
				public void onPostExecute(
						ResponseResult<DeliveryAddressDetail> result)
				{
					if (result != null && result.success)
					{
						if (result.resultObject != null
							&& !TextUtils
								.isEmpty(result.resultObject.receiverAddressId))
						{
							addressDetail = result.resultObject;
						}
					}
				}
			});
		// With no logged-in user, the task runs without a request being set.
		UserInfo userInfo = UserSession.getUserInfo();
		if (userInfo != null)
		{
			DefaultDeliveryAddressRequest request = new DefaultDeliveryAddressRequest();
			request.setUserId(userInfo.userId);
			task.setRequest(request);
		}
		task.execute();
	}

	private void bindViews(View contentView)
	{
		priceText = (TextView) contentView.findViewById(R.id.price);
		goodsNameText = (TextView) contentView.findViewById(R.id.goods_name);
		sourceText = (TextView) contentView.findViewById(R.id.source);
		detailList = (RecyclerView) contentView.findViewById(R.id.detail_list);
		buyButton = (Button) contentView.findViewById(R.id.btn_buy_goods);
		loadingLayout = (LinearLayout) contentView
			.findViewById(R.id.in_loading);
		retryLayout = (LinearLayout) contentView
			.findViewById(R.id.in_request_fail);
		contentLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_content);
		rootLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_root);
		bannerPager = (ViewPager) contentView.findViewById(R.id.banner_pager);
		pageIndicator = (TextView) contentView
			.findViewById(R.id.tv_b_page_indicator);
		bannerLayout = (RelativeLayout) contentView
			.findViewById(R.id.banner_layout);
		originalPriceText = (TextView) contentView
			.findViewById(R.id.original_price);
	}

	private void setListener()
	{
		retryLayout.setOnClickListener(this);
		buyButton.setOnClickListener(this);
	}

	private void init()
	{
		if (TextUtils.isEmpty(goodsId))
		{
			showToast(R.string.goods_not_found_text);
			activity.finish();
		}
		else
		{
			loadGoodsDetail();
		}
	}

	/**
	 * Handles both the retry layout and the buy button, which setListener wires to this fragment.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.in_request_fail:
				loadGoodsDetail();
				break;
			case R.id.btn_buy_goods:
				// The same ACL entry that unmasks prices also gates buying.
				if (UserSession.getAclSet().contains("169"))
				{// 库存管理 -> 查看成本价
					// Rapid repeat taps are ignored so the purchase popup does not open twice.
					if (!ClickThrottle.isRapidClick())
					{
						purchasePanel.show(activity, rootLayout,
							goodsDetail, addressDetail, remark, purchaseCallback);
					}
				}
				else
				{
					ToastUtils.showSampleToast(activity,
						"无“库存管理>查看成本价”权限，请联系超级用户设置角色权限");
				}
				break;
		}
	}

	/**
	 * A single popup instance is reused, and setRemark and setAddressDetail push updates into it.
	 */
	PurchasePopup	purchasePanel	= new PurchasePopup();

	/**
	 * Keeps the fragment's remark and the popup's remark the same.
	 */
	public void setRemark(String remark)
	{
		this.remark = remark;
		purchasePanel.setRemark(remark);
	}

	public void setAddressDetail(DeliveryAddressDetail addressDetail)
	{
		this.addressDetail = addressDetail;
		purchasePanel.setAddress(addressDetail);
	}

	public void setCallback(CommonCallback<Void> callback)
	{
		this.callback = callback;
	}

	/**
	 * The confirmed remark is stored for submitOrder, which runs only after the payment popup is
	 * confirmed; prepareOrder does not read it.
	 */
	PurchasePopup.PurchaseConfirmListener purchaseCallback = new PurchasePopup.PurchaseConfirmListener()
	{
		@Override
		public void onConfirm(int purchaseNum, DeliveryAddressDetail address,
				String remark)
		{
			prepareOrder(purchaseNum);
			MallGoodsDetailFragment.this.remark = remark;
		}
	};

	/**
	 * Builds one webpage message and keeps wxApi and req in fields for the sheet's listeners; each
	 * option sets its scene on the shared req just before sending it.
	 */
	private void shareWeChat(final ShareResult sr)
	{
		if (sr == null)
		{
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = sr.url;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = sr.title;
		msg.description = sr.content;
		wxApi = WXAPIFactory.createWXAPI(activity,
			WeChatConfig.APP_ID);
		req = new SendMessageToWX.Req();
		// ShareSheet builds the transaction tag from the type "webpage".
		req.transaction = ShareSheet.buildTransaction("webpage");
		req.message = msg;
		ShareSheet shareSheet = new ShareSheet(activity);
		shareSheet.setSessionListener(new ActionCallback()
		{
			@Override
			public void dispatch(Object... params)
			{
				req.scene = SendMessageToWX.Req.WXSceneSession;
				wxApi.sendReq(req);
			}
		});
		shareSheet.setTimelineListener(new ActionCallback()
		{
			@Override
			public void dispatch(Object... params)
			{
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				wxApi.sendReq(req);
			}
		});
		shareSheet.show(R.id.ll_root);
	}

	/**
	 * Offers three options with values "0", "1" and "2", dispatches on the chosen value, and
	 * closes the dialog after any non-null choice.
	 */
	private void showShareDialog(final ShareResult shareResult)
	{
		ArrayList<State> items = new ArrayList<State>();
		State item = new State();
		item.value = "0";
		item.desc = "复制链接";
		items.add(item);
		item = new State();
		item.value = "1";
		item.desc = "保存图片";
		items.add(item);
		item = new State();
		item.value = "2";
		item.desc = "分享";
		items.add(item);
		shareDialog = new OptionPickerDialog(activity, items,
			new OptionPickerListener()
			{
				@Override
				public void onOptionSelected(State item)
				{
					if (item == null)
					{
						return;
					}
					if (item.getValue().equals("0"))
					{
						copyLink(shareResult.url);
					}
					else if (item.getValue().equals("1"))
					{
						// From API 23, write access to external storage is a runtime permission,
						// so it is requested before the poster popup; on older versions the popup
						// opens directly.
						if (Build.VERSION.SDK_INT >= 23)
						{
							Acp.getInstance(activity).request(
								new AcpOptions.Builder().setPermissions(
									Manifest.permission.WRITE_EXTERNAL_STORAGE)
									.build(), new AcpListener()
								{
									@Override
									public void onGranted()
									{
										SharePosterPopup.show(activity,
											rootLayout, goodsDetail);
									}

									@Override
									public void onDenied(
											List<String> permissions)
									{
										Toast.makeText(activity,
											"您拒绝该权限，无法使用该功能",
											Toast.LENGTH_SHORT).show();
									}
								});
						}
						else
						{
							SharePosterPopup.show(activity,
								rootLayout, goodsDetail);
						}
					}
					else if (item.getValue().equals("2"))
					{
						shareWeChat(shareResult);
					}
					shareDialog.dismiss();
				}
			});
		shareDialog.setTitle("请选择");
		shareDialog.show();
	}

	/**
	 * Chooses the share page by matching ApiClient's base URL against the ServerEnvironment
	 * entries; when none matches, the initial value is kept, which is the same as the Produce one.
	 * The goods id is then appended as a query parameter.
	 */
	public void shareGoods()
	{
		ShareResult sr = new ShareResult();
		// This reads goodsDetail, so it needs a loaded detail.
		sr.title = goodsDetail.goodsName;
		sr.content = "我在超级车店发现一个超值商品，赶快来看看吧";
		String url = "http://web.store.example/html/superMarket/#/share?shopWeb=superCarStoreWeb";
		String baseUrl = ApiClient.getBaseUrl();
		if (ServerEnvironment.Produce.url.equals(baseUrl))
		{
			url = "http://web.store.example/html/superMarket/#/share?shopWeb=superCarStoreWeb";
		}
		else if (ServerEnvironment.Test2.url.equals(baseUrl))
		{
			url = "http://pre.store.example/html/superMarket/#/share?shopWeb=superCarStoreWeb";
		}
		else if (ServerEnvironment.Test.url.equals(baseUrl))
		{
			url = "http://test.store.example/html/superMarket/#/share?shopWeb=superCarStoreWeb";
		}
		sr.url = url + "&goodsId=" + goodsId;
		showShareDialog(sr);
	}

	private IWXAPI									wxApi;
	private com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req		req;

	private CreateMallOrderRequest	orderRequest;

	/**
	 * Builds the order request from the loaded detail and computes payment as price times
	 * quantity, plus the shipping fee when ship is non-empty, using MoneyUtils string arithmetic.
	 * For example, price 12.50 and quantity 3 give 37.50, and a ship of 8 brings it to 45.50.
	 */
	private void prepareOrder(final int purchaseNum)
	{
		orderRequest = new CreateMallOrderRequest();
		orderRequest.price = goodsDetail.price;
		orderRequest.storeGoodsId = goodsDetail.storeGoodsId;
		// Quantity is sent as a string.
		orderRequest.purchaseNum = "" + purchaseNum;
		orderRequest.storeGoodsName = goodsDetail.goodsName;
		String payment = MoneyUtils.multiply2(goodsDetail.price, "" + purchaseNum);
		if (!TextUtils.isEmpty(goodsDetail.ship))
		{//加上快递费
			payment = MoneyUtils.add2(payment, goodsDetail.ship);
		}
		orderRequest.payment = payment;
		OrderPaymentPopup.show(activity,
			rootLayout, payCallback, orderRequest);
	}

	// "5": Alipay, "4": WeChat Pay
	private String	payType	= "5";

	/**
	 * selectPayType only records the choice; confirm submits directly for "5", submits for "4"
	 * only when WeChat is installed, and does nothing for any other value.
	 */
	private OrderPaymentPopup.OrderPaymentListener	payCallback	= new OrderPaymentPopup.OrderPaymentListener()
	{
		@Override
		public void selectPayType(String payType)
		{
			MallGoodsDetailFragment.this.payType = payType;
		}

		@Override
		public void confirm()
		{
			if ("5".equals(payType))
			{
				payType = "5";
				submitOrder();
			}
			else if ("4".equals(payType))
			{
				if(PackageChecker.isWeChatInstalled(activity)){
					payType = "4";
					submitOrder();
				}else{
					Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Bill id from the last order response, which onPayFinished passes to the order detail.
	 */
	private String paymentBillId;

	/**
	 * Depends on prepareOrder having built orderRequest; it adds the pay type, the address id when
	 * known, the user and company ids from the session, and the remark.
	 */
	private void submitOrder()
	{
		if (orderRequest == null)
		{
			return;
		}
		orderRequest.payType = payType;
		if(addressDetail!=null){
			orderRequest.receiverAddressId = addressDetail.receiverAddressId;
		}
		UserInfo u = UserSession.getUserInfo();
		if (u != null)
		{
			Company c = u.curCompany;
			if (c != null)
			{
				orderRequest.companyId = c.companyId;
			}
			orderRequest.userId = u.userId;
		}
		orderRequest.remark = remark;
		CreateMallOrderTask task = new CreateMallOrderTask(activity,
			new TaskListener<ResponseResult<StoreGoodsBillAndGetPayResult>>()
			{
				@Override
				public void onPreExecute()
				{
					showProgressDialog();
				}

				@Override
				public void onProgressUpdate(String... values)
				{
				}

				@Override
				public void onPostExecute(
						ResponseResult<StoreGoodsBillAndGetPayResult> result)
				{
					dismissProgressDialog();
					boolean hasError = true;
					String message = activity.getString(R.string.error_return_null_text);
					if (result != null)
					{
						message = result.msg;
						if (result.success)
						{
							// A success with a null resultObject starts no payment and shows no
							// toast.
							hasError = false;
							if(result.resultObject!=null){
								paymentBillId = result.resultObject.paymentBillId;
								billType = result.resultObject.billType;
								// Alipay is started only when the response carries a non-empty
								// payVoucher, which is passed as the order info.
								if ("5".equals(payType)
									&& !TextUtils
										.isEmpty(result.resultObject.payVoucher))
								{
									startAlipay(result.resultObject.payVoucher);
								}
								else if ("4"
									.equals(payType)
									&& result.resultObject.wxPaySignature != null)
								{
									// A static marker is set on WXPayEntryActivity before the
									// request; this class learns the WeChat outcome only through
									// the events handled in onEventMainThread.
									WXPayEntryActivity.payType = 3;
									WxPayHelper.sendPayRequest(
										activity,
										result.resultObject.wxPaySignature);
								}
							}
						}
					}
					if (hasError)
					{
						ToastUtils.showSampleToast(activity, message);
					}
				}
			});
		task.setRequest(orderRequest);
		task.execute();
	}
}
