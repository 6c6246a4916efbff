/*
 * A fragment screen that fetches invite-sharing data from the server and lets the user share it,
 * copy it, send it by SMS or open related invite screens. initView looks up the views, wires click
 * handling and then starts the load. The background task's callback stores the result in
 * shareResult and pulls an invite code out of its text for display. Each sharing action reads
 * shareResult; while it is still null, the action starts another load and shows a fallback toast
 * instead of acting. Two option rows are shown or hidden from the session's permission codes, and
 * restricted mode hides the first one regardless.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ShareResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.Set;

import permission.UserSession;
import share.ShareClientFactory;
import sharing.ShareClient;
import app.task2.GenerateInviteLinkTask;
import app.util3.CarFeatureHelper;
import app.util3.DensityUtils;

/**
 * Handles clicks for all six buttons itself through onClick, which dispatches on view id.
 */
public class InviteShareFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = InviteShareFragment.class.getSimpleName();
    /**
     * Toast text shown when a sharing action runs before any share data has arrived.
     */
    private static String fallbackMessage = "无邀请消息";
    private LinearLayout firstOptionLayout;
    private LinearLayout secondOptionLayout;
    /**
     * Share button.
     */
    private LinearLayout shareButton;
    /**
     * Copy button.
     */
    private LinearLayout copyButton;
    /**
     * Rule button.
     */
    private LinearLayout ruleButton;
    /**
     * Record button.
     */
    private LinearLayout recordButton;
    /**
     * Help button.
     */
    private LinearLayout helpButton;
    /**
     * Copy invite button.
     */
    private LinearLayout copyInviteButton;
    /**
     * Invite code view.
     */
    private TextView inviteCodeView;
    /**
     * Container layout.
     */
    private LinearLayout containerLayout;
    /**
     * Hint view.
     */
    private TextView hintView;
    /**
     * Invite code.
     */
    private String inviteCode;
    /**
     * Share result.
     */
    private ShareResult shareResult;
    /**
     * Activity.
     */
    private Activity activity;

    @Override
    protected int getContentView() {
        return R.layout.fragment_invite_share;
    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        // Views must be found first, since setListener and init dereference the fields it fills.
        findViews(rootView);
        setListener();
        // init starts the network load, so the invite code view already exists when the callback
        // writes into it.
        init();
    }

    /**
     * Find the views.
     *
     * @param view
     */
    private void findViews(View view) {
        firstOptionLayout = (LinearLayout) view.findViewById(R.id.option_layout);
        secondOptionLayout = (LinearLayout) view.findViewById(R.id.option_layout_1_3);
        shareButton = (LinearLayout) view.findViewById(R.id.share_btn);
        copyButton = (LinearLayout) view.findViewById(R.id.iv_copy_invite);
        ruleButton = (LinearLayout) view.findViewById(R.id.ll_invite_rule);
        recordButton = (LinearLayout) view.findViewById(R.id.ll_invite_agree_record);
        helpButton = (LinearLayout) view.findViewById(R.id.iv_invite_agree_help);
        copyInviteButton = (LinearLayout) view.findViewById(R.id.copy_invite_btn);
        inviteCodeView = (TextView) view.findViewById(R.id.tv_invite_code);
        containerLayout = (LinearLayout) view.findViewById(R.id.container_layout);
        hintView = (TextView) view.findViewById(R.id.tv_share_hint);
    }

    /**
     * 初始化
     */
    private void init() {
        // Permission-based visibility runs before the restricted-mode check so that the check can
        // override it and keep the first row hidden even when its permission code is present.
        updateOptionVisibility();
        // Returns at once; the data arrives later in the task callback.
        loadShareInfo();
        if (DensityUtils.isRestrictedMode(activity)) {
            firstOptionLayout.setVisibility(View.GONE);
        }
    }

    /***
     * 设置按钮点击监听
     */
    private void setListener() {
        shareButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        ruleButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        copyInviteButton.setOnClickListener(this);
    }

    /**
     * 服务端获取短信内容
     */
    private void loadShareInfo() {
        new GenerateInviteLinkTask(activity, new TaskListener<ResponseResult<ShareResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<ShareResult> result) {
                dismissProgressDialog();
                boolean getResult = false;
                // Default message for a null result, which is treated as a failed request; a
                // non-null result replaces it with the server's own message.
                String msg = activity.getString(R.string.network_error);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        // On success shareResult is assigned even when resultObject is null;
                        // getResult is still true, so no toast appears, and later actions see null
                        // and trigger a reload.
                        shareResult = result.resultObject;
                        getResult = true;
                        if (shareResult != null) {
                            String content = shareResult.content;
                            // The invite code is the text after the first full-width colon in the
                            // second full-width-comma segment. For example, content "A，B：X7K9"
                            // splits into ["A", "B：X7K9"], then into ["B", "X7K9"], giving
                            // inviteCode "X7K9".
                            String[] contentParts = content == null ? new String[0] : content.split("，");
                            String[] codeParts = contentParts.length > 1 ? contentParts[1].split("：") : new String[0];
                            // If the text lacks either separator, the code view keeps its previous
                            // text and inviteCode stays unchanged.
                            if (codeParts.length > 1) {
                                inviteCode = codeParts[1];
                                inviteCodeView.setText(inviteCode);
                            }
                        }
                    }
                }
                // Toast only when the request failed or returned null; its text is the server
                // message or the network error string.
                if (!getResult)
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        }).execute();
    }

    /**
     * 点击事件
     *
     * @param clickView
     */
    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.copy_invite_btn:
                copyToClipboard();
                // copyToClipboard already shows the fallback toast and reloads when there is no
                // data, so this confirmation appears only when there was data to copy.
                if (shareResult != null)
                    Toast.makeText(activity, "已复制邀请文本", Toast.LENGTH_SHORT).show();
                break;
            case R.id.share_btn:
                shareContent();
                break;
            case R.id.iv_copy_invite:
                copyShareContent();
                break;
            case R.id.ll_invite_rule:
                ActivityNavigator.openInviteApproval(getActivity());
                break;
            case R.id.ll_invite_agree_record:
                ActivityNavigator.openInviteAgree(getActivity());
                break;
            case R.id.iv_invite_agree_help:
                ActivityNavigator.openInviteRefuse(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Passes the invite text on to the SMS app
     */
    private void copyShareContent() {
        // Without data, requests it again and tells the user; the SMS app opens only on a later
        // click after a load succeeds.
        if (shareResult == null) {
            loadShareInfo();
            Toast.makeText(activity, fallbackMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        String smsContent = shareResult.content;
        // The full content, not just the parsed invite code, is passed on.
        CarFeatureHelper.openSmsApp(activity, smsContent);

    }

    /**
     * Share information
     */
    private void shareContent() {
        if (shareResult == null) {
            loadShareInfo();
            Toast.makeText(activity, fallbackMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        // isAvailable decides whether the share goes ahead or the not-installed tip is shown.
        final ShareClient shareClient = ShareClientFactory.getInstance().createClient(activity);
        if (shareClient.isAvailable()) {
            // The share call runs on a new background thread rather than the UI thread;
            // shareResult is read inside it when it runs, not when the thread is created.
            Thread shareThread = new Thread() {
                @Override
                public void run() {
                    shareClient.share(shareResult.title, shareResult.content, R.drawable.icon, shareResult.url, false);
                }

                ;
            };
            shareThread.start();
        } else {
            Toast.makeText(activity, R.string.tips_wx_no_install, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the invite text to the clipboard
     */
    private void copyToClipboard() {
        // Reads the field once into a local so the null check and the content read see the same
        // object.
        ShareResult shareResultBase = shareResult;
        if (shareResultBase == null) {
            loadShareInfo();
            Toast.makeText(activity, fallbackMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        String copyResult = shareResultBase.content;
        // The comparison is strictly greater than HONEYCOMB, so API level 11 itself takes the
        // legacy android.text branch; newer levels use android.content.ClipboardManager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(copyResult);

        } else {
            // Gets a handle to the clipboard service.
            @SuppressWarnings("deprecation")
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            clipboard.setText(copyResult);

        }
    }

    /**
     * Sets each row's visibility both ways so repeated calls reflect the current permission codes;
     * codes "31" and "32" drive the first and second rows independently.
     */
    private void updateOptionVisibility() {
        Set<String> roles = UserSession.getPermissionCodes();
        boolean hasFirstOption = roles.contains("31");
        if (hasFirstOption) {
            firstOptionLayout.setVisibility(View.VISIBLE);
        } else {
            firstOptionLayout.setVisibility(View.GONE);
        }

        boolean hasSecondOption = roles.contains("32");
        if (hasSecondOption) {
            secondOptionLayout.setVisibility(View.VISIBLE);
        } else {
            secondOptionLayout.setVisibility(View.GONE);
        }
    }
}
