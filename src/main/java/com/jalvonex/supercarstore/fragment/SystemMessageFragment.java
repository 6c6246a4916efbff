/*
 * Shows the latest system messages in a list. initView looks up the views, sets the listeners and
 * starts loading. loadMessages runs LatestMessageTask, showing the loading layout while it runs
 * and then either the content list or the empty layout. A non-empty result is bound through a new
 * ViewHolderAdapter, and tapping a row opens a one-button dialog with that message's content.
 * Tapping the empty layout reruns the load, and pull-to-refresh is switched off.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.SystemMessage;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.LatestMessageTask;

import java.util.List;

public class SystemMessageFragment extends BaseProgressFragment {
    private static final String TAG = SystemMessageFragment.class.getSimpleName();

    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private LinearLayout contentLayout;
    private TextView titleView;

    private PullToRefreshListView messageListView;

    private Activity activity;
    private MessageDialog tipDialog;

    /**
     * Reads the row through the list view's own adapter rather than the list passed to
     * showMessages, and ignores positions that yield null.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            SystemMessage message = (SystemMessage) adapterView.getAdapter().getItem(position);
            if(message == null){
                return;
            }
            showTipDialog(message.content);
        }
    };

    private void init(){
        loadMessages();
    }

    private void showMessages(List<SystemMessage> messages){
        // A new adapter is built on every successful load and replaces the previous one, so each
        // reload shows only the newest list.
        ViewHolderAdapter<SystemMessage> adapter = new ViewHolderAdapter<SystemMessage>(activity, messages, R.layout.item_message) {
            @Override
            public void convert(ViewHolder mHolder, SystemMessage item, int position) {
                TextView subjectView = (TextView) mHolder.findView(R.id.tv_subject);
                TextView contentView = (TextView) mHolder.findView(R.id.tv_content);
                TextView dateView = (TextView) mHolder.findView(R.id.tv_date);

                // A null item blanks all three labels so a reused row holder doesn't keep text
                // from an earlier message.
                if(item != null){
                    subjectView.setText(item.subject);
                    contentView.setText(item.content);
                    dateView.setText(item.dateCreated);
                }else{
                    subjectView.setText("");
                    contentView.setText("");
                    dateView.setText("");
                }

            }
        };
        messageListView.setAdapter(adapter);
        messageListView.setOnItemClickListener(itemClickListener);
    }

    private void findViews(View rootView){
        loadingLayout = rootView.findViewById(R.id.ll_loading);
        emptyLayout = rootView.findViewById(R.id.ll_empty);
        contentLayout = rootView.findViewById(R.id.ll_content);
        titleView = rootView.findViewById(R.id.title);
        messageListView = rootView.findViewById(R.id.lv_message);
    }

    private void loadMessages(){
        LatestMessageTask task = new LatestMessageTask(activity, new TaskListener<ResponseResult<List<SystemMessage>>>() {
            @Override
            public void onPreExecute() {
                // Hides the content and empty layouts so only the loading layout is visible while
                // the request runs.
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ResponseResult<List<SystemMessage>> result) {
                // Ends any refresh indicator before the layouts are switched.
                messageListView.onRefreshComplete();

                activity.getString(R.string.exception_hint);
                boolean success = false;

                if(result != null){
                    if(result.success){
                        List<SystemMessage> messages = result.resultObject;
                        // Success requires a true flag and a non-empty list; a failed call, a null
                        // result and an empty list all land on the empty layout.
                        if(messages != null && messages.size() > 0){
                            success = true;
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);

                            showMessages(messages);
                        }
                    }
                }

                if(!success){
                    contentLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        task.execute();
    }

    private void setListener(){
        // The empty layout doubles as a retry target, since init just calls loadMessages again.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
            }
        });

        // Pulling to refresh is disabled, so tapping the empty layout is the only way to reload
        // from this screen.
        messageListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_system_message_layout;
    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();

        findViews(rootView);

        setListener();

        init();
    }

    public void showTipDialog(String msg){
        // Each tap builds a new dialog into tipDialog; both listeners dismiss through that field,
        // which then refers to the dialog just shown.
        tipDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                tipDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                tipDialog.dismiss();
            }
        });
        tipDialog.setFinishOnBack(true);
        // Hiding the cancel button leaves the confirm button as the only action, under a fixed
        // title and confirm label.
        tipDialog.setCancelVisible(false);
        tipDialog.setTitleText("提示");
        tipDialog.setMessage(msg);
        tipDialog.setConfirmText("确定");
        tipDialog.show();
    }

}
