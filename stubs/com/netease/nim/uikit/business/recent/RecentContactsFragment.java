// Stand-in for the NetEase IM UIKit's RecentContactsFragment: lists the logged-in account's
// conversations kept by the in-memory IM (ImStore), latest first, each with its last message (or the
// host's digest of a notice) and its unread count; search(text) keeps those whose contact id holds
// the text. The list follows the IM while the view is shown.
package com.netease.nim.uikit.business.recent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentContactsFragment extends Fragment {
    private RecentContactsCallback callback;
    private String query;
    private ListView listView;
    private final List<RecentContact> shown = new ArrayList<>();

    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    public void setCallback(RecentContactsCallback callback) {
        this.callback = callback;
    }

    public void search(String text) {
        query = text;
        load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    callback.onItemClick(shown.get(position));
                }
            }
        });
        ImStore.get().watch(reload, true);
        load();
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImStore.get().watch(reload, false);
        listView = null;
    }

    private void load() {
        if (listView == null) {
            return;
        }
        shown.clear();
        List<String> rows = new ArrayList<>();
        int unread = 0;
        for (RecentContact recent : ImStore.get().queryRecentContacts()) {
            unread += recent.getUnreadCount();
            if (!TextUtils.isEmpty(query) && !recent.getContactId().contains(query)) {
                continue;
            }
            shown.add(recent);
            String row = recent.getContactId() + "\n" + digest(recent);
            rows.add(recent.getUnreadCount() > 0 ? row + "  (" + recent.getUnreadCount() + ")" : row);
        }
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, rows));
        if (callback != null) {
            callback.onRecentContactsLoaded();
            callback.onUnreadCountChange(unread);
        }
    }

    /**
     * This stub never calls getDigestOfAttachment: any last message without text takes the host's
     * tip digest instead, whereas UIKit asks the host for an attachment digest on
     * custom-attachment messages.
     */
    private String digest(RecentContact recent) {
        List<IMMessage> last = ImStore.get().queryMessageListByUuidBlock(Collections.singletonList(recent.getRecentMessageId()));
        String text = last.isEmpty() ? null : last.get(0).getContent();
        if (TextUtils.isEmpty(text) && callback != null) {
            text = callback.getDigestOfTipMsg(recent);
        }
        return text == null ? "" : text;
    }
}
