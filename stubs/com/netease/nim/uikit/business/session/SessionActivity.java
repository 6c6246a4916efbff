// Stand-in for the NetEase IM UIKit's chat screen: one conversation of the account logged in to the
// in-memory IM (ImStore), its messages oldest first, and a box to send a text message, which the IM
// keeps. Opening it marks the conversation read. Started by NimUIKit.startP2PSession/startTeamSession.
package com.netease.nim.uikit.business.session;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row is only the sender's account and text, with no avatars, times or attachments, and only
 * text can be sent, unlike the UIKit chat screens.
 */
public class SessionActivity extends Activity {
    public static final String EXTRA_CONTACT = "contactId";
    public static final String EXTRA_TYPE = "sessionType";

    private String contactId;
    private SessionTypeEnum type;
    private ListView listView;

    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactId = getIntent().getStringExtra(EXTRA_CONTACT);
        type = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_TYPE);
        setTitle(contactId);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        final EditText input = new EditText(this);
        Button send = new Button(this);
        send.setText("发送");
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        root.addView(bar);
        setContentView(root);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text) && ImStore.get().getAccount() != null) {
                    ImStore.get().send(ImStore.get().getAccount(), contactId, type, text, null);
                    input.setText("");
                }
            }
        });
        ImStore.get().watch(reload, true);
        ImStore.get().markRead(contactId, type);
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImStore.get().watch(reload, false);
    }

    private void load() {
        List<String> rows = new ArrayList<>();
        for (IMMessage m : ImStore.get().queryMessages(contactId, type)) {
            String text = m.getContent();
            if (TextUtils.isEmpty(text) && m.getRemoteExtension() != null) {
                text = String.valueOf(m.getRemoteExtension().get("content"));
            }
            rows.add(m.getFromAccount() + ": " + text);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
