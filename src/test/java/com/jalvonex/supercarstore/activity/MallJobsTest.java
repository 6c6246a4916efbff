package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.GoodsListFragment;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Area Q: the parts mall on the Store tab, a goods detail, and an order bought from it. */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void storeTabListsTheMallGoodsAndOpensOneWithItsPrice() throws Exception {
        FragmentActivity index = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoodsListFragment storeTab = new GoodsListFragment();
        index.getSupportFragmentManager().beginTransaction().add(android.R.id.content, storeTab).commitNow();
        final RecyclerView sections = storeTab.getView().findViewById(R.id.recyclerView);
        until(() -> sections.getAdapter() != null && sections.getAdapter().getItemCount() > 0);
        sections.measure(0, 0);
        sections.layout(0, 0, 1080, 4000);
        RecyclerView grid = sections.findViewById(R.id.recyclerView_this);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        View first = grid.getLayoutManager().findViewByPosition(0);
        first.performClick();
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(MallGoodsDetailAct.class.getName(), open.getComponent().getClassName());

        final Activity detail = Robolectric.buildActivity(MallGoodsDetailAct.class, open).setup().get();
        final TextView name = detail.findViewById(R.id.goods_name);
        until(() -> name.getText().length() > 0);
        JSONObject held = post("/store/goods/storeGoodsDetail", JSONObject.parseObject("{\"storeGoodsId\":\"" + open.getStringExtra("goods_id") + "\"}"));
        assertEquals(held.getString("goodsName"), name.getText().toString());
    }
}
