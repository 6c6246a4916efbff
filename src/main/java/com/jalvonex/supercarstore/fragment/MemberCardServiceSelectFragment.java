/*
 * Shows the member cards taken from a static list, picked by the launching intent's "type" extra,
 * and lets the user choose service items from each card and set their quantities. The cards are
 * copied into memberDetails, and MemberAdapter draws one row per card. addItemView builds the row
 * for each consumption item and wires its add, minus and tap-to-edit controls. All quantity
 * changes pass through selectService or updateItemNum, which keep selectedServices keyed by
 * cardServiceItemId, write the new remaining count onto the copied item, redraw the list and post
 * an EventBus total event. For types 11 and 12, the static ReceptionAddServiceAct.pendingAction
 * field limits selection to a single item, and callers read the result through
 * getSelectedGoodsOrServices and getTotalNum.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ReceptionAddServiceAct;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.ReceptionComsuptionItem;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog;

import app.util3.CarFeatureHelper;
import app.util3.DateUtils;
import app.util3.HtmlTextUtils;
import app.util3.MoneyUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

public class MemberCardServiceSelectFragment extends BaseProgressFragment implements View.OnClickListener
{
  private static final String TAG = MemberCardServiceSelectFragment.class.getSimpleName();

  private PullToRefreshListView listView;
  /**
   * Holds the launching intent's "type" extra, set in init; 11 and 12 turn on the single-item
   * restriction in the add listener and in decreaseNum.
   */
  private int type;
  private Activity activity;
  private MemberAdapter adapter;
  /**
   * Holds the latest quantity dialog so that its own callbacks can dismiss it.
   */
  private QuantityInputDialog dialog;
  /**
   * Holds the deepClone results of the source cards; every leftNum and localPreNum change is made
   * on these entries, and the adapter draws from this same list.
   */
  private ArrayList<MemberDetail> memberDetails = new ArrayList<MemberDetail>();
  /**
   * Maps cardServiceItemId to the chosen service; selectService adds entries and updateItemNum
   * removes an entry once its count is set to 0.
   */
  private Map<String, ServiceBillDetail> selectedServices = new HashMap<String, ServiceBillDetail>();
  /**
   * The count at which decreaseNum deselects an item instead of showing that number.
   */
  private int minNum = 0;  // 次数下限

  /**
   * Receiving this action only redraws the rows from the current data, without reloading anything.
   */
  public static String refreshCardListAction = "refresh_card_list_items";
  private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context arg0, Intent intent)
    {
      // adapter stays null when init returns early because there are no cards, so the null check
      // is needed here.
      if (intent.getAction().equals(refreshCardListAction) && adapter != null)
      {
        adapter.notifyDataSetChanged();
      }
    }
  };

  @Override
  protected int getContentView()
  {
    return R.layout.fragment_select_goods;
  }

  @Override
  protected void initView(View view)
  {
    // Must be set before init, which reads the intent and registers the receiver through this
    // activity.
    activity = getActivity();
    initListView(view);
    setListener();
    // Runs after initListView because setMembers binds the adapter to listView.
    init();
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    default:
      break;
    }
  }

  private void setListener()
  {

  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Pairs with the registration done in init.
    unregisterRefreshReceiver();
  }

  /**
   * The goods list is always returned empty. Each selected service gets localPreNum restored from
   * tempLocalPreNum, the backup made in setMembers. Because the map holds these same objects, the
   * restored value stays in them.
   */
  public SelectGoodsOrServicesResult getSelectedGoodsOrServices()
  {
    SelectGoodsOrServicesResult selectGoodsOrServicesResult = new SelectGoodsOrServicesResult();
    ArrayList<GoodsBillDetail> goods = new ArrayList<GoodsBillDetail>();
    ArrayList<ServiceBillDetail> services = new ArrayList<ServiceBillDetail>();
    if (!selectedServices.isEmpty())
    {
      for (Map.Entry<String, ServiceBillDetail> entry : selectedServices.entrySet())
      {
        ServiceBillDetail item = entry.getValue();
        item.localPreNum = item.tempLocalPreNum;
        services.add(item);
      }
    }
    selectGoodsOrServicesResult.goods = goods;
    selectGoodsOrServicesResult.services = services;
    return selectGoodsOrServicesResult;
  }

  /**
   * Adds every selected num, as a string, through MoneyUtils.add2, starting from "0". With nothing
   * selected it returns "0"; counts of 1.0 and 2.5 are passed as "1.0" and "2.5".
   */
  public String getTotalNum()
  {
    String totalNum = "0";
    if (!selectedServices.isEmpty())
    {
      for (Map.Entry<String, ServiceBillDetail> entry : selectedServices.entrySet())
      {
        ServiceBillDetail item = entry.getValue();
        totalNum = MoneyUtils.add2(totalNum, item.num + "");
      }
    }
    return totalNum;
  }

  private void init()
  {
    registerRefreshReceiver();
    // Pull-to-refresh is off because the list is fed only from in-memory static data.
    listView.setMode(PullToRefreshBase.Mode.DISABLED);
    // Type 11 reads the maintenance bill's card list, and all other types read
    // BillGoodsServiceDetailFragment's.
    type = activity.getIntent().getIntExtra("type", 0);
    ArrayList<MemberDetail> _list = null;
    if (type == 11)
    {
      _list = MaintenanceBillFragment.memberCardList;
    }
    else if (type == 12)
    {
      _list = BillGoodsServiceDetailFragment.memberCardDetails;
    }
    else
    {
      _list = BillGoodsServiceDetailFragment.memberCardDetails;
    }

    // A missing or empty list shows a toast and returns before setMembers, so no adapter is ever
    // set.
    if ((_list == null) || (_list.size() == 0))
    {
      ToastUtils.showSampleToast(activity, "无会员卡信息");
      return;
    }
    setMembers(_list);
  }

  /**
   * Draws one row per card. Rows are recycled, so each getView clears and rebuilds the item views.
   */
  class MemberAdapter extends BaseAdapter
  {
    private List<MemberDetail> members;
    private LayoutInflater inflater;

    public MemberAdapter(Activity activity, List<MemberDetail> members)
    {
      this.members = members;
      inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount()
    {
      return members.size();
    }

    @Override
    public Object getItem(int position)
    {
      return members.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder = null;
      // Child views are looked up only when a row is first inflated; a recycled row gets its
      // holder back from the tag.
      if (convertView == null)
      {
        convertView = inflater.inflate(R.layout.adapter_select_goods_in_config_service, parent, false);
        holder = new ViewHolder();
        holder.maskLayout = (LinearLayout) convertView.findViewById(R.id.mask_layout);
        holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
        holder.cardCodeText = (TextView) convertView.findViewById(R.id.cardCodeText);
        holder.balanceText = (TextView) convertView.findViewById(R.id.balanceText);
        holder.itemTitle = (LinearLayout) convertView.findViewById(R.id.ltTitle);
        holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
        holder.giftTitle = (LinearLayout) convertView.findViewById(R.id.giftTitle);
        holder.giftContainer = (LinearLayout) convertView.findViewById(R.id.giftContainer);
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder) convertView.getTag();
      }

      final MemberDetail member = members.get(position);
      if (member != null)
      {
        // Cards that are not available get a mask over the row, and tapping it calls
        // CarFeatureHelper.queryAvailableCars. The listener is cleared for available cards so a
        // recycled row does not keep a listener from another card.
        if (member.isAvailable)
        {
          holder.maskLayout.setVisibility(View.GONE);
          holder.maskLayout.setOnClickListener(null);
        }
        else
        {
          holder.maskLayout.setVisibility(View.VISIBLE);
          holder.maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
              CarFeatureHelper.queryAvailableCars(activity, member.cardId);
            }
          });
        }

        holder.balanceText.setText("余额 ¥" + member.balance);
        holder.nameText.setText(member.cardName);
        if (member.cardCode != null)
        {
          holder.cardCodeText.setText("卡号：" + member.cardCode);
        }
        else
        {
          holder.cardCodeText.setText("卡号：");
        }

        // 消费项
        holder.itemContainer.removeAllViews();
        // Both containers are cleared because a recycled row still holds the previous card's item
        // views.
        holder.giftContainer.removeAllViews();
        ArrayList<ReceptionComsuptionItem> items = member.receptionComsuptionItems;
        if ((items != null) && (items.size() > 0))
        {
          for (ReceptionComsuptionItem item : items)
          {
            // For each item, addItemView decides whether it goes into the item container, the gift
            // container, or neither.
            addItemView(member.isAvailable, item, holder.itemContainer, holder.giftContainer);
          }
        }
        // The title views are passed in, but only the two containers have their visibility set.
        updateLayoutVisibility(holder.itemTitle, holder.giftTitle, holder.itemContainer, holder.giftContainer);
      }

      return convertView;
    }

    private class ViewHolder
    {
      TextView nameText, cardCodeText, balanceText;
      private LinearLayout itemTitle, itemContainer, giftTitle, giftContainer;
      LinearLayout maskLayout;
    }
  }

  /**
   * Each container is shown only when it has at least one child view.
   */
  private void updateLayoutVisibility(View itemLayout, View giftLayout, LinearLayout itemContainer, LinearLayout giftContainer)
  {
    // 物品添加项
    if (itemContainer.getChildCount() > 0)
    {
      itemContainer.setVisibility(View.VISIBLE);
    }
    else
    {
      itemContainer.setVisibility(View.GONE);
    }

    // 赠送物品添加项
    if (giftContainer.getChildCount() > 0)
    {
      giftContainer.setVisibility(View.VISIBLE);
    }
    else
    {
      giftContainer.setVisibility(View.GONE);
    }
  }

  // ========================================================
  // 根据类型更新服务项
  // 1、先更新数据中的项目
  // 2、刷新列表中的数据
  // 3、发送事件，更新批量添加的合计项目数
  // ========================================================
  private void updateItemNum(ReceptionComsuptionItem comsumptionItem, float num)
  {
    // Only service items already in selectedServices are updated; goods, or services not yet added
    // by selectService, only trigger the total event. For a limited item, leftNum = localPreNum -
    // num: with a cap of 5 and num 2, the copied item shows 3 remaining.
    if ("service".equals(comsumptionItem.itemType))
    {
      if (selectedServices != null && selectedServices.containsKey(comsumptionItem.cardServiceItemId))
      {
        ServiceBillDetail serviceBillDetail = selectedServices.get(comsumptionItem.cardServiceItemId);
        // A count of 0 drops the entry, but the local reference is still used below, so leftNum
        // returns to the full cap (5 - 0 = 5).
        if (num == 0)
        {
          serviceBillDetail.num = 0;
          selectedServices.remove(comsumptionItem.cardServiceItemId);
        }
        else
        {
          serviceBillDetail.num = num;
          selectedServices.put(comsumptionItem.cardServiceItemId, serviceBillDetail);
        }

        float leftNum = serviceBillDetail.localPreNum - serviceBillDetail.num;
        if(!serviceBillDetail.isNumCountless){
          updateLeftNum(serviceBillDetail.cardId, serviceBillDetail.cardServiceItemId, leftNum);
        }else{
          adapter.notifyDataSetChanged();
        }
      }
    }

    // Posts on every call, including for non-service items.
    postTotalEvent();
  }

  private void postTotalEvent()
  {
    // Sends this action string over the default EventBus so that subscribers can recompute the
    // selection total.
    EventMessage refreshData = new EventMessage();
    refreshData.setAction("reception_add_item_cal_total_action");
    EventBus.getDefault().post(refreshData);
  }

  /**
   * Finds a card by cardId, then the consumption item whose id equals the passed value. If no item
   * matches, nothing is written and the list is not redrawn.
   */
  private void updateLeftNum(String cardId, String consuptionItemId, float num)
  {
    int pos1 = 0, pos2 = 0;
    boolean isFind = false;
    if (memberDetails != null && memberDetails.size() > 0)
    {
      for (int i = 0, size = memberDetails.size(); i < size; i++)
      {
        MemberDetail memberDetail = memberDetails.get(i);
        if (memberDetail.cardId.equals(cardId))
        {
          pos1 = i;
          if (memberDetail.receptionComsuptionItems != null && memberDetail.receptionComsuptionItems.size() > 0)
          {
            for (int j = 0; j < memberDetail.receptionComsuptionItems.size(); j++)
            {
              if (memberDetail.receptionComsuptionItems.get(j).id.equals(consuptionItemId))
              {
                pos2 = j;
                isFind = true;
                break;
              }
            }
          }
        }
      }
    }

    if (isFind)
    {
      memberDetails.get(pos1).receptionComsuptionItems.get(pos2).leftNum = num;
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * After cloning, each item's original localPreNum is saved into tempLocalPreNum, and localPreNum
   * is set to the current leftNum. From then on localPreNum is the cap on quantities while leftNum
   * shrinks with each selection. Example: leftNum 5 gives a cap of 5, and choosing 2 leaves
   * leftNum at 3.
   */
  private void setMembers(ArrayList<MemberDetail> mcardDetails)
  {
    memberDetails.clear();
    for (MemberDetail temp : mcardDetails)
    {
      memberDetails.add((MemberDetail)temp.deepClone());
    }

    // 对会员卡的次数作备份
    if(memberDetails != null && memberDetails.size() > 0)
    {
      for (int i = 0, size = memberDetails.size(); i < size; i++)
      {
        MemberDetail memberDetail = memberDetails.get(i);
        if(memberDetail.receptionComsuptionItems != null && memberDetail.receptionComsuptionItems.size() >0)
        {
          for(int j = 0, len = memberDetail.receptionComsuptionItems.size(); j<len; j++)
          {
            ReceptionComsuptionItem originalItem = memberDetail.receptionComsuptionItems.get(j);
            // originalItem is the same object as the one written here, so tempLocalPreNum must be
            // saved before localPreNum is overwritten on the next line.
            memberDetails.get(i).receptionComsuptionItems.get(j).tempLocalPreNum = originalItem.localPreNum;
            memberDetails.get(i).receptionComsuptionItems.get(j).localPreNum = originalItem.leftNum;
          }
        }
      }
    }

    // A new adapter is built each time, bound to memberDetails, so later edits to those entries
    // show up on notifyDataSetChanged.
    adapter = new MemberAdapter(activity, memberDetails);
    listView.setAdapter(adapter);
  }

  private void initListView(View parentView)
  {
    listView = (PullToRefreshListView) parentView.findViewById(R.id.listView);
  }

  /**
   * 更新按键
   */
  private void updateButtons(ReceptionComsuptionItem comsumptionItem, TextView tvHintTips, ImageView iv, LinearLayout llSubtract, TextView tvNum)
  {
    // Goods items hide both controls and show a hint. A service shows the stepper with its count
    // when it is selected with num above 0, and the add icon otherwise. Any other itemType leaves
    // visibility unchanged.
    if("goods".equals(comsumptionItem.itemType))
    {
      iv.setVisibility(View.GONE);
      llSubtract.setVisibility(View.GONE);
      tvHintTips.setVisibility(View.VISIBLE);
      tvHintTips.setText("请从添加商品入口添加");
    }
    else if ("service".equals(comsumptionItem.itemType))
    {
      if (selectedServices != null && selectedServices.containsKey(comsumptionItem.cardServiceItemId))
      {
        ServiceBillDetail serviceBillDetail = selectedServices.get(comsumptionItem.cardServiceItemId);
        if (serviceBillDetail.num > 0)
        {
          iv.setVisibility(View.GONE);
          tvNum.setText(serviceBillDetail.num + "");
          llSubtract.setVisibility(View.VISIBLE);
        }
        else
        {
          // A selected entry with num 0 can come from selectService when leftNum is 0; it shows
          // the add icon again.
          iv.setVisibility(View.VISIBLE);
          llSubtract.setVisibility(View.GONE);
        }
      }
      else
      {
        iv.setVisibility(View.VISIBLE);
        llSubtract.setVisibility(View.GONE);
      }
    }
  }

  /**
   * 布局中间项消费项
   */
  private void addItemView(boolean isAvailable, final ReceptionComsuptionItem comsumptionItem, LinearLayout itemContainer, LinearLayout giftContainer)
  {
    // Builds one item row: name, validity label, remaining count, control visibility and
    // listeners. The row is added to a container only if the item is countless or has leftNum
    // above 0; otherwise the inflated view is dropped.
    LayoutInflater inflater = LayoutInflater.from(activity);
    View itemView = inflater.inflate(R.layout.adapter_serviceitem_recomment_with_inventory, null);
    TextView nameText = (TextView) itemView.findViewById(R.id.nameText);
    TextView validDateText = (TextView) itemView.findViewById(R.id.validDateText);
    TextView numText = (TextView) itemView.findViewById(R.id.numText);
    ImageView addCheckImageView = (ImageView) itemView.findViewById(R.id.addCheckImageView);
    TextView tvHintTips = (TextView) itemView.findViewById(R.id.tvHintTips);  // 提示消息
    LinearLayout llSubtract = (LinearLayout) itemView.findViewById(R.id.llSubtract);
    ImageView ivSubtract = (ImageView) itemView.findViewById(R.id.ivSubtract);
    final TextView tvNum = (TextView) itemView.findViewById(R.id.tvNum);
    ImageView ivAdd = (ImageView) itemView.findViewById(R.id.ivAdd);

    // 显示名称
    if (comsumptionItem.name.contains("</font>"))
    {
      SpannableString spannableString2 = HtmlTextUtils.highlightRedText(comsumptionItem.name);
      if (spannableString2 != null)
      {
        nameText.setText(spannableString2);
      }
    }
    else
    {
      nameText.setText(comsumptionItem.name);
    }

    // b marks the item as expired. It is used for the red expired label and to hide the controls,
    // and it stays false when validTime is empty.
    boolean b = false;
    // 有效期
    String currentDate = DateUtils.todayDate();
    if(!TextUtils.isEmpty(comsumptionItem.validTime))
    {
      b = DateUtils.isDateAfterWithTime(currentDate, comsumptionItem.validTime);
    }

    // Items valid forever ignore b for the label, but b still hides their controls below. A
    // limited-time item with an empty validTime keeps the layout's default label.
    if(comsumptionItem.isValidForever)
    {
      validDateText.setText("永久有效");
      validDateText.setTextColor(Color.parseColor("#888C90"));
    }
    else {
      if(b)
      {
        validDateText.setText(DateUtils.formatDotDateFromDateTime(comsumptionItem.validTime)+"已过期");
        validDateText.setTextColor(Color.parseColor("#FF0000"));
      }
      else
      {
        if(!TextUtils.isEmpty(comsumptionItem.validTime))
        {
          validDateText.setText("有效期至" + DateUtils.formatDotDateFromDateTimeValue(comsumptionItem.validTime));
          validDateText.setTextColor(Color.parseColor("#888C90"));
        }
      }
    }

    if(comsumptionItem.isNumCountless){
      numText.setText("不限次数");
    }
    else {
      numText.setText("剩余" + MoneyUtils.formatFloat(comsumptionItem.leftNum) + "次");
    }

    // Controls are hidden when the card is not available, when the item is expired, or when a
    // limited item has leftNum 0. In all other cases updateButtons chooses between the add icon
    // and the stepper.
    if(isAvailable)
    {
      // 不限次数时优先判断，此时不看剩余次数
      if(comsumptionItem.isNumCountless)
      {
        // 如果过期就隐藏掉了
        if(b)
        {
          llSubtract.setVisibility(View.GONE);
          addCheckImageView.setVisibility(View.GONE);
        }
        else
        {
          updateButtons(comsumptionItem, tvHintTips, addCheckImageView, llSubtract, tvNum);
        }
      }
      else
      {
        if(b)
        {
          llSubtract.setVisibility(View.GONE);
          addCheckImageView.setVisibility(View.GONE);
        }
        else if ((!b) && (comsumptionItem.leftNum == 0))
        {
          llSubtract.setVisibility(View.GONE);
          addCheckImageView.setVisibility(View.GONE);
        }
        else
        {
          updateButtons(comsumptionItem, tvHintTips, addCheckImageView, llSubtract, tvNum);
        }
      }
    }
    else
    {
      llSubtract.setVisibility(View.GONE);
      addCheckImageView.setVisibility(View.GONE);
    }

    // 添加监听
    addCheckImageView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Inactive items only show a toast and are not selected.
        if(!comsumptionItem.isActive)
        {
          ToastUtils.showSampleToast(activity,"商品未启用，请先设置开启");
          return;
        }

        // For other types any number of items may be chosen. For 11 and 12, only the item matching
        // the static pendingAction may be chosen. The first selection sets pendingAction, and
        // decreaseNum clears it when the count reaches minNum.
        if (type != 11 && type != 12)
        {
          selectService(comsumptionItem);
        }
        else // 只能选择单一项目
        {
          String action = ReceptionAddServiceAct.pendingAction;
          if (TextUtils.isEmpty(action))
          {
            // 可以选择
            selectService(comsumptionItem);

            ReceptionAddServiceAct.pendingAction = comsumptionItem.cardServiceItemId;
            ReceptionAddServiceAct.pendingCategory = comsumptionItem.name;
          }
          else
          {
            // 如果选择的是同一项
            if (action.equals(comsumptionItem.cardServiceItemId))
            {
              // 可以选择
              selectService(comsumptionItem);

              ReceptionAddServiceAct.pendingAction = comsumptionItem.cardServiceItemId;
              ReceptionAddServiceAct.pendingCategory = comsumptionItem.name;
            }
            else
            {
              // 不能选择
              String promptTip = getResources().getString(R.string.only_sure_single_item);
              // Fills the resource string with the name of the item that currently holds the lock.
              String tip = String.format(promptTip, ReceptionAddServiceAct.pendingCategory);
              ToastUtils.showSampleToast(activity, tip);
            }
          }
        }
      }
    });

    // 减号的操作
    ivSubtract.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        decreaseNum(comsumptionItem, tvNum);
      }
    });

    // 加号的操作
    ivAdd.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        increaseNum(comsumptionItem, tvNum);
      }
    });

    // 点击显示编辑框
    tvNum.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Parses the count last written to tvNum by updateButtons or by the stepper.
        float num = Float.parseFloat(tvNum.getText().toString());
        showInputDialog(comsumptionItem, num);
      }
    });

    // 赠送
    if (comsumptionItem.isGiftItem)
    {
      // 如果为不限次数
      if(comsumptionItem.isNumCountless)
      {
        giftContainer.addView(itemView);
      }
      // 如果是限次数
      else
      {
        if(b)
        {
          // Limited gift items with nothing left are not added, whether expired or not.
          if (comsumptionItem.leftNum > 0)
          {
            giftContainer.addView(itemView);
          }
        }
        else
        {
          if (comsumptionItem.leftNum > 0)
          {
            giftContainer.addView(itemView);
          }
        }
      }
    }
    // 不是赠送
    else
    {
      if(comsumptionItem.isNumCountless)
      {
        itemContainer.addView(itemView);
      }
      else
      {
        if(b)
        {
          // The same leftNum rule as for gifts applies to normal items.
          if (comsumptionItem.leftNum > 0)
          {
            itemContainer.addView(itemView);
          }
        }
        else
        {
          if (comsumptionItem.leftNum > 0)
          {
            itemContainer.addView(itemView);
          }
        }
      }
    }

  }

  /**
   * Reads the current count from tvNum and, unless the item is countless, caps it at localPreNum.
   * With a cap of 3, "3.0" would become 4, so a toast is shown and nothing changes; "2.0" becomes
   * 3.0 and is passed to updateItemNum.
   */
  private void increaseNum(ReceptionComsuptionItem comsumptionItem, TextView tvNum)
  {
    // 对比当前数量是否大于剩余
    float num = Float.parseFloat(tvNum.getText().toString());
    // 剩余数量-局部变量
    float localLeftNum = comsumptionItem.localPreNum;

    if(!comsumptionItem.isNumCountless)
    {
      if ((num + 1) > localLeftNum)
      {
        Toast.makeText(activity, "大于剩余次数" + localLeftNum, Toast.LENGTH_SHORT).show();
        return;
      }
    }

    num += 1;
    tvNum.setText("" + num);

    updateItemNum(comsumptionItem, num);
  }

  /**
   * The result of count minus 1 is rounded to one decimal through MoneyUtils.formatOneDecimal, so
   * 1.5 becomes 0.5.
   */
  private void decreaseNum(ReceptionComsuptionItem comsumptionItem, TextView tvNum)
  {
    float num = Float.parseFloat(tvNum.getText().toString());
    // 点击了减号
    num = Float.parseFloat(MoneyUtils.formatOneDecimal(num - 1));
    // Reaching minNum (0) removes the selection instead of showing 0. Types 11 and 12 release the
    // single-item lock here.
    if (num == minNum)
    {
      if (type == 11 || type == 12)
      {
        if (!TextUtils.isEmpty(ReceptionAddServiceAct.pendingAction))
        {
          ReceptionAddServiceAct.pendingAction = "";
          ReceptionAddServiceAct.pendingCategory = "";
        }
      }

      // 变更按钮显示，但不修改数量-默认显示0
      updateItemNum(comsumptionItem, 0);
      return;
    }

    // Example: a count of 0.5 becomes -0.5 here and is refused with a toast, so the count is
    // unchanged.
    if (num < minNum)
    {
      Toast.makeText(activity, "不能再减少了", Toast.LENGTH_SHORT).show();
      return;
    }

    // 发送数据，更新数值
    tvNum.setText("" + num);
    updateItemNum(comsumptionItem, num);
  }

  /**
   * The dialog opens with the current count. Confirm checks the cap on limited items; if the count
   * is over it, the dialog shows a toast and stays open. Otherwise it applies the count and
   * closes.
   */
  private void showInputDialog(final ReceptionComsuptionItem selectedItem, float inventory)
  {
    dialog = new QuantityInputDialog(activity, new QuantityInputDialog.InventoryNumCallback()
    {
      @Override
      public void onConfirm(float count)
      {
        // 对比当前数量是否大于剩余
        if(!selectedItem.isNumCountless)
        {
          if (count > selectedItem.localPreNum)
          {
            Toast.makeText(activity, "大于剩余次数" + selectedItem.localPreNum, Toast.LENGTH_SHORT).show();
            return;
          }
        }

        updateItemNum(selectedItem, count);

        dialog.dismiss();
      }

      @Override
      public void onCancelClick()
      {
        dialog.dismiss();
      }
    });

    dialog.setCount(inventory);
    dialog.show();
  }

  /**
   * 选择服务
   */
  private void selectService(ReceptionComsuptionItem item)
  {
    // Builds a ServiceBillDetail from the item's fields. The first count is 1, except for limited
    // items with less than 1 left, which take leftNum itself (0.5 left gives a count of 0.5). put
    // replaces any earlier entry with the same cardServiceItemId, resetting its count. leftNum is
    // then recalculated: a cap of 5 with a count of 1 leaves 4.
    if ("service".equals(item.itemType))
    {
      // 1、对比剩余是否足够
      ServiceBillDetail serviceBillDetail = new ServiceBillDetail();
      serviceBillDetail.serviceId = item.realId;
      serviceBillDetail.name = item.name;
      if(item.isNumCountless)
      {
        serviceBillDetail.num = 1;
      }
      else
      {
        if (item.leftNum < 1)
        {
          serviceBillDetail.num = item.leftNum;
        }
        else
        {
          serviceBillDetail.num = 1;
        }
      }

      serviceBillDetail.localPreNum = item.localPreNum;
      serviceBillDetail.tempLocalPreNum = item.tempLocalPreNum;
      serviceBillDetail.cardId = item.cardId;
      serviceBillDetail.cardName = item.cardName;
      serviceBillDetail.thumbnail = item.thumbnail;
      serviceBillDetail.type = item.type;
      serviceBillDetail.cardServiceItemId = item.cardServiceItemId;
      serviceBillDetail.timeSpan = item.timeSpan; //加时长
      serviceBillDetail.isNumCountless = item.isNumCountless; // 服务次数-是否不限次数
      selectedServices.put(item.cardServiceItemId, serviceBillDetail);
      postTotalEvent();

      // 2、同时更新数值
      float leftNum = serviceBillDetail.localPreNum - serviceBillDetail.num;
      if(!serviceBillDetail.isNumCountless){
        updateLeftNum(serviceBillDetail.cardId, serviceBillDetail.cardServiceItemId, leftNum);
      }else{
        adapter.notifyDataSetChanged();
      }
    }
  }

  private void registerRefreshReceiver()
  {
    // Registered from init and unregistered from onDestroy on the same activity.
    IntentFilter refreshFilter = new IntentFilter(refreshCardListAction);
    activity.registerReceiver(refreshReceiver, refreshFilter);
  }

  private void unregisterRefreshReceiver()
  {
    // Any exception thrown while unregistering is caught and ignored.
    try
    {
      if (refreshReceiver != null)
      {
        activity.unregisterReceiver(refreshReceiver);
      }
    }
    catch (Exception e)
    {

    }
  }
}
