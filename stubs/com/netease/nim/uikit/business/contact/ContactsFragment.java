// Stand-in for the NetEase IM UIKit's ContactsFragment: lists the friends of the account logged in
// to the in-memory IM (ImStore), following it while the view is shown.
package com.netease.nim.uikit.business.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.nimlib.sdk.ImStore;

import java.util.Collections;
import java.util.List;

/**
 * Lists account ids fetched through ImStore from the app's backend, unlike UIKit's, which shows
 * names and avatars from the IM SDK's friend data.
 */
public class ContactsFragment extends Fragment {
    private ListView listView;

    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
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
        ImStore im = ImStore.get();
        List<String> friends = im.getFriends(im.getAccount());
        Collections.sort(friends);
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, friends));
    }
}
