/*
 * Shows a list of member cards for picking one to pay with, reading the deductible amount, a
 * preselected card and a pay-type request from the host activity's intent. When a request is
 * present, loadPayTypes fetches pay types and takes the member cards of the first pay type whose
 * option value is "2". It then appends any card kept in LocalStore, resolves the preselected index
 * and builds the adapter. Tapping a selectable row toggles selectedIndex and redraws the list, and
 * any amount typed into a row is written back into that card's price. On confirm, the selected
 * amount is validated and EventBus messages report the available count and either the chosen card
 * or a cancellation before the activity finishes.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.LocalStore;
import app.task2.CouponAndPayTypeListTask;
import app.task2.MemberCardDetailTask;
import app.util3.CarFeatureHelper;
import app.util3.DecimalUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CouponAndPayTypeResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ExistMemberCardList;
import com.jalvonex.supercarstore.model.MemberCard;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.PayType;
import com.jalvonex.supercarstore.model.PayTypeStateRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MainFragment extends BaseProgressFragment implements View.OnClickListener {

	public static final String TAG = MainFragment.class.getSimpleName();
	private PayTypeStateRequest payTypeRequest;
	/**
	 * Backing list for the adapter; loadPayTypes may replace it with the list from the response,
	 * which is why rebuildAdapter creates a new adapter after each load.
	 */
	private List<MemberCard> memberCards = new ArrayList<MemberCard>();
	private MemberCard selectedCard;
	private TextView deductibleText;
	private ListView cardList;
	private ViewHolderAdapter<MemberCard> cardAdapter;
	private Button confirmButton;
	/**
	 * Deductible amount as a string from the intent; validateInputAmounts compares the entered
	 * amount against it.
	 */
	private String deductPrice;
	/**
	 * Count of available cards sent with the update_available_member_count event.
	 */
	private int availableCount = 0;
	/**
	 * Position in memberCards of the chosen card, or -1 when none is chosen; every row compares
	 * itself with it in convert, and onClick treats -1 as a cancellation.
	 */
	private int selectedIndex = -1;
	private Activity activity;
	private Set<String> enabledFunctions;
	/**
	 * Keeps the footer from being added more than once, since rebuildAdapter runs after every
	 * successful pay-type load.
	 */
	private boolean footerAdded = false;
	/**
	 * Shown on rows whose type value is "2" and stored as the desc of borrowed cards built in
	 * loadMemberCardDetail.
	 */
	private static String borrowCardLabel = "本次借卡";

	@Override
	protected int getContentView() {
		return R.layout.fragment_member_card;
	}

	@Override
	protected void initView(View contentView) {
		// Order matters: activity must be set before init reads its intent, and the views must be
		// found before init writes the deductible text.
		activity = getActivity();
		findViews(contentView);
		setListener();
		init();
	}

	private void findViews(View contentView) {
		deductibleText = (TextView) contentView.findViewById(R.id.tv_deductible);
		cardList = (ListView) contentView.findViewById(R.id.card_list);
		confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
	}

	private void setListener() {
		confirmButton.setOnClickListener(this);
	}

	private void init() {
		enabledFunctions = LocalStore.getAclSet();
		Intent intent = activity.getIntent();
		deductPrice = intent.getStringExtra("memberCouldDeductPrice");
		deductibleText.setText("最多可抵扣¥" + DecimalUtils.stripTrailingZeros(deductPrice));
		selectedCard = (MemberCard) intent.getSerializableExtra("memberCard");
		payTypeRequest = (PayTypeStateRequest) intent.getSerializableExtra("PayTypeStateRequest");
		// Without a pay-type request nothing is loaded and the list stays empty, so the confirm
		// button just finishes the activity.
		if (payTypeRequest != null) {
			loadPayTypes();
		}
	}

	private void sendCancelPayMemberEvent() {
		EventMessage msg = new EventMessage();
		msg.setAction("cancel_pay_member");
		EventBus.getDefault().post(msg);
	}

	/**
	 * Builds a fresh adapter over the current memberCards each time, so a list object replaced by
	 * loadPayTypes is picked up.
	 */
	private void rebuildAdapter() {
		cardAdapter = new ViewHolderAdapter<MemberCard>(activity, memberCards,
				R.layout.item_record) {
			@Override
			public void convert(ViewHolder holder, final MemberCard item, final int position) {
				final LinearLayout layout = (LinearLayout) holder.findView(R.id.ll_use_card);
				TextView noteText = (TextView) holder.findView(R.id.tv_note);
				TextView nameText = (TextView) holder.findView(R.id.tv_name);
				TextView balanceText = (TextView) holder.findView(R.id.tv_balance);
				final LinearLayout isUnavailableLayout = (LinearLayout) holder
						.findView(R.id.ll_unavailable);
				final ImageView image = (ImageView) holder.findView(R.id.iv_choose);
				final PriceEditText priceText = (PriceEditText) holder.findView(R.id.et_card_num);
				TextView seeCarText = (TextView) holder.findView(R.id.tv_see_car);

				// The position tag lets the text watcher find which card to update, because list
				// rows are reused for different positions.
				priceText.setTag(position);
				State type = item.belongTypeOption;
				// Value "1" shows the type's own description, "2" shows borrowCardLabel, and any
				// other value or a null type hides the note.
				if (type != null && "1".equals(type.value)) {
					noteText.setVisibility(View.VISIBLE);
					noteText.setText(type.desc);
				} else if (type != null && "2".equals(type.value)) {
					noteText.setVisibility(View.VISIBLE);
					noteText.setText(borrowCardLabel);// 本次借卡
				} else {
					noteText.setVisibility(View.GONE);
					noteText.setText("");
				}
				nameText.setText(item.cardName);

				// Only the selected row shows the amount field, prefilled with the card's price
				// and hinted with its balance; every other row hides it.
				if (selectedIndex == position) {
					image.setImageResource(R.drawable.bg_choose_blue);
					priceText.setVisibility(View.VISIBLE);
					priceText.setText(item.price);
					priceText.setHint("最多可输入" + DecimalUtils.stripTrailingZeros(item.balance));
					priceText.requestFocus();
				} else {
					image.setImageResource(R.drawable.bg_choose);
					priceText.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(item.balance)) {
					balanceText.setText("余额 ¥" + DecimalUtils.stripTrailingZeros(item.balance));
					Float.valueOf(item.balance);
				} else {
					balanceText.setText("余额 ¥0");
				}
				// Copies each edit into the card at the tagged position, so validateInputAmounts
				// and postSetPayMemberCard see the typed amount without reading the view.
				priceText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s != null) {
							int index = (Integer) priceText.getTag();
							memberCards.get(index).price = s.toString();
						}
					}
				});

				// 如果是借卡 默认可以切换
				if (type != null && "2".equals(type.value)) {
					// A card of type "2" is selectable even when isAvailable is false; every other
					// card follows its isAvailable flag.
					setSelectableState(layout, image, isUnavailableLayout, seeCarText, position);
				} else if (item.isAvailable) {
					setSelectableState(layout, image, isUnavailableLayout, seeCarText, position);
				} else {
					setUnavailableState(item, image, layout, isUnavailableLayout);
				}
			}

			/**
			 * 可选卡状态 - 可点击选择支付卡
			 */
			private void setSelectableState(LinearLayout layout, ImageView image,
					LinearLayout isUnavailableLayout, TextView seeCarText, final int position) {
				// Listeners are cleared or set explicitly because a reused row may still carry
				// those of an unavailable card.
				isUnavailableLayout.setVisibility(View.GONE);
				isUnavailableLayout.setOnClickListener(null);
				image.setVisibility(View.VISIBLE);
				seeCarText.setVisibility(View.GONE);
				layout.setEnabled(true);
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the selected row again deselects it, and tapping another row
						// moves the selection: with 2 selected, tapping 2 gives -1 and tapping 0
						// gives 0.
						if (selectedIndex == position) {
							selectedIndex = -1;
						} else {
							selectedIndex = position;
						}
						cardAdapter.notifyDataSetChanged();
					}
				});
			}

			/**
			 * 不可用状态
			 */
			private void setUnavailableState(final MemberCard item, ImageView image,
					LinearLayout layout, LinearLayout isUnavailableLayout) {
				// Locked rows cannot be selected; tapping the unavailable area instead asks
				// CarFeatureHelper to query cars for this card's id.
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.bg_lock);
				layout.setEnabled(false);
				layout.setOnClickListener(null);
				isUnavailableLayout.setVisibility(View.VISIBLE);
				isUnavailableLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CarFeatureHelper.queryAvailableCars(activity, item.cardId);
					}
				});
			}
		};
		cardList.setAdapter(cardAdapter);
		// The footer is added only when the enabled function set contains "443" and no footer is
		// present yet; it opens the member selection list with the current cards, the bill id and
		// the car number from the intent.
		if (enabledFunctions.contains("443") && !footerAdded) {
			final ExistMemberCardList existMemberCardList = new ExistMemberCardList();
			// The footer passes on the memberCards list object as it was when the footer was
			// created.
			existMemberCardList.memberCardList = memberCards;
			View view = LayoutInflater.from(activity).inflate(R.layout.record_item_note, null);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String carNumber = activity.getIntent().getStringExtra("carNumber");
					ActivityNavigator.openMemberSelectList(activity, true,
							payTypeRequest.billId, carNumber, existMemberCardList);
				}
			});
			cardList.addFooterView(view);
			footerAdded = true;
		}
	}

	/**
	 * Matches by cardId and keeps the first hit; if selectedCard is null or no card matches,
	 * selectedIndex is left as it was.
	 */
	private void findSelectedCardIndex() {
		if (selectedCard != null) {
			for (int i = 0; i < memberCards.size(); i++) {
				MemberCard item = memberCards.get(i);
				if (item.cardId.equals(selectedCard.cardId)) {
					selectedIndex = i;
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// With no cards there is nothing to confirm, so no events are posted.
			if (memberCards == null || memberCards.size() == 0) {
				activity.finish();
				return;
			}
			// 真实输入金额小于等于用户金额
			if (validateInputAmounts()) {
				return;
			}
			// The available count is posted before the selection or cancel event.
			postAvailableMemberCount();
			boolean nullSelected = selectedIndex == -1;
			if (nullSelected) {
				sendCancelPayMemberEvent();
			} else {
				postSetPayMemberCard();
			}
			activity.finish();
			break;
		}
	}

	/**
	 * Only the selected card's entered amount is checked, against that card's balance and against
	 * deductPrice; amounts are not summed. For example, with balance "50", deductPrice "30" and
	 * input "40", the second toast is shown. Non-numeric strings make Double.valueOf throw.
	 */
	private boolean validateInputAmounts() {
		for (int i = 0; i < memberCards.size(); i++) {
			if (i != selectedIndex) {
				continue;
			}
			MemberCard item = memberCards.get(i);
			String userInputPrice = item.price;
			String balance = item.balance;
			if (!TextUtils.isEmpty(userInputPrice) && !TextUtils.isEmpty(balance)
					&& (Double.valueOf(userInputPrice) > Double.valueOf(balance))) {
				Toast.makeText(activity, "当前输入金额大于余额", Toast.LENGTH_SHORT).show();
				return true;
			}
			if (!TextUtils.isEmpty(userInputPrice) && !TextUtils.isEmpty(deductPrice)
					&& (Double.valueOf(userInputPrice) > Double.valueOf(deductPrice))) {
				Toast.makeText(activity, "当前输入金额大于可抵扣金额", Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return false;
	}

	/**
	 * 选择了可借卡的数据
	 * 
	 * @param resultCardId
	 */
	public void onMemberCardSelected(String resultCardId) {
		// With a bill id, the list is cleared and reloaded from the server with the returned card
		// preselected; without one, only that card's detail is fetched and appended as a borrowed
		// card.
		if (payTypeRequest.billId != null) { // 添加或者替换会员卡
			if (memberCards != null) {
				memberCards.clear();
			}
			selectedIndex = -1;
			if (cardAdapter != null) {
				cardAdapter.notifyDataSetChanged();
			}
			// Only cardId is set, because findSelectedCardIndex compares by cardId after the
			// reload.
			selectedCard = new MemberCard();
			selectedCard.cardId = resultCardId;
			loadPayTypes();
			if (cardList != null && cardAdapter != null) {
				cardList.setSelection(cardAdapter.getCount() - 1);// 至最后
			}
			sendCancelPayMemberEvent();
		} else {
			loadMemberCardDetail(resultCardId);
		}
	}

	public void postAvailableMemberCount() {
		// Adds the number of cards whose isAvailable flag is set to availableCount before posting
		// it.
		for (MemberCard item : memberCards) {
			if (item.isAvailable) {
				availableCount++;
			}
		}
		EventMessage msg = new EventMessage();
		msg.setAction("update_available_member_count");
		msg.putObject("availableCount", availableCount);
		EventBus.getDefault().post(msg);
	}

	private void postSetPayMemberCard() {
		EventMessage msg = new EventMessage();
		// Reached only when selectedIndex is not -1, so the index points into memberCards.
		final MemberCard selectedMemberCard = memberCards.get(selectedIndex);
		msg.setAction("set_pay_member_card");
		msg.putObject("MemberCard", selectedMemberCard);
		EventBus.getDefault().post(msg);
	}

	private void loadMemberCardDetail(final String cardId) {
		MemberCardDetailTask task = new MemberCardDetailTask(activity,
				new TaskListener<ResponseResult<MemberDetail>>() {
					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(ResponseResult<MemberDetail> result) {
						dismissProgressDialog();
						boolean success = false;
						// The generic error string is used only when result is null; otherwise
						// result.msg is shown on failure.
						String msg = activity.getString(R.string.mysterious_error);
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								success = true;
								if (result.resultObject != null) {
									if (memberCards != null) {
										// drop any previously borrowed card before adding the new one
										Iterator<MemberCard> iterator = memberCards.iterator();
										while (iterator.hasNext()) {
											MemberCard temporary = iterator.next();
											if (temporary.belongTypeOption != null
													&& "2".equals(temporary.belongTypeOption.value)) {
												iterator.remove();
											}
										}
									}
									// Marking the new card with type "2" gives it the borrow
									// label, keeps it selectable, and lets the next lookup remove
									// it as an earlier borrowed card.
									State type = new State();
									type.value = "2";
									type.desc = borrowCardLabel;
									MemberDetail memberDetail = result.resultObject;
									MemberCard memberCard = new MemberCard();
									memberCard.cardId = memberDetail.cardId;
									memberCard.cardName = memberDetail.cardName;
									memberCard.cardHolder = memberDetail.cardHolder;
									// Appending an empty string turns the balance into a String.
									memberCard.balance = memberDetail.balance + "";
									memberCard.isAvailable = true;
									memberCard.price = memberDetail.sellPrice;
									memberCard.belongTypeOption = type;
									// Kept in LocalStore so that a later loadPayTypes appends it
									// again after the server's cards.
									LocalStore.setTemporaryCarWashMemberCard(memberCard);
									memberCards.add(memberCard);
									// The newly added card becomes the selected one.
									selectedIndex = memberCards.size() - 1;
									cardAdapter.notifyDataSetChanged();
									sendCancelPayMemberEvent();
								}
							}
						}
						// Success with a null resultObject shows no toast and changes nothing.
						if (!success) {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.execute(cardId);
	}

	private void loadPayTypes() {
		CouponAndPayTypeListTask task = new CouponAndPayTypeListTask(activity,
				new TaskListener<ResponseResult<CouponAndPayTypeResult>>() {
					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(ResponseResult<CouponAndPayTypeResult> result) {
						dismissProgressDialog();
						boolean success = false;
						String msg = activity.getString(R.string.mysterious_error);
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								success = true;
								if (result.resultObject != null) {
									CouponAndPayTypeResult data = result.resultObject;

									List<PayType> payTypeLists = data.payTypes;
									// Stops at the first pay type with option value "2"; its card
									// list replaces memberCards only when it is non-empty,
									// otherwise the current list is kept.
									for (int i = 0; i < payTypeLists.size(); i++) {
										PayType temPayType = payTypeLists.get(i);
										State payType = temPayType.payTypeOption;
										if (payType != null && "2".equals(payType.value)) {
											List<MemberCard> tempMemberCard = temPayType.memberCards;
											if (tempMemberCard != null && tempMemberCard.size() > 0) {
												memberCards = temPayType.memberCards;
											}
											break;
										}
									}
									MemberCard memberCard = LocalStore
											.getTemporaryCarWashMemberCard();
									// A card kept by loadMemberCardDetail is appended after the
									// cards from the response.
									if (memberCard != null && memberCards != null) {
										memberCards.add(memberCard);
									}
									if (memberCards != null) {
										// An empty list builds no adapter, so any earlier adapter
										// stays on the list view.
										if (memberCards.size() > 0) {
											findSelectedCardIndex();
											rebuildAdapter();
										}
									}
								}
							}
						}
						if (!success) {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
		// The same payTypeRequest read in init is sent on every load.
		task.setRequest(payTypeRequest);
		task.execute();
	}
}
