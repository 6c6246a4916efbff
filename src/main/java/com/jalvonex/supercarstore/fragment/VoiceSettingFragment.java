/*
 * Loads voice settings from the server, shows each one as a row with an on/off image, and saves
 * the list back. On view creation VoiceSettingQueryTask runs. A non-empty result becomes the
 * settings field and the adapter is built from it; otherwise the empty view is shown. Tapping a
 * row flips isOpen in memory only. Nothing is sent until saveSettings posts the entries in one
 * request, and the activity finishes on success.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.VoiceSettingDetailRequest;
import com.jalvonex.supercarstore.model.VoiceSettingResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.VoiceSettingQueryTask;
import app.task2.VoiceSettingSaveTask;

import java.util.ArrayList;
import java.util.List;

public class VoiceSettingFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = VoiceSettingFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private ListView listView;
    /**
     * Null until a non-empty query result arrives; saveSettings returns at once while it is null.
     */
    private List<VoiceSettingResult> settings;
    private ViewHolderAdapter<VoiceSettingResult> adapter;

    /**
     * Builds and attaches a new adapter over whatever list settings holds at the moment of the
     * call.
     */
    private void setupAdapter() {
        adapter = new ViewHolderAdapter<VoiceSettingResult>(activity, settings, R.layout.voice_setting_list_item) {
            @Override
            public void convert(final ViewHolder holder, final VoiceSettingResult t, int position) {
                LinearLayout content = holder.findView(R.id.ll_content);
                TextView name = holder.findView(R.id.name);
                ImageView check = holder.findView(R.id.iv_switch);
                View divider = holder.findView(com.netease.nim.uikit.R.id.divider);
                name.setText(t.content);
                // The on/off image is redrawn from isOpen on every bind, so flipping the flag and
                // refreshing is enough to update the row.
                if (t.isOpen) {
                    check.setImageResource(R.drawable.btn_on);
                } else {
                    check.setImageResource(R.drawable.btn_off);
                }
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks for an entry in settings with the same contentEnglishName and
                        // stops at the first match. The flip applies to the bound item t and
                        // happens only if such an entry exists. For example, an open row becomes
                        // closed and shows btn_off after notifyDataSetChanged.
                        for (VoiceSettingResult voiceSettingResult : settings) {
                            if (voiceSettingResult.contentEnglishName.equals(t.contentEnglishName)) {
                                if (t.isOpen) {
                                    t.isOpen = false;
                                } else {
                                    t.isOpen = true;
                                }
                                notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void bindViews(View fragmentView) {
        loadingLayout = (LinearLayout) fragmentView.findViewById(R.id.loadingLayout);
        emptyLayout = (LinearLayout) fragmentView.findViewById(R.id.emptyLayout);
        listView = (ListView) fragmentView.findViewById(R.id.listView);
    }

    private void loadSettings() {
        VoiceSettingQueryTask voiceSettingQueryTask = new VoiceSettingQueryTask(activity, new TaskListener<ResponseResult<List<VoiceSettingResult>>>() {
            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<VoiceSettingResult>> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean isSuccess = false;
                String msg = activity.getString(R.string.service_failure);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        List<VoiceSettingResult> list = result.resultObject;
                        // A null or empty list still counts as success, but it shows the empty
                        // view and leaves settings unchanged.
                        if (list != null && list.size() > 0) {
                            settings = result.resultObject;
                            setupAdapter();
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!isSuccess) {
                    // On failure the empty view is shown, with a toast carrying the server's msg,
                    // or the generic failure text when result is null.
                    emptyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        voiceSettingQueryTask.execute();
    }

    public void init() {
        loadSettings();
    }

    private void setListener() {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_voice_setting;
    }

    @Override
    protected void initView(View fragmentView) {
        activity = getActivity();
        bindViews(fragmentView);
        setListener();
        init();
    }

    public void saveSettings() {
        if (settings == null) {
            return;
        }
        VoiceSettingDetailRequest request = new VoiceSettingDetailRequest();
        // Every entry is copied into the request in list order, changed or not.
        request.voiceSettingDetails = new ArrayList<>();
        request.voiceSettingDetails.addAll(settings);
        VoiceSettingSaveTask task = new VoiceSettingSaveTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                String msg = activity.getString(R.string.service_failure);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // Success closes the host activity; failure keeps it open and shows a
                        // toast.
                        activity.finish();
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
