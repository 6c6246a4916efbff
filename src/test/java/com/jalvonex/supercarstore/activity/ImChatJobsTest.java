package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiClient;

/** Area S: the Messages tab and the chat friends it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ImChatJobsTest {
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
    public void messagesTabOpensMyChatFriendsWithAnAddedColleague() throws Exception {
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"王师傅\"}"));
        ResponseResult<JSONArray> listed = ApiClient.post(RuntimeEnvironment.getApplication(), "/neteasyim/listIMAccounts",
                new JSONObject(), new TypeToken<ResponseResult<JSONArray>>() {
                }.getType());
        JSONArray accounts = listed.resultObject;
        String friend = null;
        for (int i = 0; i < accounts.size(); i++) {
            if ("13900000009".equals(accounts.getJSONObject(i).getString("phone"))) {
                friend = accounts.getJSONObject(i).getString("netEasyAccountId");
            }
        }
        JSONObject add = new JSONObject();
        add.put("friendNetEasyAccountId", friend);
        post("/neteasyim/addIMFriends", add);

        final Activity index = Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup().get();
        index.findViewById(R.id.message_tab_view).performClick();
        until(() -> index.findViewById(R.id.scan_layout) != null && index.findViewById(R.id.scan_layout).isShown());
        index.findViewById(R.id.scan_layout).performClick();
        Intent open = shadowOf(index).getNextStartedActivity();
        final Activity friends = Robolectric.buildActivity(ListMyIMFriendsAct.class, open).setup().get();
        final ExpandableListView list = friends.findViewById(R.id.lv_account_list);
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals("王师傅", ((TextView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list)
                .findViewById(R.id.tv_account_name)).getText().toString());
    }
}
