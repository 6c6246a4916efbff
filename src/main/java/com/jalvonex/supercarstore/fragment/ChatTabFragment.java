/*
 * Hosts two chat pages in a ViewPager: recent sessions on page 0 and contacts on page 1, each with
 * a clickable tab. Tab taps and page swipes both go through updateTabColors, so the blue title,
 * count and indicator follow the current page. setupPages builds new page fragments and a new
 * adapter on each call, and it always starts on the session page. The recent-contacts callback
 * builds the digest for tip messages from the "content" entry of the message's remote extension.
 * It also opens a person-to-person or team chat when an entry is tapped.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.business.contact.ContactsFragment;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.EvenViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import chat.ChatSessionLauncher;

/**
 * Silences Android lint's ValidFragment check for this fragment class.
 */
@SuppressLint("ValidFragment")
public class ChatTabFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ChatTabFragment.class.getSimpleName();
    private Activity activity;
    // tabs container
    private LinearLayout sessionTab;
    private LinearLayout contactsTab;
    // title
    private TextView sessionTitle;// 会话
    private TextView contactsTitle;// 通讯录
    // count
    private TextView sessionCountText;
    private TextView contactsCountText;
    // tab button
    private ImageView sessionIndicator;
    private ImageView contactsIndicator;
    /**
     * Its current item is the tab index used by updateTabColors and onClick: 0 for sessions, 1 for
     * contacts.
     */
    private EvenViewPager pager;
    /**
     * Page fragments in tab order; setupPages fills it and ChatPagerAdapter reads it for both its
     * count and its items.
     */
    private List<Fragment> fragments;
    /**
     * Only assigned at its declaration, so every setup opens on the session page.
     */
    private int selectedPage = 0;
    /**
     * Public handles on the two child pages; setupPages replaces both with new instances on each
     * call.
     */
    public RecentContactsFragment recentContactsFragment;
    public ContactsFragment contactsFragment;

    @Override
    protected int getContentView() {
        return R.layout.fragment_chat_tab;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    private void bindViews(View view) {
        sessionTab = (LinearLayout) view.findViewById(R.id.sessionTab);
        contactsTab = (LinearLayout) view.findViewById(R.id.contactsTab);
        sessionCountText = (TextView) view.findViewById(R.id.txt_session_count);
        contactsCountText = (TextView) view.findViewById(R.id.txt_contacts_count);
        sessionTitle = (TextView) view.findViewById(R.id.txt_session);
        contactsTitle = (TextView) view.findViewById(R.id.txt_contacts);
        sessionIndicator = (ImageView) view.findViewById(R.id.img_session_indicator);
        contactsIndicator = (ImageView) view.findViewById(R.id.img_contacts_indicator);
        pager = (EvenViewPager) view.findViewById(R.id.contentViewPager);
    }

    private void setListener() {
        sessionTab.setOnClickListener(this);
        contactsTab.setOnClickListener(this);
    }

    public void selectPage(int index) {
        pager.setCurrentItem(index);
    }

    /**
     * Sets the two tab titles, then builds the pages. onClick also calls it for the emptyLayout
     * id.
     */
    public void init() {
        sessionTitle.setText("会话");
        contactsTitle.setText("通讯录");
        setupPages();
    }

    /**
     * Order matters here. recentContactsFragment must exist before setRecentCallback attaches to
     * it, and fragments must be filled before the adapter is set, because the adapter reads that
     * list for its count.
     */
    public void setupPages() {
        fragments = new ArrayList<Fragment>();
        sessionTab.setVisibility(View.VISIBLE);
        sessionCountText.setVisibility(View.VISIBLE);
        recentContactsFragment = new RecentContactsFragment();
        fragments.add(recentContactsFragment);
        setRecentCallback();
        contactsTab.setVisibility(View.VISIBLE);
        contactsCountText.setVisibility(View.VISIBLE);
        contactsFragment = new ContactsFragment();
        fragments.add(contactsFragment);
        // The child fragment manager is used because the pages are nested inside this fragment.
        // FragmentStatePagerAdapter can destroy and restore a page's state as the user moves
        // between pages.
        ChatPagerAdapter adapter = new ChatPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new PageChangeListener());
        // The colors for the starting page are set directly rather than waiting for a page-change
        // callback.
        updateTabColors(selectedPage);
        selectPage(selectedPage);
    }

    /**
     * Keeps the tab highlight in step with swipes; only onPageSelected does anything.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateTabColors(position);
        }
    }

    /**
     * Backed by the fragments list, so getItem hands back the same instances that setupPages
     * created rather than new ones.
     */
    class ChatPagerAdapter extends FragmentStatePagerAdapter {
        public ChatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * 更新标签的颜色值
     *
     * @param currentSelectedIndex 当前选中的标签
     */
    public void updateTabColors(int currentSelectedIndex) {
        // Index 0 shows sessions in blue with its indicator visible, and 1 does the same for
        // contacts; any other index leaves every view unchanged.
        if (currentSelectedIndex == 0) {
            sessionTitle.setTextColor(activity.getResources().getColor(R.color.blue));
            contactsTitle.setTextColor(activity.getResources().getColor(R.color.gray));
            sessionCountText.setTextColor(activity.getResources().getColor(R.color.blue));
            contactsCountText.setTextColor(activity.getResources().getColor(R.color.gray));
            sessionIndicator.setVisibility(View.VISIBLE);
            contactsIndicator.setVisibility(View.INVISIBLE);
        } else if (currentSelectedIndex == 1) {
            sessionTitle.setTextColor(activity.getResources().getColor(R.color.gray));
            contactsTitle.setTextColor(activity.getResources().getColor(R.color.blue));
            sessionCountText.setTextColor(activity.getResources().getColor(R.color.gray));
            contactsCountText.setTextColor(activity.getResources().getColor(R.color.blue));
            sessionIndicator.setVisibility(View.INVISIBLE);
            contactsIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sessionTab:
                // Colors change at once on tap; when the pager actually moves, onPageSelected
                // repaints with the same index.
                updateTabColors(0);
                selectPage(0);
                break;
            case R.id.contactsTab:
                updateTabColors(1);
                selectPage(1);
                break;
            case R.id.emptyLayout:
                init();
                break;
        }
    }

    private void setRecentCallback() {
        // Of the callback hooks, only the tip-message digest and the item click do any work.
        recentContactsFragment.setCallback(new RecentContactsCallback() {
            @Override
            public void onRecentContactsLoaded() {
                // 最近联系人列表加载完毕
            }

            @Override
            public String getDigestOfTipMsg(RecentContact recent) {
                // Looks up the entry's latest message by uuid through the SDK's blocking query, so
                // the message is in hand before this method returns its text.
                String msgId = recent.getRecentMessageId();
                List<String> uuids = new ArrayList<String>(1);
                uuids.add(msgId);
                List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                // Returns null when no message is found or it has no remote extension. Otherwise
                // the "content" entry, cast to String, is used as the digest.
                if (msgs != null && !msgs.isEmpty()) {
                    IMMessage msg = msgs.get(0);
                    Map<String, Object> content = msg.getRemoteExtension();
                    if (content != null && !content.isEmpty()) {
                        return (String) content.get("content");
                    }
                }
                return null;
            }

            @Override
            public void onUnreadCountChange(int unreadCount) {
            }

            @Override
            public void onItemClick(RecentContact recent) {
                // Only P2P and Team sessions open a chat, each keyed by the entry's contact id;
                // any other session type does nothing.
                switch (recent.getSessionType()) {
                    case P2P:
                        ChatSessionLauncher.openP2pSession(activity, recent.getContactId());
                        break;
                    case Team:
                        ChatSessionLauncher.openTeamSession(activity, recent.getContactId());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public String getDigestOfAttachment(RecentContact recentContact, MsgAttachment attachment) {
                return null;
            }
        });
    }
}
