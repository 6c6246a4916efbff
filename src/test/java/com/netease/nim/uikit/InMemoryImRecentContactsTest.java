/*
 * Walks the in-memory IM through the messages tab's flow in one test, because each step depends on
 * the one before. It logs in as store-a and puts three messages into ImStore: two to store-a and
 * one to another account. It then attaches RecentContactsFragment with a callback that records
 * clicks and the unread total and takes tip-message digests from the remote extension. Finally it
 * checks the listed conversations, searches them, opens a P2P session and sends a reply. The
 * fields seen and unread are written by the callback and read by the asserts.
 */
package com.netease.nim.uikit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nim.uikit.business.session.SessionActivity;
import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The in-memory IM as the messages tab uses it: log in, receive, list the conversations with their
 * digests and unread counts, search them, open one and send; what was sent is kept and listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InMemoryImRecentContactsTest {
    /**
     * The session type and contact id of each clicked conversation.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Stays at -1 until the fragment first reports an unread total.
     */
    private int unread = -1;

    @Test
    public void keepsWhatIsSentAndListsTheConversations() {
        final List<String> login = new ArrayList<>();
        NimUIKit.login(new LoginInfo("store-a", "token-a"), new RequestCallback<LoginInfo>() {
            @Override public void onSuccess(LoginInfo param) { login.add("ok " + param.getAccount()); }
            @Override public void onFailed(int code) { login.add("failed " + code); }
            @Override public void onException(Throwable exception) { login.add("exception"); }
        });
        // Idled so that a login answer posted to the main looper arrives before the check.
        idle();
        assertEquals(Collections.singletonList("ok store-a"), login);

        ImStore im = ImStore.get();
        // A text message from supplier-b to store-a.
        im.send("supplier-b", "store-a", SessionTypeEnum.P2P, "parts shipped", null);
        Map<String, Object> notice = Collections.<String, Object>singletonMap("content", "bill 12 locked");
        // A message with no text and a content extension; its row digest comes from
        // getDigestOfTipMsg below.
        im.send("system", "store-a", SessionTypeEnum.P2P, null, notice);
        // Addressed to another account, so it must not appear in store-a's list.
        im.send("supplier-c", "someone-else", SessionTypeEnum.P2P, "not ours", null);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecentContactsFragment fragment = new RecentContactsFragment();
        fragment.setCallback(callback());
        LinearLayout container = new LinearLayout(host);
        container.setId(1);
        host.setContentView(container);
        // commitNow attaches the fragment at once, so its view already exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(1, fragment).commitNow();
        ListView list = (ListView) fragment.getView();

        // Rows are newest first, each being the contact id, a newline, the digest, two spaces and
        // the unread count in brackets; the two unread messages give a total of 2.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("system\nbill 12 locked  (1)", list.getAdapter().getItem(0));
        assertEquals("supplier-b\nparts shipped  (1)", list.getAdapter().getItem(1));
        assertEquals(2, unread);

        // Searching part of a contact id leaves only supplier-b; the empty search afterwards
        // restores the full list.
        fragment.search("suppl");
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the first filtered row reaches onItemClick.
        list.performItemClick(null, 0, 0);
        assertEquals(Collections.singletonList("P2P supplier-b"), seen);
        fragment.search("");

        // startP2PSession starts an activity; Robolectric records the intent, and the test builds
        // SessionActivity from it by hand.
        NimUIKit.startP2PSession(host, "supplier-b");
        Intent started = shadowOf(host).getNextStartedActivity();
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class, started).setup().get();
        LinearLayout screen = (LinearLayout) ((ViewGroup) session.findViewById(android.R.id.content)).getChildAt(0);
        // The session screen is a message list at child 0 and an input bar at child 1 that holds
        // the text field and the send button.
        LinearLayout bar = (LinearLayout) screen.getChildAt(1);
        ((EditText) bar.getChildAt(0)).setText("thanks, received");
        ((Button) bar.getChildAt(1)).performClick();
        idle();

        // After the send, supplier-b moves to the top with the sent text as its digest and no
        // count. The total falls to 1, leaving only the system message unread.
        assertEquals("supplier-b\nthanks, received", list.getAdapter().getItem(0));
        assertEquals("system\nbill 12 locked  (1)", list.getAdapter().getItem(1));
        assertEquals(1, unread);
        ListView talk = (ListView) screen.getChildAt(0);
        // The conversation keeps both the received and the sent message, each shown as sender,
        // colon, text.
        assertEquals(2, talk.getAdapter().getCount());
        assertEquals("supplier-b: parts shipped", talk.getAdapter().getItem(0));
        assertEquals("store-a: thanks, received", talk.getAdapter().getItem(1));
    }

    /** Does what the app's messages tab does with the list. */
    private RecentContactsCallback callback() {
        return new RecentContactsCallback() {
            @Override public void onRecentContactsLoaded() { }
            @Override public void onUnreadCountChange(int unreadCount) { unread = unreadCount; }
            @Override public void onItemClick(RecentContact recent) { seen.add(recent.getSessionType() + " " + recent.getContactId()); }
            @Override public String getDigestOfAttachment(RecentContact recent, MsgAttachment attachment) { return null; }

            @Override
            public String getDigestOfTipMsg(RecentContact recent) {
                // Looks the recent message up by its id and uses the content entry of its remote
                // extension as the digest, or null when no message matches.
                List<IMMessage> msgs = NIMClient.getService(MsgService.class)
                        .queryMessageListByUuidBlock(Collections.singletonList(recent.getRecentMessageId()));
                return msgs.isEmpty() ? null : (String) msgs.get(0).getRemoteExtension().get("content");
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
