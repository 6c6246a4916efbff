/*
 * Lists member cards in pages of ten with a search box. A tap either opens the card's detail or,
 * in select mode, confirms the card and returns it to the calling activity. Intent extras set the
 * mode: isSelect and isSearch make the screen start empty with the keyboard shown. billId chooses
 * between borrowing the card for that bill through TemporaryBorrowTask and a local duplicate check
 * against ExistMemberCardList. The search, clear, retry and pull-up paths share pageIndex, adapter
 * and loading: reload resets the first two and fetches page 0, and each successful page increments
 * pageIndex and appends to the adapter.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ExistMemberCardList;
import com.jalvonex.supercarstore.model.MemberCard;
import com.jalvonex.supercarstore.model.MemberCardRequest;
import com.jalvonex.supercarstore.model.MemberListResult;
import com.jalvonex.supercarstore.model.MemberStatisticInfoDetail;
import com.jalvonex.supercarstore.model.TemporaryBorrowRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch.OnClearListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch.OnSearchTextChangedListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshBase.Mode;
import com.jalvonex.supercarstore.view.PullToRefreshBase.OnRefreshListener;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.ListMembersTask;
import app.task2.TemporaryBorrowTask;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberCardSelectFragment extends BaseProgressFragment implements OnClickListener {
    private static final String TAG = MemberCardSelectFragment.class.getSimpleName();
    private Activity activity;
    private PullToRefreshListView memberList;
    private ClearEditTextForSearch searchBox;// 搜索框
    private LinearLayout emptyRetryLayout;// 空数据布局
    private LinearLayout contentLayout;// 主体布局
    private LinearLayout loadingLayout;// 加载布局
    private ViewHolderAdapter adapter;
    private ListMembersTask loadTask;
    private TextView titleText;// 标题
    /**
     * Number of pages fetched so far. It rises only after a successful response, and
     * resetAndShowLoading and showEmptyState reset it to 0, so 0 means no page is loaded yet.
     */
    private int pageIndex = 0;// 页面索引
    /**
     * True from a task's onPreExecute until its onPostExecute, or until a search change or clear
     * cancels it. It stops a pull-up from starting a second request.
     */
    private boolean loading = false;
    private boolean selectMode;// 选择模式
    private boolean searchMode;// 搜索模式
    private OnRefreshListener<ListView> refreshListener = new OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // The list is in PULL_FROM_END mode, so this fires when the user pulls past the bottom
            // and fetches the next page. A pull while a request is running is ignored.
            if (loading) return;
            loadPage();
        }
    };
    private OnSearchTextChangedListener searchTextListener = new OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable s) {
            // Any running request is cancelled and the flag cleared before the new search, because
            // reload starts a request without checking loading.
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            onSearchChanged();
        }
    };
    private OnClearListener clearListener = new OnClearListener() {
        @Override
        public void onClear() {
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            // init re-reads the mode extras. Clearing therefore returns to the empty start screen
            // in search or select mode, and to the full unfiltered list otherwise.
            init();
        }
    };
    private void showBorrowConfirm(final MemberStatisticInfoDetail memberCar) {
        String clientName = "";// 客户姓名
        // The name and card code may carry the same </font> markup as the list rows. Such text
        // goes through highlightRedText and its toString form is used, since the dialog message is
        // a plain string. Without a cardHolder the name stays empty.
        if (memberCar.cardHolder != null) {
            if (!TextUtils.isEmpty(memberCar.cardHolder.clientName) && memberCar.cardHolder.clientName.contains("</font>")) {
                SpannableString string = TextFormatUtils.highlightRedText(memberCar.cardHolder.clientName);
                if (string != null) clientName = string.toString();
            } else {
                clientName = memberCar.cardHolder.clientName;
            }
        }
        String cardCode = "";// 卡号
        if (!TextUtils.isEmpty(memberCar.cardCode) && memberCar.cardCode.contains("</font>")) {
            SpannableString string = TextFormatUtils.highlightRedText(memberCar.cardCode);
            if (string != null) cardCode = string.toString();
        } else {
            cardCode = memberCar.cardCode;
        }
        String carNumber = activity.getIntent().getStringExtra("carNumber");// 车牌号
        MessageDialog finishDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                // Confirming hands the card id to chooseCard, which decides between the borrow
                // request and returning the card directly.
                chooseCard(memberCar.cardId);
            }

            @Override
            public void onCancelClick() {

            }
        });
        finishDialog.setCancelVisible(true);
        finishDialog.setTitleText("提示");
        // The message is set only when a card holder exists.
        if (memberCar.cardHolder != null) {
            finishDialog.setMessage("点击确定将临时借用 [" + clientName + "]卡号[" + cardCode + "]为 [" + carNumber + "]进行结账");
        }
        finishDialog.setCancelText("取消");
        finishDialog.setConfirmText("确定");
        finishDialog.setCancelable(true);
        finishDialog.setCanceledOnTouchOutside(true);
        finishDialog.show();
    }
    /**
     * Sends the card id back as the "cardId" extra with RESULT_OK and finishes the activity, which
     * closes this screen.
     */
    private void returnSelectedCard(String cardId) {
        Intent intent = new Intent();
        intent.putExtra("cardId", cardId);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null item is ignored. In select mode the keyboard is hidden before the
            // confirmation dialog appears; otherwise the card's detail page opens.
            MemberStatisticInfoDetail memberCar = (MemberStatisticInfoDetail) parent.getAdapter().getItem(position);
            if (memberCar == null) return;
            if (selectMode) {
                hideSoftInput();
                showBorrowConfirm(memberCar);
            } else ActivityNavigator.openMemberDetail(activity, memberCar.cardId, false);
        }
    };

    private void setListener() {
        searchBox.setOnClearListener(clearListener);
        searchBox.setOnSearchTextChangedListener(searchTextListener);
        emptyRetryLayout.setOnClickListener(this);
        // Pull from end only: new pages are appended at the bottom, and a full refresh goes
        // through reload instead.
        memberList.setMode(Mode.PULL_FROM_END);
        memberList.setOnRefreshListener(refreshListener);
    }
    private void showResults(ArrayList<MemberStatisticInfoDetail> memberCars) {
        // While an adapter exists, new rows are appended to it. After a reset sets adapter to
        // null, the next page builds a new adapter and attaches it to the list, which replaces the
        // old rows.
        if (adapter != null) adapter.addItems(memberCars);
        else {
            adapter = new ViewHolderAdapter<MemberStatisticInfoDetail>(activity, memberCars, R.layout.member_card_select_item) {
                @Override
                public void convert(ViewHolder holder, MemberStatisticInfoDetail item, int position) {
                    TextView clientName = (TextView) holder.findView(R.id.tv_item_member_choose_card_client_name);// 客户姓名
                    TextView clientPhone = (TextView) holder.findView(R.id.tv_item_member_choose_card_client_phone);// 客户电话
                    TextView cardRest = (TextView) holder.findView(R.id.tv_item_member_choose_card_restinfo);// 卡类型、次/卡内金额
                    TextView cardTypeName = (TextView) holder.findView(R.id.tv_item_member_choose_card_type_name);// 卡类型
                    TextView cardCode = (TextView) holder.findView(R.id.tv_item_member_choose_card_code);// 卡号
                    TextView carNumbers = (TextView) holder.findView(R.id.tv_item_member_choose_card_car_number);// 车牌号
                    // Each field that contains a </font> tag is rendered through highlightRedText.
                    // If that returns null, the view keeps its previous text.
                    if (item.cardHolder != null) {
                        // 设置客户姓名和电话
                        if (!TextUtils.isEmpty(item.cardHolder.clientName) && item.cardHolder.clientName.contains("</font>")) {
                            SpannableString string = TextFormatUtils.highlightRedText(item.cardHolder.clientName);
                            if (string != null) clientName.setText(string);
                        } else {
                            clientName.setText(item.cardHolder.clientName);
                        }
                        // 联系电话
                        if (!TextUtils.isEmpty(item.cardHolder.clientPhone) && item.cardHolder.clientPhone.contains("</font>")) {
                            SpannableString string = TextFormatUtils.highlightRedText(item.cardHolder.clientPhone);
                            if (string != null) clientPhone.setText(string);
                        } else {
                            clientPhone.setText(item.cardHolder.clientPhone);
                        }
                    }
                    // 卡类型、次/卡内金额
                    if (!TextUtils.isEmpty(item.restCardInfo) && item.restCardInfo.contains("</font>")) {
                        SpannableString string = TextFormatUtils.highlightRedText(item.restCardInfo);
                        if (string != null) cardRest.setText(string);
                    } else {
                        cardRest.setText(item.restCardInfo);
                    }
                    // 设置类型名称
                    cardTypeName.setText(item.cardName);
                    // 会员卡号
                    if (!TextUtils.isEmpty(item.cardCode) && item.cardCode.contains("</font>")) {
                        SpannableString string = TextFormatUtils.highlightRedText(item.cardCode);
                        if (string != null) cardCode.setText(string);
                    } else {
                        cardCode.setText(item.cardCode);
                    }
                    // Plate numbers are joined with a full-width comma: plates A and B give "A，B".
                    // The joined string is then checked for markup as a whole. When there are no
                    // cars the field is cleared, so a reused row does not show another card's
                    // plates.
                    if (item.cars != null && item.cars.size() > 0) {
                        StringBuffer sBuffer = new StringBuffer();
                        for (int i = 0; i < item.cars.size(); i++) {
                            String carNumber = item.cars.get(i).carNumber;
                            if (i == 0) sBuffer.append(carNumber);
                            else {
                                // 多个车牌追加分割符
                                sBuffer.append("，" + carNumber);
                            }
                        }
                        if (!TextUtils.isEmpty(sBuffer.toString()) && sBuffer.toString().contains("</font>")) {
                            SpannableString string = TextFormatUtils.highlightRedText(sBuffer.toString());
                            if (string != null) carNumbers.setText(string);
                        } else {
                            carNumbers.setText(sBuffer.toString());
                        }
                    } else {
                        carNumbers.setText("");
                    }
                }
            };
            memberList.setAdapter(adapter);
        }
        // Set onItemclickListener for ListView
        memberList.setOnItemClickListener(itemClickListener);
    }
    private void bindViews(View contentView) {
        searchBox = (ClearEditTextForSearch) contentView.findViewById(R.id.clear_edit_text_member_choose_card);
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.header_layout);
        emptyRetryLayout = (LinearLayout) contentView.findViewById(R.id.ll_tab_fragment_member_retry);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.tv_empty_view_layout);
        memberList = (PullToRefreshListView) contentView.findViewById(R.id.ptrlv_member_chooose_card_member_list);
        titleText = (TextView) contentView.findViewById(R.id.tv_member_choose_card_list_title);
    }
    /**
     * This and showEmptyState both discard the adapter and the page count, so the next successful
     * page starts a fresh list. They differ only in which layout is visible.
     */
    private void resetAndShowLoading() {
        pageIndex = 0;
        adapter = null;
        loadingLayout.setVisibility(View.VISIBLE);
        emptyRetryLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }
    private void showEmptyState() {
        pageIndex = 0;
        adapter = null;
        loadingLayout.setVisibility(View.GONE);
        emptyRetryLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }
    private void onSearchChanged() {
        // With an empty keyword, search and select modes go back to the empty start screen without
        // a request, while normal mode reloads the full list. Any keyword reloads from page 0 with
        // that key.
        boolean hasKeyword = !TextUtils.isEmpty(searchBox.getInputText());
        if (!hasKeyword) {
            if (searchMode) showEmptyState();
            else reload();
        } else {
            reload();
        }
    }
    private void reload() {
        resetAndShowLoading();
        loadPage();
    }
    private void loadPage() {
        // Offset-based paging of ten rows: pageIndex 0 asks for rows 0 to 9, and pageIndex 2 sets
        // start to 20.
        int start = pageIndex * 10;
        MemberCardRequest request = new MemberCardRequest();
        // rowName is always sent as "0", and key is the current search text, which may be empty.
        request.rowName = "0";
        request.key = searchBox.getInputText();
        request.start = start;
        request.max = 10;
        loadTask = new ListMembersTask(activity, new TaskListener<ResponseResult<MemberListResult>>() {
            @Override
            public void onPreExecute() {
                // The loading layout is shown only for the first page; later pages do not show it.
                if (pageIndex == 0) loadingLayout.setVisibility(View.VISIBLE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<MemberListResult> result) {
                loadingLayout.setVisibility(View.GONE);
                loading = false;
                // Ends the pull-up animation whatever the outcome.
                memberList.onRefreshComplete();
                boolean isSucceed = false;
                String msg = activity.getString(R.string.loading_error_data);
                if (result != null) {
                    msg = result.msg;
                    isSucceed = result.success;
                    if (isSucceed) {
                        // pageIndex advances on any successful response, even one with no rows.
                        pageIndex++;
                        ArrayList<MemberStatisticInfoDetail> tempMemberCars = result.resultObject.rows;
                        if (tempMemberCars != null && tempMemberCars.size() > 0) {
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyRetryLayout.setVisibility(View.GONE);
                            showResults(result.resultObject.rows);
                        } else if (adapter != null && adapter.getCount() == Integer.valueOf(result.resultObject.total)) {
                            Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                        } else if (adapter == null) {
                            emptyRetryLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        }
                    }
                }
                if (!isSucceed) {
                    // A failed first page swaps the list for the retry layout. A failed later page
                    // keeps the loaded rows and only shows the message.
                    if (pageIndex == 0) {
                        emptyRetryLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        loadTask.setRequest(request);
        loadTask.execute();
    }
    public void chooseCard(final String cardId) {
        // When billId is present, the card is first borrowed for that bill on the server. The
        // activity closes only if the server reports success.
        String billId = activity.getIntent().getStringExtra("billId");
        if (billId != null) {
            TemporaryBorrowRequest request = new TemporaryBorrowRequest();
            request.billId = billId;
            request.cardId = cardId;
            TemporaryBorrowTask memberCarsBetweenCardsTask = new TemporaryBorrowTask(activity, new TaskListener<ResponseResult<Void>>() {
                @Override
                public void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                public void onProgressUpdate(String... values) {
                }

                @Override
                public void onPostExecute(ResponseResult<Void> result) {
                    dismissProgressDialog();
                    boolean isSucceed = false;
                    String msg = activity.getString(R.string.loading_error_data);
                    if (result != null) {
                        msg = result.msg;
                        isSucceed = result.success;
                        if (isSucceed == true) {
                            returnSelectedCard(cardId);
                        }
                    }
                    if (!isSucceed) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            memberCarsBetweenCardsTask.setRequest(request);
            memberCarsBetweenCardsTask.execute();
        } else {
            // Without a bill, the card is compared by cardId against the ExistMemberCardList
            // extra. A match shows a toast and keeps the screen open. A missing list or a null
            // memberCardList counts as no match.
            boolean isExist = false;
            ExistMemberCardList existMemberCardList = (ExistMemberCardList) activity.getIntent().getSerializableExtra("ExistMemberCardList");
            if (existMemberCardList != null && existMemberCardList.memberCardList != null) {
                List<MemberCard> lis = existMemberCardList.memberCardList;
                for (MemberCard memberCard : lis) {
                    if (memberCard.cardId.equals(cardId)) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (isExist) {
                Toast.makeText(activity, "当前卡已在选择列表，无须重复选择", Toast.LENGTH_SHORT).show();
            } else {
                returnSelectedCard(cardId);
            }
        }
    }

    public void init() {
        searchBox.getEditText().setHint("请输入车牌号、姓名、手机号、卡号");
        // Both flags default to false when the extras are absent, which gives the browse mode that
        // loads the full list at once.
        selectMode = activity.getIntent().getBooleanExtra("isSelect", false);
        searchMode = activity.getIntent().getBooleanExtra("isSearch", false);

        if (searchMode || selectMode) {
            // 直接弹出键盘
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SoftKeyboardUtils.showKeyboard(searchBox.getEditText(),
                            activity);
                }
            }, 150L);
            showEmptyState();
        } else {
            reload();
        }
    }

    @Override
    protected void initView(View contentView) {
        activity = this.getActivity();
        bindViews(contentView);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.member_card_select;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tab_fragment_member_retry:// 重试
                // The retry layout reloads from page 0 with the current search text.
                reload();
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInput() {
        SoftKeyboardUtils.hideKeyboard(searchBox.getEditText(), activity);
    }
}
