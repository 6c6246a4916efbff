/*
 * Lets the user pick technicians in a TechnicianSelectFragment and returns the choice to the
 * caller. initView reads the "position" extra and adds a done button in title slot 1. The fragment
 * reports count changes through SelectedCountListener, which updates the button text and the
 * static selectedCount. Tapping the button returns RESULT_OK with the fragment's result and the
 * same position, then finishes; onDestroy resets the count.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.TechnicianSelectFragment;
import com.jalvonex.supercarstore.model.SelectTechnicianResult;

public class SelectTechniciansAct extends TitleWithLeftIconFragAct implements View.OnClickListener {
    private static String title = "选择技师";
    private static final String TAG = SelectTechniciansAct.class.getSimpleName();
    private Activity activity;
    private TextView confirmView; //完成按钮


    /**
     * Set from the caller's "position" extra (0 when it is missing) and sent back unchanged in the
     * result intent.
     */
    private int position = 0;
    /**
     * Static, so it is shared by all instances; it holds the latest count the fragment reported
     * and is reset to 0 in onDestroy.
     */
    public static int selectedCount = 0;
    private String doneText = "完成";

    private TechnicianSelectFragment technicianFragment;

    private void addDoneButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout reloadPanel = (LinearLayout) inflater.inflate(
                R.layout.title_add_button, null);

        confirmView = (TextView) reloadPanel.findViewById(R.id.text);
        confirmView.setText(doneText);

        // The click listener is set on the whole panel, not only on its text view.
        reloadPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // putExtra stores the result under "SelectTechnicianResult", so its type must be
                // Serializable or Parcelable.
                SelectTechnicianResult selectResult = technicianFragment.getSelectResult();
                Intent intent = new Intent();
                intent.putExtra("SelectTechnicianResult", selectResult);
                intent.putExtra("position", position);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        setSlotView(reloadPanel, 1, true);
    }

    private void updateTitle() {
        Intent intent = activity.getIntent();
        position = intent.getIntExtra("position", 0);
        addDoneButton();
    }

    public interface SelectedCountListener {
        void onCountChanged(int count);
    }

    @Override
    protected Fragment getContentFragment() {
        // Each call builds a new fragment and stores it in technicianFragment, which the done
        // button reads when tapped.
        return technicianFragment = new TechnicianSelectFragment(new SelectedCountListener() {
            @Override
            public void onCountChanged(int count) {
                selectedCount = count;
                // Example: a count of 3 shows the done text followed by "(3)", while 0 or a
                // negative count shows the plain text.
                if (count > 0) {
                    confirmView.setText(doneText + "(" + count + ")");
                }else{
                    confirmView.setText(doneText);
                }
            }
        });
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the field is static, it would otherwise keep its value after this screen is
        // gone.
        selectedCount = 0;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;

        updateTitle();//更新数据
    }

    @Override
    public void onClick(View v) {

    }
}
