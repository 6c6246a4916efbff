/*
 * Shows a member's cards in a paged pull-to-refresh list and lets the user pick counted goods from
 * them into a selection map, which callers read back through getSelectedResult and getTotalNum.
 * init copies a static card list chosen by the activity's type extra. setMemberList clones that
 * list and shows the first ten cards, and each pull from the end waits one second on a worker
 * thread before the handler appends the next ten. getView rebuilds each card row, with addItemView
 * creating one view per consumption item and wiring its add button, stepper and count dialog.
 * Those controls lead into addGoodsToSelection and updateGoodsNum, which store a GoodsBillDetail
 * per cardGoodsId, write the new remaining count back onto the cloned item, redraw the list and
 * post a total-changed event on EventBus.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ReceptionAddGoodsAct;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.ReceptionComsuptionItem;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

import app.util3.CarFeatureHelper;
import app.util3.DateUtils;
import app.util3.MoneyUtils;
import app.util3.TextFormatUtils;

public class ReceptionCardFragment extends BaseProgressFragment implements View.OnClickListener {
    private final static String TAG = ReceptionCardFragment.class.getSimpleName();
    private PullToRefreshListView mListView;
    /**
     * 刷新数据接收者
     */
    public static String REFRESH_ACTION = "refresh_card_list_items";
    /**
     * Null until setMemberList runs, and it stays null when init finds no cards, which is why the
     * handler and the receiver check it before use.
     */
    private MemberCardAdapter mAdapter;
    private QuantityInputDialog mNumDialog;
    /**
     * Index of the last page of ten cards shown; it is 0 after the first page and is incremented
     * by the handler before the next start index is computed.
     */
    private int mPage = 0;
    private Activity mActivity;
    /**
     * Copied from the activity's "type" extra in init. The value 11 selects the maintenance card
     * list and turns on the one-pending-goods rule in the add button, decreaseNum and the count
     * dialog.
     */
    private int mType;

    // 刷新监听
    private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {

            if (mLoading) {
                return;
            }

            startRefreshDelay();

        }
    };
    /**
     * Set true by RefreshDelayTask before it sleeps and set back to false when the handler
     * processes message 1.
     */
    private boolean mLoading = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * message 1 from the worker thread is handled there, where the list view can be touched.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                mListView.onRefreshComplete();
                mLoading = false;
                mPage++;
                // Example with 16 cards: after the first pull mPage is 1 and startIndex is 10, and
                // 16 % 10 is 6, so the else branch copies indices 10 to 15. A second pull gives
                // startIndex 20, which fails the size check and appends an empty list.
                int startIndex = mPage * 10;
                List<MemberDetail> list = new ArrayList<>();
                if (mMembers != null && startIndex < mMembers.size()) {
                    // 如果正好是个整数
                    if (mMembers.size() % (mPage * 10) == 0) {
                        for (int i = startIndex; i < startIndex + 10; i++) {
                            list.add(mMembers.get(i));
                        }

                    } else {
                        // 如果不是整数，比如16个，此时总页数应该是2页，第二页应该增加6个
                        for (int i = startIndex; i < Math.min(startIndex + 10, mMembers.size()); i++) {
                            list.add(mMembers.get(i));
                        }
                    }
                }
                if (mAdapter != null) {
                    mAdapter.addMembers(list);
                }
            }
        }

    };
    /**
     * Clones of the source cards. Paging, remaining-count updates and the lookup in updateLeftNum
     * all work on these objects, and this class writes only to them.
     */
    private ArrayList<MemberDetail> mMembers = new ArrayList<>();
    /**
     * Selected card goods keyed by cardGoodsId; adding the same cardGoodsId again replaces the
     * entry, and updateGoodsNum removes it when its count reaches 0.
     */
    private Map<String, GoodsBillDetail> mSelectedGoods = new HashMap<>();
    /**
     * Floor for decreaseNum: reaching it removes the selection, and going below it only shows a
     * toast.
     */
    private int mMinNum = 0;

    @Override
    protected int getContentView() {
        return R.layout.fragment_member_card_detail_item;
    }

    @Override
    protected void initView(View view) {
        // Stored first because init reads the intent and registers the receiver through this
        // activity.
        mActivity = getActivity();
        findListView(view);
        setListener();
        init();
    }

    private void findListView(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
    }

    private void setListener() {
        // Only pulls from the end are accepted, the gesture that loads the next page.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(mRefreshListener);
    }

    private void init() {
        registerRefreshReceiver();
        mType = mActivity.getIntent().getIntExtra("type", 0);
        ArrayList<MemberDetail> cards = null;
        if (mType == 11) {
            cards = MaintenanceBillFragment.memberCardList;
        } else {
            cards = BillGoodsServiceDetailFragment.memberCardDetails;
        }
        // With no cards the toast is the only result: no adapter is set, so the list stays empty
        // and mAdapter stays null.
        if (cards == null || cards.size() == 0) {
            ToastUtils.showSampleToast(mActivity, "无会员卡信息");
        } else {
            setMemberList(cards);
        }
    }

    @Override
    public void onClick(View v) {

        // No view id has a case, so every click falls to default and does nothing.
        switch (v.getId()) {

            default:
                break;
        }

    }

    private void setMemberList(ArrayList<MemberDetail> members) {
        // 处理用户卡逻辑
        // 深拷贝对象数组，防止修改源数据
        mMembers.clear();
        // Every card is cloned before anything is changed; the adapter and all later updates use
        // only these clones.
        for (MemberDetail member : members) {
            mMembers.add((MemberDetail) member.deepClone());
        }
        for (int i = 0; i < mMembers.size(); i++) {
            MemberDetail memberDetail = mMembers.get(i);
            if (memberDetail.receptionComsuptionItems != null && memberDetail.receptionComsuptionItems.size() > 0) {
                for (int j = 0; j < memberDetail.receptionComsuptionItems.size(); j++) {
                    ReceptionComsuptionItem dataMap = memberDetail.receptionComsuptionItems.get(j);
                    // The order matters because dataMap is the same object being updated. The old
                    // localPreNum is saved in tempLocalPreNum first, then localPreNum becomes the
                    // remaining count. From here on localPreNum is both the cap for increaseNum
                    // and the dialog and the base for recomputing remaining counts.
                    // getSelectedResult restores tempLocalPreNum.
                    mMembers.get(i).receptionComsuptionItems.get(j).tempLocalPreNum = dataMap.localPreNum;
                    mMembers.get(i).receptionComsuptionItems.get(j).localPreNum = dataMap.leftNum;
                }
            }
        }
        // 每次只取出10条数据
        List<MemberDetail> cardDetailItems = new ArrayList<>();
        // The first page holds at most ten cards, e.g. 16 cards show indices 0 to 9 and 7 cards
        // show all seven. The adapter's list is a separate list but holds the same objects as
        // mMembers, so leftNum written through mMembers shows on redraw.
        if (mMembers != null && mMembers.size() >= 10) {
            for (int i = 0; i < 10; i++) {
                cardDetailItems.add(mMembers.get(i));
            }
        } else {
            cardDetailItems.addAll(mMembers);
        }
        mAdapter = new MemberCardAdapter(mActivity, cardDetailItems);
        mListView.setAdapter(mAdapter);
    }

    private void unregisterRefreshReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch swallows any exception, so onDestroy always completes.
        try {
            if (mRefreshReceiver != null) {
                mActivity.unregisterReceiver(mRefreshReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }

    private void startRefreshDelay() {
        // run() executes on a new thread, so the one-second sleep stays off the thread that
        // delivered onRefresh. Message 1 is queued only after the sleep returns.
        new Thread(new RefreshDelayTask()).start();
    }

    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter(REFRESH_ACTION);
        // Registered on the activity, so it must be unregistered through the same activity, as
        // onDestroy does through unregisterRefreshReceiver.
        mActivity.registerReceiver(mRefreshReceiver, intentFilter);
    }

    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only redraws and does not reload, so the rows show whatever the shared member
            // objects hold at that moment.
            if (action.equals(REFRESH_ACTION) && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Backs the list with the growing page list, not all of the cards. Its own mMembers hides the
     * fragment field of the same name, so inside this class that name means the page list.
     */
    class MemberCardAdapter extends BaseAdapter {

        private List<MemberDetail> mMembers;
        private LayoutInflater mInflater;

        public MemberCardAdapter(Activity context, List<MemberDetail> members) {
            this.mMembers = members;
            this.mInflater = context.getLayoutInflater();
        }

        /**
         * Called by the handler with the next slice; the page list only grows, and the redraw
         * happens even when the slice is empty.
         */
        public void addMembers(List<MemberDetail> members) {
            if (mMembers != null) {
                mMembers.addAll(members);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMembers.size();
        }

        @Override
        public Object getItem(int position) {
            return mMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through ViewHolder, so each call must reset everything it sets:
            // the overlay and its listener, the texts and both bottom containers.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_member_card_detail_item_child, parent, false);
                holder = new ViewHolder();
                holder.mLayoutRoot = (LinearLayout) convertView.findViewById(R.id.layout_root);
                holder.mCardNameView = (TextView) convertView.findViewById(R.id.tv_card_name);
                holder.mCardCodeView = (TextView) convertView.findViewById(R.id.tv_card_code);
                holder.mBalanceView = (TextView) convertView.findViewById(R.id.tv_balance);

                holder.setTopLeft((LinearLayout) convertView.findViewById(R.id.layout_top_left));
                holder.setBottomLeft((LinearLayout) convertView.findViewById(R.id.layout_bottom_left));
                holder.setTopRight((LinearLayout) convertView.findViewById(R.id.layout_top_right));
                holder.setBottomRight((LinearLayout) convertView.findViewById(R.id.layout_bottom_right));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MemberDetail member = mMembers.get(position);
            if (member != null) {

                // Available cards hide the overlay and drop its listener. Unavailable cards show
                // it, and a tap passes cardId to CarFeatureHelper.queryAvailableCars. Clearing the
                // listener keeps a recycled row from keeping the previous card's handler.
                if (member.isAvailable) {
                    // 会员卡可用
                    holder.mLayoutRoot.setVisibility(View.GONE);
                    holder.mLayoutRoot.setOnClickListener(null);
                } else {
                    // 会员卡不可用
                    holder.mLayoutRoot.setVisibility(View.VISIBLE);
                    holder.mLayoutRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CarFeatureHelper.queryAvailableCars(mActivity, member.cardId);
                        }
                    });
                }

                holder.mBalanceView.setText("余额 ¥" + member.balance);
                holder.mCardNameView.setText(member.cardName);
                if (member.cardCode != null) {
                    holder.mCardCodeView.setText("卡号：" + member.cardCode);
                } else {
                    holder.mCardCodeView.setText("卡号：");
                }

                // Cleared before re-adding, because a recycled row still holds the item views of
                // the card it showed before.
                holder.getBottomLeft().removeAllViews();
                holder.getBottomRight().removeAllViews();

                ArrayList<ReceptionComsuptionItem> items = member.receptionComsuptionItems;
                if (items != null && items.size() > 0) {

                    for (ReceptionComsuptionItem item : items) {
                        // The card's availability is passed down, so items of an unavailable card
                        // never get an add button or stepper.
                        addItemView(member.isAvailable, item, holder.getBottomLeft(), holder.getBottomRight());
                    }
                }
                updateContainerVisibility(holder.getTopLeft(), holder.getTopRight(), holder.getBottomLeft(), holder.getBottomRight());
            }

            return convertView;
        }

        private class ViewHolder {
            LinearLayout mLayoutRoot;
            /**
             * 卡名
             */
            TextView mCardNameView;
            /**
             * 卡号
             */
            TextView mCardCodeView;
            /**
             * 余额
             */
            TextView mBalanceView;
            /**
             * 会员卡左侧顶部容器
             */
            private LinearLayout mLayoutTopLeft;
            /**
             * 会员卡右侧顶部容器
             */
            private LinearLayout mLayoutTopRight;
            /**
             * 会员卡左侧底部容器
             */
            private LinearLayout mLayoutBottomLeft;
            /**
             * 会员卡右侧底部容器
             */
            private LinearLayout mLayoutBottomRight;

            public LinearLayout getBottomLeft() {
                return mLayoutBottomLeft;
            }

            public void setBottomLeft(LinearLayout layout_bottom_left) {
                this.mLayoutBottomLeft = layout_bottom_left;
            }

            public LinearLayout getBottomRight() {
                return mLayoutBottomRight;
            }

            public void setBottomRight(LinearLayout layout_bottom_right) {
                this.mLayoutBottomRight = layout_bottom_right;
            }

            public void setTopLeft(LinearLayout mLayoutTopLeft) {
                this.mLayoutTopLeft = mLayoutTopLeft;
            }

            public void setTopRight(LinearLayout mLayoutTopRight) {
                this.mLayoutTopRight = mLayoutTopRight;
            }

            public LinearLayout getTopLeft() {
                return mLayoutTopLeft;
            }

            public LinearLayout getTopRight() {
                return mLayoutTopRight;
            }

        }
    }

    /**
     * Builds one item view and attaches it to the left container for regular items, to the right
     * one for gift items, or to neither. Whether the add button or the stepper shows depends on
     * card availability, expiry, remaining count and, through updateItemState, the current
     * selection.
     */
    private void addItemView(boolean isAvailable, final ReceptionComsuptionItem item, LinearLayout layoutParentLeft, LinearLayout layoutParentRight) {
        // 初始化每一项消费词条的视图
        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_member_card_detail_item_child1, null);
        TextView tvName = (TextView) itemView.findViewById(R.id.tv_itemName);
        TextView tvCount = (TextView) itemView.findViewById(R.id.tv_count);
        TextView tvTimeRange = (TextView) itemView.findViewById(R.id.tv_timerange);
        final ImageView ivAdd = (ImageView) itemView.findViewById(R.id.iv_add);
        TextView tvItemType = (TextView) itemView.findViewById(R.id.tv_itemType);

        final LinearLayout layoutItem = (LinearLayout) itemView.findViewById(R.id.layout_item);

        ImageView ivSub = (ImageView) itemView.findViewById(R.id.iv_sub);
        final TextView tvNum = (TextView) itemView.findViewById(R.id.tv_num);
        ImageView ivPlus = (ImageView) itemView.findViewById(R.id.iv_plus);

        // Names that contain font markup go through TextFormatUtils.highlightRedText; if that
        // returns null the name text is not set here.
        if (item.name.contains("</font>")) {
            SpannableString text = TextFormatUtils.highlightRedText(item.name);
            if (text != null) {
                tvName.setText(text);
            }
        } else {
            tvName.setText(item.name);
        }

        String todayDate = DateUtils.todayDate();
        boolean isValidTimeError = false;

        // An empty validTime never counts as expired. Otherwise the item counts as expired when
        // DateUtils.isDateAfterWithTime(today, validTime) returns true.
        if (!TextUtils.isEmpty(item.validTime)) {
            if (DateUtils.isDateAfterWithTime(todayDate, item.validTime)) {

                isValidTimeError = true;

            }
        }

        // isValidForever is checked before expiry. A non-forever item with no validTime gets no
        // range text here.
        if (item.isValidForever) {
            tvTimeRange.setText("永久有效");
            tvTimeRange.setTextColor(Color.parseColor("#888C90"));
        } else {
            if (isValidTimeError) {
                tvTimeRange.setText(DateUtils.formatDotDateFromDateTime(item.validTime) + "已过期");
                tvTimeRange.setTextColor(Color.parseColor("#FF0000"));
            } else {
                if (!TextUtils.isEmpty(item.validTime)) {
                    tvTimeRange.setText("有效期至" + DateUtils.formatDotDateFromDateTimeValue(item.validTime));
                    tvTimeRange.setTextColor(Color.parseColor("#888C90"));
                }
            }
        }

        if (item.isNumCountless) {
            tvCount.setText("不限次数");
        } else {
            tvCount.setText("剩余" + MoneyUtils.formatFloat(item.leftNum) + "次");
        }

        // An unavailable card, an expired item or a counted item with leftNum 0 hides both the add
        // button and the stepper. Every other case is left to updateItemState.
        if (isAvailable) {
            if (item.isNumCountless) {
                if (isValidTimeError) {
                    layoutItem.setVisibility(View.GONE);
                    ivAdd.setVisibility(View.GONE);
                } else {
                    updateItemState(item, tvItemType, ivAdd, layoutItem, tvNum);
                }
            } else {
                if (isValidTimeError) {
                    layoutItem.setVisibility(View.GONE);
                    ivAdd.setVisibility(View.GONE);
                } else {
                    if (item.leftNum == 0) {
                        layoutItem.setVisibility(View.GONE);
                        ivAdd.setVisibility(View.GONE);
                    } else {
                        updateItemState(item, tvItemType, ivAdd, layoutItem, tvNum);
                    }
                }
            }
        } else {
            layoutItem.setVisibility(View.GONE);
            ivAdd.setVisibility(View.GONE);
        }

        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled items only show a toast. With type 11, the first add stores the item's
                // cardGoodsId and name in the static pending keys on ReceptionAddGoodsAct. Later
                // adds with the same cardGoodsId pass, and a different one is refused with a
                // message naming the pending goods. Other types add without this check.
                if (item.isActive) {
                    if (mType == 11) {
                        String pendingTagKey = ReceptionAddGoodsAct.pendingTagKey;
                        if (TextUtils.isEmpty(pendingTagKey)) {
                            addGoodsToSelection(item);
                            ReceptionAddGoodsAct.pendingTagKey = item.cardGoodsId;
                            ReceptionAddGoodsAct.pendingGoodsKey = item.name;
                        } else {
                            if (pendingTagKey.equals(item.cardGoodsId)) {
                                addGoodsToSelection(item);
                                ReceptionAddGoodsAct.pendingTagKey = item.cardGoodsId;
                                ReceptionAddGoodsAct.pendingGoodsKey = item.name;
                            } else {
                                String string = getResources().getString(R.string.total_cal_can_not_add_two_related_consumptins);
                                string = String.format(string, ReceptionAddGoodsAct.pendingGoodsKey);
                                ToastUtils.showSampleToast(mActivity, string);
                            }
                        }
                    } else {
                        // 添加到已选区
                        addGoodsToSelection(item);
                    }
                } else {
                    ToastUtils.showSampleToast(mActivity, "商品未启用，请先设置开启");
                }
            }
        });

        ivSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 减少次数
                decreaseNum(item, tvNum);
            }
        });

        ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 增加次数
                increaseNum(item, tvNum);
            }
        });

        tvNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出输入框修改次数
                float num = Float.parseFloat(tvNum.getText().toString());
                showNumDialog(item, num);
            }
        });

        // Unlimited items are always attached. Counted items are attached only while leftNum is
        // above zero, whether or not they are expired. addGoodsToSelection and updateGoodsNum
        // write the new remaining count into leftNum, so once the selected count uses up every
        // remaining use, leftNum is 0 and the next redraw leaves that item out.
        if (item.isGiftItem) {
            if (item.isNumCountless) {
                // 不限次数都添加
                layoutParentRight.addView(itemView);
            } else {
                if (isValidTimeError) {
                    if (item.leftNum > 0) {
                        layoutParentRight.addView(itemView);
                    }
                } else {
                    if (item.leftNum > 0) {
                        layoutParentRight.addView(itemView);
                    }
                }
            }
        } else {
            if (item.isNumCountless) {
                layoutParentLeft.addView(itemView);
            } else {
                if (isValidTimeError) {
                    if (item.leftNum > 0) {
                        layoutParentLeft.addView(itemView);
                    }
                } else {
                    if (item.leftNum > 0) {
                        layoutParentLeft.addView(itemView);
                    }
                }
            }
        }
    }

    /**
     * For goods, shows the stepper with the stored count when mSelectedGoods holds a positive
     * count for cardGoodsId; otherwise it shows the add button. Service items get neither and show
     * a hint text instead. Any other itemType leaves the views as they are.
     */
    private void updateItemState(ReceptionComsuptionItem item, TextView tvItemType, ImageView ivAdd, LinearLayout layoutItem, TextView tvNum) {
        // 根据已选数量切换添加按钮与数量编辑区
        if ("goods".equals(item.itemType)) {
            if (mSelectedGoods != null && mSelectedGoods.containsKey(item.cardGoodsId)) {
                GoodsBillDetail goodsDetail = mSelectedGoods.get(item.cardGoodsId);
                if (goodsDetail.num > 0) {
                    ivAdd.setVisibility(View.GONE);
                    layoutItem.setVisibility(View.VISIBLE);
                    tvNum.setText("" + goodsDetail.num);
                } else {
                    ivAdd.setVisibility(View.VISIBLE);
                    layoutItem.setVisibility(View.GONE);
                }
            } else {
                ivAdd.setVisibility(View.VISIBLE);
                layoutItem.setVisibility(View.GONE);
            }
        } else if ("service".equals(item.itemType)) {
            ivAdd.setVisibility(View.GONE);
            layoutItem.setVisibility(View.GONE);
            tvItemType.setVisibility(View.VISIBLE);
            tvItemType.setText("请从添加服务入口添加");
        }
    }

    /**
     * Only goods are handled, so a service item does nothing here. The new entry starts at count
     * 1, or at leftNum when a counted item has less than one left, e.g. leftNum 0.5 gives 0.5 and
     * leftNum 3 gives 1.
     */
    private void addGoodsToSelection(ReceptionComsuptionItem item) {
        // 将卡内商品加入已选
        if ("goods".equals(item.itemType)) {
            GoodsBillDetail goodsDetail = new GoodsBillDetail();
            goodsDetail.goodsId = item.realId;
            goodsDetail.goodsName = item.name;
            goodsDetail.alias = item.alias;
            if (!item.isNumCountless) {

                if (item.leftNum < 1) {
                    goodsDetail.num = item.leftNum;
                } else {
                    goodsDetail.num = 1;
                }

            } else {
                goodsDetail.num = 1;
            }

            goodsDetail.localPreNum = item.localPreNum;
            goodsDetail.tempLocalPreNum = item.tempLocalPreNum;
            goodsDetail.cardId = item.cardId;
            goodsDetail.cardName = item.cardName;
            goodsDetail.thumbnail = item.thumbnail;
            goodsDetail.type = item.type;

            goodsDetail.cardGoodsId = item.cardGoodsId;
            goodsDetail.timeSpan = item.timeSpan;
            goodsDetail.isNumCountless = item.isNumCountless;

            mSelectedGoods.put(goodsDetail.cardGoodsId, goodsDetail);

            // The total event is posted before the remaining count is updated and the list
            // redrawn.
            postTotalChangedEvent();
            // 更新剩余次数
            float leftNum = goodsDetail.localPreNum - goodsDetail.num;
            if (!goodsDetail.isNumCountless) {
                updateLeftNum(goodsDetail.cardId, goodsDetail.cardGoodsId, leftNum);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Counted items stop at localPreNum, the remaining count captured in setMemberList. With
     * localPreNum 3 and 3.0 shown, 4 exceeds it and only a toast appears. Unlimited items have no
     * cap.
     */
    private void increaseNum(ReceptionComsuptionItem item, TextView tvNum) {
        float num = Float.parseFloat(tvNum.getText().toString());
        if (!item.isNumCountless) {
            if (num + 1 > item.localPreNum) {
                Toast.makeText(mActivity, "大于剩余次数" + item.localPreNum, Toast.LENGTH_SHORT).show();
                return;
            } else {
                num++;
                tvNum.setText(num + "");
                updateGoodsNum(item, num);
            }
        } else {
            num++;
            tvNum.setText(num + "");
            updateGoodsNum(item, num);
        }
    }

    private void decreaseNum(ReceptionComsuptionItem item, TextView tvNum) {
        float num = Float.parseFloat(tvNum.getText().toString());
        // Subtracts one and passes the result through MoneyUtils.formatOneDecimal before comparing
        // with mMinNum. Landing on the floor clears the type-11 pending keys and sets the count to
        // 0, which removes the selection; the redraw triggered by updateGoodsNum then shows the
        // add button again. Landing below the floor only shows a toast.
        float currentNum = Float.parseFloat(MoneyUtils.formatOneDecimal(num - 1));
        if (currentNum == mMinNum) {
            if (mType == 11 && !TextUtils.isEmpty(ReceptionAddGoodsAct.pendingTagKey)) {
                // 清空与服务的关联
                ReceptionAddGoodsAct.pendingTagKey = "";
                ReceptionAddGoodsAct.pendingGoodsKey = "";
            }
            updateGoodsNum(item, 0);

        } else {
            if (currentNum < mMinNum) {
                Toast.makeText(mActivity, "不能再减少了", Toast.LENGTH_SHORT).show();
            } else {
                tvNum.setText(currentNum + "");
                updateGoodsNum(item, currentNum);
            }
        }

    }

    /**
     * Hides each bottom container that ended up with no item views, so a card with only regular
     * items shows no empty gift area, and the reverse.
     */
    private void updateContainerVisibility(View layoutTop1, View layoutTop2, LinearLayout layoutParentLeft, LinearLayout layoutParentRight) {
        // 根据子项数量更新容器可见性
        if (layoutParentLeft.getChildCount() > 0) {
            layoutParentLeft.setVisibility(View.VISIBLE);
        } else {
            layoutParentLeft.setVisibility(View.GONE);
        }

        if (layoutParentRight.getChildCount() > 0) {
            layoutParentRight.setVisibility(View.VISIBLE);
        } else {
            layoutParentRight.setVisibility(View.GONE);
        }

    }

    /**
     * A confirmed 0 clears the type-11 pending keys first. Counted items reject values above
     * localPreNum with a toast and keep the dialog open; accepted values go to updateGoodsNum and
     * close it. mNumDialog is replaced on each call, and the callbacks dismiss the dialog it
     * holds.
     */
    private void showNumDialog(final ReceptionComsuptionItem target, final float num) {
        // 精确次数
        mNumDialog = new QuantityInputDialog(mActivity, new QuantityInputDialog.InventoryNumCallback() {
            @Override
            public void onConfirm(float number) {
                if (number == 0 && mType == 11 && !TextUtils.isEmpty(ReceptionAddGoodsAct.pendingTagKey)) {
                    ReceptionAddGoodsAct.pendingTagKey = "";
                    ReceptionAddGoodsAct.pendingGoodsKey = "";
                }
                if (!target.isNumCountless) {
                    if (number > target.localPreNum) {
                        Toast.makeText(mActivity, "大于剩余次数" + target.localPreNum, Toast.LENGTH_SHORT).show();
                    } else {
                        updateGoodsNum(target, number);
                        mNumDialog.dismiss();
                    }

                } else {
                    updateGoodsNum(target, number);
                    mNumDialog.dismiss();
                }
            }

            @Override
            public void onCancelClick() {
                mNumDialog.dismiss();
            }
        });
        mNumDialog.setCount(num);
        mNumDialog.show();
    }

    /**
     * Changes only goods already in mSelectedGoods: 0 removes the entry, and any other value
     * overwrites its count. The remaining count is recomputed from the fixed localPreNum, so edits
     * do not pile up: localPreNum 5 with count 2 gives 3, and a later count of 4 gives 1. The
     * total event is posted on every call, even when nothing changed.
     */
    private void updateGoodsNum(ReceptionComsuptionItem item, float updatedNum) {
        // 更新选中商品的选择次数
        if ("goods".equals(item.itemType)) {
            if (mSelectedGoods != null && mSelectedGoods.containsKey(item.cardGoodsId)) {
                GoodsBillDetail goodsDetail = mSelectedGoods.get(item.cardGoodsId);
                if (updatedNum == 0) {
                    goodsDetail.num = 0;
                    mSelectedGoods.remove(item.cardGoodsId);
                } else {
                    goodsDetail.num = updatedNum;
                    mSelectedGoods.put(item.cardGoodsId, goodsDetail);
                }
                // 更新剩余次数
                float leftNum = goodsDetail.localPreNum - goodsDetail.num;
                if (!goodsDetail.isNumCountless) {
                    updateLeftNum(goodsDetail.cardId, goodsDetail.cardGoodsId, leftNum);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        postTotalChangedEvent();
    }

    /**
     * Posts an EventMessage carrying only this action string on the default EventBus.
     */
    private void postTotalChangedEvent() {
        EventMessage message = new EventMessage();
        message.setAction("reception_add_item_cal_total_action");
        EventBus.getDefault().post(message);
    }

    /**
     * Searches the cloned cards for one with the given cardId and, within it, an item whose id
     * equals the given id; callers pass cardGoodsId. Only when a match sets hasUpdate is leftNum
     * written at the stored positions and the list redrawn; without a match nothing changes.
     */
    private void updateLeftNum(String cardId, String id, float leftNum) {

        int positionR = 0;
        int positionCIR = 0;
        boolean hasUpdate = false;

        if (mMembers != null && mMembers.size() > 0) {

            int size = mMembers.size();
            members:
            for (int i = 0; i < size; i++) {

                MemberDetail memberDetail = mMembers.get(i);
                if (memberDetail.cardId.equals(cardId)) {
                    if (memberDetail.receptionComsuptionItems != null && memberDetail.receptionComsuptionItems.size() > 0) {

                        int itemSize = memberDetail.receptionComsuptionItems.size();
                        for (int j = 0; j < itemSize; j++) {

                            ReceptionComsuptionItem comsuptionItem = memberDetail.receptionComsuptionItems.get(j);
                            if (comsuptionItem.id.equals(id)) {

                                positionR = i;
                                positionCIR = j;
                                hasUpdate = true;
                                continue members;
                            }
                        }
                    }

                    positionR = i;
                }

            }

        }
        if (hasUpdate) {
            mMembers.get(positionR).receptionComsuptionItems.get(positionCIR).leftNum = leftNum;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the load as pending, sleeps one second, then sends message 1. The message is sent even
     * when the sleep is interrupted, so the refresh still completes.
     */
    class RefreshDelayTask implements Runnable {
        @Override
        public void run() {
            // 模拟网络请求完成
            try {
                mLoading = true;
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Collects every selected goods entry; the services list is always empty. Before each entry is
     * added, localPreNum is set back to tempLocalPreNum, the value setMemberList replaced. This
     * writes onto the same objects kept in mSelectedGoods.
     */
    public SelectGoodsOrServicesResult getSelectedResult() {
        SelectGoodsOrServicesResult selectedResult = new SelectGoodsOrServicesResult();
        ArrayList<GoodsBillDetail> goodsList = new ArrayList<>();
        ArrayList<ServiceBillDetail> serviceList = new ArrayList<>();
        if (!mSelectedGoods.isEmpty()) {
            for (Map.Entry<String, GoodsBillDetail> entry : mSelectedGoods.entrySet()) {
                GoodsBillDetail item = entry.getValue();
                item.localPreNum = item.tempLocalPreNum;
                goodsList.add(item);
            }

        }

        selectedResult.goods = goodsList;
        selectedResult.services = serviceList;
        return selectedResult;
    }

    /**
     * Sums the counts of all selected goods as strings through MoneyUtils.add2, starting from "0",
     * so an empty selection returns "0". Counts 1.0 and 2.5 pass "1.0" and then "2.5" to add2.
     */
    public String getTotalNum() {
        String total = "0";
        if (!mSelectedGoods.isEmpty()) {
            for (Map.Entry<String, GoodsBillDetail> entry : mSelectedGoods.entrySet()) {
                GoodsBillDetail item = entry.getValue();
                total = MoneyUtils.add2(total, item.num + "");
            }

        }
        return total;
    }

}
