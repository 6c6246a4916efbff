package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.CarJobsTest.click;
import static com.jalvonex.supercarstore.activity.CarJobsTest.post;
import static com.jalvonex.supercarstore.activity.CarJobsTest.texts;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.row;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.CommonFilterCloudGoodsAct;
import com.jalvonex.supercarstore.activity.rightslide.CommonSelectStateListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectCloudGoodsCategoryAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectClientConditionAct;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.ClientLevel;
import com.jalvonex.supercarstore.model.ClientLevelRequest;
import com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Area W (pickers and filters): each answers what was picked, and its caller reads it and narrows its list. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    @Test
    public void theClientFilterNarrowsTheClientListAndItsResetWidensItAgain() throws Exception {
        ClientLevelRequest level = new ClientLevelRequest();
        level.clientLevelName = "VIP客户";
        String levelId = CarJobsTest.<ClientLevel>post("/client/addClientLevel", level, new TypeToken<ResponseResult<ClientLevel>>() {
        }.getType()).clientLevelId;
        Client client = new Client();
        client.clientName = "甲";
        client.clientPhone = "13000000001";
        client.clientLevel = levelId;
        post("/client/addV9_1_0", client, new TypeToken<ResponseResult<Client>>() {
        }.getType());
        ClientManagerAct board = Robolectric.buildActivity(ClientManagerAct.class).setup().get();
        until(() -> "1".contentEquals(((TextView) board.findViewById(R.id.tv_clientNum)).getText()));
        click(board.getWindow().getDecorView(), "详情");
        ClientAnalysisListAct list = follow(board, ClientAnalysisListAct.class);
        until(() -> texts(list).contains("甲"));

        Intent ask = filterOf(list);
        SelectClientConditionAct filter = follow(list, SelectClientConditionAct.class);
        Finger.tap(filter.findViewById(R.id.layout_select_flow_time)); // 选择到店时间
        Intent pickTime = shadowOf(filter).peekNextStartedActivity();
        CommonSelectStateListAct times = follow(filter, CommonSelectStateListAct.class);
        View notSeen = row((ListView) times.findViewById(R.id.listView_list), 1);
        assertTrue(texts(notSeen), texts(notSeen).contains("30天未到店"));
        Finger.tap(notSeen.findViewById(R.id.layout_item));
        Finger.tap(times.findViewById(R.id.confirm_button));
        shadowOf(filter).receiveResult(pickTime, shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
        assertEquals("30天未到店", ((TextView) filter.findViewById(R.id.textView_select_flow_time)).getText().toString());
        click(filter.getWindow().getDecorView(), "筛选确定");
        shadowOf(list).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        until(() -> SignedInStore.tasksSettled() && list.findViewById(R.id.ll_no_data).isShown());
        assertTrue(texts(list), !texts(list).contains("甲")); // 甲 came today

        ask = filterOf(list);
        SelectClientConditionAct again = follow(list, SelectClientConditionAct.class);
        assertEquals("30天未到店", ((TextView) again.findViewById(R.id.textView_select_flow_time)).getText().toString());
        click(again.getWindow().getDecorView(), "重置");
        click(again.getWindow().getDecorView(), "筛选确定");
        shadowOf(list).receiveResult(ask, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        until(() -> SignedInStore.tasksSettled() && texts(list).contains("甲"));
    }

    @Test
    public void aCloudCategoryPickedOnTheCloudGoodsFilterListsOnlyItsGoods() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openAddCloudGoodsList(caller, new CommonFilterCloudGoodsInfo(), false, 0, "");
        AddCloudGoodsListAct cloud = follow(caller, AddCloudGoodsListAct.class);
        ListView rows = ((PullToRefreshListView) cloud.findViewById(R.id.cloudGs_listview)).getRefreshableView();
        row(rows, 1); // both seed goods are listed
        Finger.tap(cloud.findViewById(R.id.filterLayout));
        Intent ask = shadowOf(cloud).peekNextStartedActivity();
        CommonFilterCloudGoodsAct filter = follow(cloud, CommonFilterCloudGoodsAct.class);
        Finger.tap(filter.findViewById(R.id.categoryLayout));
        Intent pickCategory = shadowOf(filter).peekNextStartedActivity();
        SelectCloudGoodsCategoryAct categories = follow(filter, SelectCloudGoodsCategoryAct.class);
        View parts = row((ListView) categories.findViewById(R.id.lv_category), 1);
        assertTrue(texts(parts), texts(parts).contains("配件"));
        Finger.tap(parts);
        ListView subs = categories.findViewById(R.id.lv_subcategory);
        Finger.tap(row(subs, 0).findViewById(R.id.ll_item)); // 滤清器
        until(() -> row(subs, 0).findViewById(R.id.img_mark).getVisibility() == View.VISIBLE);
        Finger.tap(categories.findViewById(R.id.btn_confirm));
        shadowOf(filter).receiveResult(pickCategory, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        assertEquals("配件-滤清器", ((TextView) filter.findViewById(R.id.categoryText)).getText().toString());
        Finger.tap(filter.findViewById(R.id.confirmButton));
        shadowOf(cloud).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        until(() -> SignedInStore.tasksSettled() && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        assertTrue(texts(row(rows, 0)), texts(row(rows, 0)).contains("机油滤清器"));
    }

    /** Taps the client list's 选择客户 and gives back what it asked for. */
    private static Intent filterOf(Activity list) throws Exception {
        click(list.getWindow().getDecorView(), "选择客户");
        until(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).peekNextStartedActivity();
    }
}
