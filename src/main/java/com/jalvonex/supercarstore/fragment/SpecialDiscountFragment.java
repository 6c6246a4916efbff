/*
 * Edits a list of goods or services that get member-specific pricing. Each row holds either a
 * custom member price (type "2") or a discount off the old price (type "1"). init reads the edit
 * flag, the goods-or-service type and the serialized list from the intent, and passes each entry
 * through addGoods or addService. Those methods drop duplicates by a prefixed id in itemMap and
 * hand a ReceptionComsuptionItem to addItemView. Each row view carries its item as its tag, and
 * the toggles and dialogs change that item in place, so the tags are the working state.
 * postSpecialDiscount walks those tags, turns them back into bill details and posts them on
 * EventBus.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.ReceptionComsuptionItem;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.SpecialGoodsDiscount;
import com.jalvonex.supercarstore.model.SpecialServiceDiscount;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.DiscountDialog;
import com.jalvonex.supercarstore.view.dialog.PriceDialog;

import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 专属折扣
 */
public class SpecialDiscountFragment extends BaseProgressFragment implements
		View.OnClickListener {
	private static final String TAG = SpecialDiscountFragment.class
			.getSimpleName();
	private Activity activity;
	private LinearLayout itemsContainer;
	private LinearLayout editContainer;
	private Button submitButton;
	/**
	 * When false, the edit bar is hidden and addItemView hides each row's delete icon and makes
	 * its toggles and dialog triggers unclickable.
	 */
	private boolean isEdit;
	/**
	 * 0 selects goods; any other value selects services. init, postSpecialDiscount and onClick all
	 * branch on it the same way.
	 */
	private int type;
	private PriceDialog priceDialog;
	private DiscountDialog discountDialog;
	
	/**
	 * Keyed by "goods"+goodsId or "service"+serviceId and used only for duplicate checks. The data
	 * that gets posted comes from the row tags, not from this map.
	 */
	private HashMap<String, ReceptionComsuptionItem> itemMap = new HashMap<String, ReceptionComsuptionItem>();
	
	private void init(){
		isEdit = activity.getIntent().getExtras().getBoolean("isEdit", false);
		if(isEdit){
			editContainer.setVisibility(View.VISIBLE);
		}else{
			editContainer.setVisibility(View.GONE);
		}
		// Bundle.getInt returns 0 when the key is missing, so an absent "type" means goods.
		type = activity.getIntent().getExtras().getInt("type");
		if(type == 0){
			//商品
			SpecialGoodsDiscount specialGoods = (SpecialGoodsDiscount) activity
					.getIntent().getSerializableExtra("SpecialGoodsDiscount");
			if (specialGoods != null) {
				if (specialGoods.specialGoodsList != null
						&& specialGoods.specialGoodsList.size() > 0) {
					for (int i = 0; i < specialGoods.specialGoodsList.size(); i++) {
						GoodsBillDetail goodsBillDetail = specialGoods.specialGoodsList.get(i);
						// Passing false suppresses the success toast during the initial load.
						// Duplicate entries in the incoming list are still skipped, each with a
						// toast.
						addGoods(goodsBillDetail,false);
					}
				}
			}
		}else{
			//服务
			SpecialServiceDiscount specialService = (SpecialServiceDiscount) activity
					.getIntent().getSerializableExtra("SpecialServiceDiscount");
			if (specialService != null) {
				if (specialService.specialServiceList != null
						&& specialService.specialServiceList.size() > 0) {
					for (int i = 0; i < specialService.specialServiceList.size(); i++) {
						ServiceBillDetail serviceBillDetail = specialService.specialServiceList.get(i);
						addService(serviceBillDetail,false);
					}
				}
			}
		}
	}
	
	private void addItemView(final ReceptionComsuptionItem item){
		// The row is inflated without a parent and is appended to itemsContainer only at the end
		// of this method, after its listeners and its read-only state are set.
		final View itemView = LayoutInflater.from(activity).inflate(R.layout.reception_details_item, null);
		itemView.setTag(item);
		RemoteImageView img = (RemoteImageView) itemView.findViewById(R.id.img);
		final TextView origianPrice = (TextView) itemView.findViewById(R.id.original_price_view);
		TextView title = (TextView) itemView.findViewById(R.id.title_view);
		ImageView delete = (ImageView) itemView.findViewById(R.id.delete);
		final ImageView discount = (ImageView) itemView.findViewById(R.id.discount);
		final TextView discount1 = (TextView) itemView.findViewById(R.id.discount1);
		final TextView discount2 = (TextView) itemView.findViewById(R.id.discount2);
		final TextView editText = (TextView) itemView.findViewById(R.id.edit_text);
		final ImageView price = (ImageView) itemView.findViewById(R.id.price);
		final TextView price1 = (TextView) itemView.findViewById(R.id.price1);
		final TextView price2 = (TextView) itemView.findViewById(R.id.price2);
		final TextView price3 = (TextView) itemView.findViewById(R.id.price3);
		final TextView price4 = (TextView) itemView.findViewById(R.id.price4);
		discount.setImageResource(R.drawable.ic_select2_n);
		price.setImageResource(R.drawable.ic_select2_p);
		img.setDefaultImage(R.drawable.default_thumbnail);
		img.loadImage(item.thumbnail);
		// Names containing font markup are shown as highlighted spans. If highlightRedText returns
		// null, the title is left unset.
		if(!TextUtils.isEmpty(item.name) && item.name.contains("</font>")){
			SpannableString sp = TextFormatUtils.highlightRedText(item.name);
			if(sp != null){
				title.setText(sp);
			}
		}else{
			title.setText(item.name);
		}
		origianPrice.setText(item.oldPrice);
		// addGoods and addService normalise type to "1" or "2", so rows built by them always get
		// one of the two states applied here.
		if("1".equals(item.type)){
			this.updateItemViewState(false, itemView, item, discount, price, discount1, discount2, editText, price1, price2, price3, price4);
		}else if("2".equals(item.type)){
			this.updateItemViewState(true, itemView, item, discount, price, discount1, discount2, editText, price1, price2, price3, price4);
		}
		// Tapping this icon switches the row to type "2", the custom-price mode; the price icon
		// below switches it back to type "1", the discount mode.
		discount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				item.type = "2";
				itemView.setTag(item);
				updateItemViewState(true, itemView, item, discount, price, discount1, discount2, editText, price1, price2, price3, price4);
			}
		});
		price.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				item.type = "1";
				itemView.setTag(item);
				updateItemViewState(false, itemView, item, discount, price, discount1, discount2, editText, price1, price2, price3, price4);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeItem(item);
			}
		});
		// The price dialog writes the confirmed value into this view and into item.price.
		editText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPriceDialog(itemView,item,editText);
			}
		});
		// price1 shows the discount figure; its dialog also recomputes the price shown in price4.
		price1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDiscountDialog(itemView,item,price1,price4);
			}
		});
		// The listeners stay attached, and setClickable(false) comes after them because
		// View.setOnClickListener makes a view clickable again.
		if(!isEdit){
			delete.setVisibility(View.GONE);
			discount.setClickable(false);
			price.setClickable(false);
			editText.setClickable(false);
			price1.setClickable(false);
		}
		itemsContainer.addView(itemView);
	}
	
	private void bindViews(View container){
		itemsContainer = (LinearLayout) container.findViewById(R.id.items_layout);
		editContainer = (LinearLayout) container.findViewById(R.id.edit_layout);
		submitButton = (Button) container.findViewById(R.id.submit_button);
	}
	
	/**
	 * Removes the first row whose tag id equals item.id and drops that id from itemMap, so the
	 * same goods or service can be added again afterwards.
	 */
	private void removeItem(ReceptionComsuptionItem item){
		View itemView;
		ReceptionComsuptionItem rcItem;
		for(int i=0;i<itemsContainer.getChildCount();i++){
			itemView = itemsContainer.getChildAt(i);
			final Object tag = itemView.getTag();
			if (tag instanceof ReceptionComsuptionItem) {
				rcItem = (ReceptionComsuptionItem) tag;
				if(rcItem.id.equals(item.id)){
					itemMap.remove(item.id);
					itemsContainer.removeViewAt(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Each switch discards the other mode's value. Custom-price mode sets discount to 0 and shows
	 * item.price for editing. Discount mode resets price to oldPrice and shows the discount with
	 * its resulting price. The inactive side is greyed and disabled in both cases.
	 */
	private void updateItemViewState(boolean isDiy,View itemView,ReceptionComsuptionItem item,ImageView discount,ImageView price,
			TextView discount1,TextView discount2,TextView editText,TextView price1,TextView price2,TextView price3,TextView price4){
		if(isDiy){
			discount.setImageResource(R.drawable.ic_select2_p);
			discount1.setTextColor(Color.parseColor("#32393f"));
			discount2.setTextColor(Color.parseColor("#157EFB"));
			editText.setHintTextColor(Color.parseColor("#32393f"));
			editText.setTextColor(Color.parseColor("#157EFB"));
			editText.setText(item.price);
			editText.setEnabled(true);
			price.setImageResource(R.drawable.ic_select2_n);
			price1.setText("");
			price1.setHintTextColor(Color.parseColor("#DFDFDF"));
			price1.setTextColor(Color.parseColor("#DFDFDF"));
			price1.setEnabled(false);
			price2.setTextColor(Color.parseColor("#DFDFDF"));
			price3.setTextColor(Color.parseColor("#DFDFDF"));
			price4.setTextColor(Color.parseColor("#DFDFDF"));
			price4.setText(item.oldPrice);
			// Leaving discount mode drops any discount chosen earlier, so returning to it starts
			// from 0.
			item.discount = 0;
			itemView.setTag(item);
		}else{
			discount.setImageResource(R.drawable.ic_select2_n);
			discount1.setTextColor(Color.parseColor("#DFDFDF"));
			discount2.setTextColor(Color.parseColor("#DFDFDF"));
			editText.setHintTextColor(Color.parseColor("#DFDFDF"));
			editText.setTextColor(Color.parseColor("#DFDFDF"));
			editText.setText(item.oldPrice);
			editText.setEnabled(false);
			price.setImageResource(R.drawable.ic_select2_p);
			
			price1.setHintTextColor(Color.parseColor("#32393f"));
			price1.setTextColor(Color.parseColor("#32393f"));
			price1.setEnabled(true);
			
			// The discount is restored into price1 from the item, so switching back to discount
			// mode redisplays the stored value.
			price1.setText(TextFormatUtils.floatToText(item.discount));
			price2.setTextColor(Color.parseColor("#32393f"));
			price3.setTextColor(Color.parseColor("#157EFB"));
			price4.setTextColor(Color.parseColor("#157EFB"));
			// A discount is read as tenths of the old price: the price is
			// multiply2(divide(discount, "10"), oldPrice), so 8.5 on an old price of 200 works out
			// as 8.5/10 × 200 = 170. A discount of 0 or less shows the old price unchanged.
			if(item.discount>0){
				price4.setText(DecimalUtils.multiply2(DecimalUtils.divide(String.valueOf(item.discount), "10"), item.oldPrice));
			}else{
				price4.setText(item.oldPrice);
			}
			// In discount mode the posted price is the old price, and the reduction travels
			// separately in item.discount.
			item.price = item.oldPrice;
			itemView.setTag(item);
		}
	}
	
	/**
	 * The row passes its price1 view (the discount figure) as discount1 and its price4 view as
	 * price4.
	 */
	private void showDiscountDialog(final View itemView,final ReceptionComsuptionItem item,final TextView discount1,final TextView price4){
		String value = discount1.getText().toString();
		discountDialog = new DiscountDialog(activity, new DiscountDialog.OnActionListener() {

			@Override
			public void onConfirm(String discount) {
				// Confirming with empty input clears the discount: the field is blanked, price4
				// goes back to the old price and item.discount becomes 0.
				if(TextUtils.isEmpty(discount)){
					discount1.setText("");
					price4.setText(item.oldPrice);
					item.discount = 0;
					itemView.setTag(item);
				}else{
					discount1.setText(discount);
					// The same divide-by-ten-then-multiply chain as in updateItemViewState,
					// applied to the text just confirmed.
					String newPrice = DecimalUtils.multiply2(DecimalUtils.divide(discount, "10"), item.oldPrice);
					price4.setText(newPrice);
					item.discount = TextFormatUtils.parseFloatOrZero(discount);
					itemView.setTag(item);
				}
				discountDialog.dismiss();
			}

			@Override
			public void onCancelClick() {
				discountDialog.dismiss();
			}
		});
		// The dialog is prefilled only when the field has text. Float.parseFloat throws
		// NumberFormatException on text that is not numeric.
		if(value != null && value.trim().length()>0){
			discountDialog.setDiscount(Float.parseFloat(value));
		}
		discountDialog.show();
	}

	/**
	 * The row passes its editText view as price1. Confirmation stores the dialog's string into
	 * item.price as it stands.
	 */
	private void showPriceDialog(final View itemView,final ReceptionComsuptionItem item,final TextView price1){
		priceDialog = new PriceDialog(activity, new PriceDialog.PriceCallback() {
			
			@Override
			public void onConfirm(String priceStr) {
				price1.setText(priceStr);
				item.price = priceStr;
				itemView.setTag(item);
				priceDialog.dismiss();
			}
			
			@Override
			public void onCancelClick() {
				priceDialog.dismiss();
			}
		});
		priceDialog.setTitle("会员价");
		// Prefilled from the field's current text, which in custom-price mode is item.price.
		priceDialog.setPrice(price1.getText().toString());
		priceDialog.show();
	}
	
	private void setListener() {
		submitButton.setOnClickListener(this);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_special_discount;
	}

	@Override
	protected void initView(View container) {
		activity = getActivity();
		bindViews(container);
		setListener();
		init();
	}

	public void addGoods(GoodsBillDetail goodsBillDetail,boolean isTips) {
		// The "goods" prefix keeps goods ids apart from service ids that share the same number in
		// itemMap.
		String itemId = "goods" + goodsBillDetail.goodsId;
		if (itemMap.containsKey(itemId)) {
			Toast.makeText(activity, "您添加的商品已存在", Toast.LENGTH_SHORT).show();
		} else {
			ReceptionComsuptionItem rci = new ReceptionComsuptionItem();
			rci.itemType = "goods";
			rci.id = itemId;
			rci.realId = goodsBillDetail.goodsId;
			rci.name = goodsBillDetail.goodsName;
			// Without an old price, the current price becomes the base for discount math and the
			// value shown when switching modes.
			if (!TextUtils.isEmpty(goodsBillDetail.oldPrice)) {
				rci.oldPrice = goodsBillDetail.oldPrice;
			} else {
				rci.oldPrice = goodsBillDetail.price;
			}
			rci.price = goodsBillDetail.price;
			rci.thumbnail = goodsBillDetail.thumbnail;
			rci.num = (int) goodsBillDetail.num;
			rci.discount = goodsBillDetail.discount;
			// Any type other than "1" or "2", including empty, defaults to "1" (discount mode).
			if (!TextUtils.isEmpty(goodsBillDetail.type) && ("1".equals(goodsBillDetail.type) || "2".equals(goodsBillDetail.type))) {
				rci.type = goodsBillDetail.type;
			} else {
				rci.type = "1";
			}
			rci.cardGoodsId = goodsBillDetail.cardGoodsId;
			// The id is recorded before the row is built; removeItem is the only place that clears
			// it.
			itemMap.put(itemId, rci);
			addItemView(rci);
			if(isTips){
				Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Mirrors addGoods for services, with a "service" prefix and cardServiceItemId in place of
	 * cardGoodsId.
	 */
	public void addService(ServiceBillDetail serviceBillDetail,boolean isTips) {
		String itemId = "service" + serviceBillDetail.serviceId;
		if (itemMap.containsKey(itemId)) {
			Toast.makeText(activity, "您添加的服务已存在", Toast.LENGTH_SHORT).show();
		} else {
			ReceptionComsuptionItem rci = new ReceptionComsuptionItem();
			rci.itemType = "service";
			rci.id = itemId;
			rci.realId = serviceBillDetail.serviceId;
			rci.name = serviceBillDetail.name;
			if (!TextUtils.isEmpty(serviceBillDetail.oldPrice)) {
				rci.oldPrice = serviceBillDetail.oldPrice;
			} else {
				rci.oldPrice = serviceBillDetail.price;
			}
			rci.price = serviceBillDetail.price;
			rci.thumbnail = serviceBillDetail.thumbnail;
			rci.num = serviceBillDetail.num;
			rci.discount = serviceBillDetail.discount;
			if (!TextUtils.isEmpty(serviceBillDetail.type) && ("1".equals(serviceBillDetail.type) || "2".equals(serviceBillDetail.type))) {
				rci.type = serviceBillDetail.type;
			} else {
				rci.type = "1";
			}
			rci.cardServiceItemId = serviceBillDetail.cardServiceItemId;
			itemMap.put(itemId, rci);
			addItemView(rci);
			if(isTips){
				Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The lists are built from the row tags in on-screen order rather than from itemMap, so
	 * removed rows are left out and every dialog or toggle change is included.
	 */
	public void postSpecialDiscount(){
		if(type == 0){
			ArrayList<GoodsBillDetail> list = new ArrayList<GoodsBillDetail>();
			View itemView;
			for(int i=0;i<itemsContainer.getChildCount();i++){
				itemView = itemsContainer.getChildAt(i);
				final Object tag = itemView.getTag();
				if (tag instanceof ReceptionComsuptionItem) {
					ReceptionComsuptionItem item = (ReceptionComsuptionItem) tag;
					GoodsBillDetail goods = new GoodsBillDetail();
					goods.discount = item.discount;
					goods.goodsName = item.name;
					goods.goodsId = item.realId;
					goods.price = item.price;
					goods.thumbnail = item.thumbnail;
					goods.oldPrice = item.oldPrice;
					goods.type = item.type;
					goods.cardGoodsId = item.cardGoodsId;
					list.add(goods);
				}
			}
			SpecialGoodsDiscount obj = new SpecialGoodsDiscount();
			obj.specialGoodsList = list;
			EventMessage em = new EventMessage();
			// Receivers tell goods from services by the action name and read the list under the
			// matching key.
			em.setAction("member_special_goods_discount");
			em.putObject("SpecialGoodsDiscount", obj);
			EventBus.getDefault().post(em);
		}else{
			// The service branch copies the same fields as the goods branch, with service ids and
			// cardServiceItemId.
			ArrayList<ServiceBillDetail> list = new ArrayList<ServiceBillDetail>();
			View itemView;
			for(int i=0;i<itemsContainer.getChildCount();i++){
				itemView = itemsContainer.getChildAt(i);
				final Object tag = itemView.getTag();
				if (tag instanceof ReceptionComsuptionItem) {
					ReceptionComsuptionItem item = (ReceptionComsuptionItem) tag;
					ServiceBillDetail service = new ServiceBillDetail();
					service.discount = item.discount;
					service.name = item.name;
					service.serviceId = item.realId;
					service.price = item.price;
					service.thumbnail = item.thumbnail;
					service.oldPrice = item.oldPrice;
					service.type = item.type;
					service.cardServiceItemId = item.cardServiceItemId;
					list.add(service);
				}
			}
			SpecialServiceDiscount obj = new SpecialServiceDiscount();
			obj.specialServiceList = list;
			EventMessage em = new EventMessage();
			em.setAction("member_special_service_discount");
			em.putObject("SpecialServiceDiscount", obj);
			EventBus.getDefault().post(em);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is registered with this listener. It opens the goods or service
		// selection screen for the current type; it does not call postSpecialDiscount.
		switch (v.getId()) {
		case R.id.submit_button:
			if(type == 0){
				ActivityNavigator.openGoodsCategorySelectGoodsList(activity, 4, false,false,"","",null);
			}else{
				ActivityNavigator.openServiceCategorySelectServiceList(activity, 4, false,"","",null);
			}
			break;
		}
	}

}
