/*
 * Drives the Messages tab of the home screen and the chat screens reached from it, against a
 * signed-in store that is started fresh before each test and stopped after it. Each test seeds the
 * backend through the app's own API client using post and call. It then builds the screens with
 * Robolectric and waits with until for loaded data before asserting on views, toasts or started
 * intents. colleague adds a staff member and reads back the chat account the backend assigned to
 * them. messagesTab brings up the home screen and waits for its pager to settle on the Messages
 * page. withFeatures must run after a feature is marked bought, so the device holds the new
 * feature list before the tab reads it.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import app.net.ApiClient;

/** Area S: the Messages tab and the chat friends it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ImChatJobsTest {
    /**
     * Replaced in each test by signIn and released by stop; tests reach its server and user to
     * mark a feature as bought for the current company.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    /**
     * Posts an empty JSON body to the path and returns only resultObject, typed as a JSON array,
     * so it suits list endpoints; the rest of the response envelope is dropped.
     */
    static JSONArray call(String path) {
        ResponseResult<JSONArray> r = ApiClient.post(RuntimeEnvironment.getApplication(), path, new JSONObject(),
                new TypeToken<ResponseResult<JSONArray>>() {
                }.getType());
        return r.resultObject;
    }

    /** A colleague added to the store, as the chat account that the backend gives him. */
    static String colleague() {
        // Adds the staff member through the account API; the phone given here is the key the loop
        // below matches on.
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"王师傅\"}"));
        JSONArray accounts = call("/neteasyim/listIMAccounts");
        String friend = null;
        // Scans every listed chat account; if more than one carries the phone the last one wins,
        // and if none does the method returns null.
        for (int i = 0; i < accounts.size(); i++) {
            if ("13900000009".equals(accounts.getJSONObject(i).getString("phone"))) {
                friend = accounts.getJSONObject(i).getString("netEasyAccountId");
            }
        }
        return friend;
    }

    @Test
    public void messagesTabOpensMyChatFriendsWithAnAddedColleague() throws Exception {
        String friend = colleague();
        JSONObject add = new JSONObject();
        add.put("friendNetEasyAccountId", friend);
        // Makes the colleague a chat friend before any screen opens, so the friends list has a
        // group to show.
        post("/neteasyim/addIMFriends", add);

        final Activity index = messagesTab();
        Finger.tap(index.findViewById(R.id.scan_layout));
        // The tap only records an intent under Robolectric; the friends screen is built from that
        // intent so it receives the same extras the home screen passed.
        Intent open = shadowOf(index).getNextStartedActivity();
        final Activity friends = Robolectric.buildActivity(ListMyIMFriendsAct.class, open).setup().get();
        final ExpandableListView list = friends.findViewById(R.id.lv_account_list);
        // The adapter is set and filled asynchronously, so the test waits for at least one group
        // before reading rows.
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        Finger.tap(MemberCardJobsTest.laidOut(list, 0)); // the group opens to its friends
        // Row 0 is the group header just tapped open, so row 1 is its first friend.
        assertEquals("王师傅", ((TextView) MemberCardJobsTest.laidOut(list, 1).findViewById(R.id.tv_account_name)).getText().toString());
    }

    @Test
    public void aChatFriendTappedInMyFriendsOpensHisClientDetail() throws Exception {
        post("/neteasyim/addIMFriends", new JSONObject().fluentPut("friendNetEasyAccountId", colleague()));
        // A client with the same name and phone gives the client detail screen a name to show when
        // the friend row is opened.
        post("/client/addV9_1_0", JSONObject.parseObject("{\"clientName\":\"王师傅\",\"clientPhone\":\"13900000009\"}"));
        final Activity index = messagesTab();
        Finger.tap(index.findViewById(R.id.scan_layout));
        final Activity friends = DispatchJobsTest.follow(index, ListMyIMFriendsAct.class);
        final ExpandableListView list = friends.findViewById(R.id.lv_account_list);
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        Finger.tap(MemberCardJobsTest.laidOut(list, 0));
        // The tap goes to the row's ll_root view; follow then expects ClientDetailAct2 to have
        // been started from the friends screen.
        Finger.tap(MemberCardJobsTest.laidOut(list, 1).findViewById(R.id.ll_root));
        final Activity detail = DispatchJobsTest.follow(friends, ClientDetailAct2.class);
        until(() -> "王师傅".equals(((TextView) detail.findViewById(R.id.client_name_2)).getText().toString()));
    }

    @Test
    public void myFriendsSearchShowsOnlyTheFriendWhoseNameHoldsWhatIsTyped() throws Exception {
        // After this line and the next there are two colleagues; every account the backend lists
        // is then posted as a friend.
        colleague();
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000010\",\"realName\":\"李师傅\"}"));
        JSONArray accounts = call("/neteasyim/listIMAccounts");
        for (int i = 0; i < accounts.size(); i++) {
            post("/neteasyim/addIMFriends", new JSONObject().fluentPut("friendNetEasyAccountId", accounts.getJSONObject(i).getString("netEasyAccountId")));
        }
        final Activity index = messagesTab();
        Finger.tap(index.findViewById(R.id.scan_layout));
        final Activity friends = DispatchJobsTest.follow(index, ListMyIMFriendsAct.class);
        final ExpandableListView list = friends.findViewById(R.id.lv_account_list);
        // Waits for group 0 to hold both friends, so the filter's effect below is a drop from 2
        // children to 1.
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(0) == 2);
        Finger.tap(friends.findViewById(R.id.et_search_input));
        ((ClearEditTextForSearch) friends.findViewById(R.id.et_search_input)).setInputText("李");
        // With the search input set to "李", only the second colleague's name matches, so group 0
        // must shrink to one child once background tasks settle.
        until(() -> SignedInStore.tasksSettled() && list.getExpandableListAdapter().getChildrenCount(0) == 1);
        Finger.tap(MemberCardJobsTest.laidOut(list, 0));
        assertEquals("李师傅", ((TextView) MemberCardJobsTest.laidOut(list, 1).findViewById(R.id.tv_account_name)).getText().toString());
    }

    /** The home screen on its Messages tab, the pager slid to it. */
    static Activity messagesTab() throws Exception {
        // Builds and sets up a new home screen on each call; callers get this instance, so intents
        // it starts can be followed from it.
        final Activity index = Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup().get();
        Finger.tap(index.findViewById(R.id.message_tab_view));
        // A bitmap the size of the decor view is drawn into on each pass, so layout and animation
        // frames run as they would on a device.
        View window = index.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        until(() -> { // the pager slides to the tab's page as the screen draws its frames
            // Advances the main looper by one 16 ms frame per pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(screen);
            // Starts at -1 so a missing scan_layout keeps the wait going; once the page has slid
            // fully in, the view's left edge in the window reads 0.
            int[] at = new int[]{-1, 0};
            if (index.findViewById(R.id.scan_layout) != null) {
                index.findViewById(R.id.scan_layout).getLocationInWindow(at);
            }
            return at[0] == 0;
        });
        return index;
    }

    @Test
    public void messagesTabSharesTheAppThroughTheShareSheet() throws Exception {
        final Activity index = messagesTab();
        Finger.tap(index.findViewById(R.id.share_layout));
        // The share sheet is a popup window rather than an activity, so the wait is on the
        // application's latest popup.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // Passes only when clickText reports true for the "微信好友" option inside the popup's content
        // view.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "微信好友"));
    }

    @Test
    public void contactProfileShowsTheColleagueAndAddsNoFriendWithoutTheChatFeature() throws Exception {
        // Final so the lambda that builds the navigation intent can capture it.
        final String colleague = colleague();
        // The intent is taken from what ActivityNavigator.openImUserProfile starts, so the profile
        // gets the same extras the app's own navigation gives it.
        final Activity profile = Robolectric.buildActivity(ImUserProfileAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openImUserProfile(a, colleague))).setup().get();
        final TextView name = profile.findViewById(R.id.name);
        until(() -> "王师傅".equals(name.getText().toString()));
        assertEquals("13900000009", ((TextView) profile.findViewById(R.id.phone)).getText().toString());
        TextView add = profile.findViewById(R.id.add);
        assertEquals("添加好友", add.getText().toString());
        // the store has not bought the chat feature, so no chat account of its own is signed in
        Finger.tap(add);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // Shows no friend was added: the first entry of the friends list has an empty
        // userImAccount array.
        assertEquals(0, call("/neteasyim/listIMFriends").getJSONObject(0).getJSONArray("userImAccount").size());
    }

    @Test
    public void aColleagueAddedAsAFriendIsOfferedAChatOnHisProfileNotAnotherAdd() throws Exception {
        colleague();
        // Marks the chat feature bought on the fake backend for the signed-in company;
        // withFeatures must follow so the device's copy of the feature list includes it.
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "NET_EASY_IM");
        withFeatures();
        Activity index = Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup().get();
        LayoutRowsJobsTest.tap(index.findViewById(R.id.message_tab_view));
        // Both the add-friend button being shown and a chat account id being set are awaited
        // before the button is tapped.
        until(() -> index.findViewById(R.id.id_top_add_im_friend_btn).isShown() && permission.AccountStore.getAccountId() != null);
        LayoutRowsJobsTest.tap(index.findViewById(R.id.id_top_add_im_friend_btn));
        Activity accounts = DispatchJobsTest.follow(index, AddImFriendAct2.class);
        View rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) accounts.findViewById(R.id.list_view_2)).getRefreshableView();
        until(() -> LayoutRowsJobsTest.shown(rows, R.id.client_name_2, "王师傅") != null);
        assertNull("one's own account is not offered", LayoutRowsJobsTest.shown(rows, R.id.client_name_2, "张三"));
        // Two passes over the same profile: the first expects the add label and taps it, and the
        // second, after the add succeeded, expects the message label instead.
        for (String offered : new String[]{"添加好友", "发消息"}) {
            LayoutRowsJobsTest.tap(LayoutRowsJobsTest.shown(rows, R.id.client_name_2, "王师傅"));
            final Activity profile = DispatchJobsTest.follow(accounts, ImUserProfileAct.class);
            final TextView name = profile.findViewById(R.id.name);
            until(() -> "王师傅".equals(name.getText().toString()));
            TextView add = profile.findViewById(R.id.add);
            assertEquals(offered, add.getText().toString());
            if ("添加好友".equals(offered)) {
                LayoutRowsJobsTest.tap(add);
                // The success toast is awaited so the second pass opens the profile only after the
                // friendship exists.
                until(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
    }

    @Test
    public void aMessageSentFromAFriendsProfileIsAnsweredAndTheAnswerOpensFromTheMessagesTab() throws Exception {
        final String friend = colleague();
        post("/neteasyim/addIMFriends", new JSONObject().fluentPut("friendNetEasyAccountId", friend));
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "NET_EASY_IM");
        withFeatures();
        final Activity index = messagesTab();
        // The chat account id is set asynchronously after the tab opens, and the reply injected
        // below is addressed to it.
        until(() -> permission.AccountStore.getAccountId() != null);

        final Activity profile = Robolectric.buildActivity(ImUserProfileAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openImUserProfile(a, friend))).setup().get();
        final TextView add = profile.findViewById(R.id.add);
        until(() -> "发消息".equals(add.getText().toString()));
        Finger.tap(add);
        Activity chat = DispatchJobsTest.follow(profile, com.netease.nim.uikit.business.session.SessionActivity.class);
        // first finds the chat's input as the first EditText in a depth-first walk of the session
        // screen's views.
        first(chat.getWindow().getDecorView(), android.widget.EditText.class).setText("明天来保养"); // the chat's box
        assertTrue(MemberCardJobsTest.clickText(chat.getWindow().getDecorView(), "发送"));
        // Injects a reply sent from the friend's account to this store's account as a one-to-one
        // session message.
        com.netease.nimlib.sdk.ImStore.get().send(friend, permission.AccountStore.getAccountId(),
                com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, "好的", null); // he answers

        final View recent = index.findViewById(R.id.recent_layout);
        // The recent-sessions row reads the friend's account id, a line break, the reply and an
        // unread count of 1 in parentheses.
        until(() -> LayoutRowsJobsTest.shown(recent, android.R.id.text1, friend + "\n好的  (1)") != null);
        LayoutRowsJobsTest.tap(LayoutRowsJobsTest.shown(recent, android.R.id.text1, friend + "\n好的  (1)"));
        Activity again = DispatchJobsTest.follow(index, com.netease.nim.uikit.business.session.SessionActivity.class);
        ArrayList<View> said = new ArrayList<View>();
        // Exactly one view holding the sent text shows that the reopened session displays the
        // earlier message once.
        again.getWindow().getDecorView().findViewsWithText(said, "明天来保养", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, said.size());
    }

    /** The store's features known on the device, as after a first visit to the home screen (its Messages tab reads them when it opens). */
    static void withFeatures() throws Exception {
        // The built screen is not kept; only its side effect of fetching the user's feature list
        // into local storage is wanted.
        Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup();
        until(() -> permission.LocalStore.getUserInfo().featureList != null && !permission.LocalStore.getUserInfo().featureList.isEmpty());
    }

    /** The first view of a kind in a screen's tree. */
    static <T extends View> T first(View root, Class<T> kind) {
        // Pre-order and depth-first: the root itself is checked before its children, so the
        // outermost and earliest match wins.
        if (kind.isInstance(root)) {
            return kind.cast(root);
        }
        // A view that is not a ViewGroup fails the loop condition at once, so the method falls
        // through to null.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            T found = first(((android.view.ViewGroup) root).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
