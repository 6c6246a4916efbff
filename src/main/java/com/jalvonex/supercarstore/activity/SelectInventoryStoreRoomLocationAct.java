/*
 * Shows a two-panel layout with confirm and cancel buttons as a window that fills the display
 * height and 70% of its width, pinned to the right edge. onCreate binds the views, routes both
 * button clicks to onClick and then resizes the window.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;

public class SelectInventoryStoreRoomLocationAct extends Activity implements View.OnClickListener {

    public static final String TAG = SelectInventoryStoreRoomLocationAct.class.getSimpleName();
    private Activity activity;
    private Button confirmButton;
    private Button cancelButton;
    private LinearLayout leftPanel;
    private LinearLayout rightPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_inventory_store_room_location_act);

        activity = this;

        bindViews();
        setListeners();
        // Sizing runs after setContentView and changes the attributes of the window that holds
        // this layout.
        setupWindowSize();
        setupContent();
    }

    private void setupContent() {

    }

    private void setupWindowSize() {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = display.getHeight();
        // Example: on a 1080x1920 display, the window becomes 756 wide (1080 * 0.7, truncated by
        // the int cast) and 1920 high.
        lp.width = (int) (display.getWidth() * 0.7);//设置宽度
        getWindow().setAttributes(lp);
        // With RIGHT gravity, the narrowed window sits against the right edge, so the uncovered
        // 30% of the screen is on the left.
        getWindow().setGravity(Gravity.RIGHT);
    }

    private void setListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void bindViews() {
        leftPanel = (LinearLayout) findViewById(R.id.left_panel);
        rightPanel = (LinearLayout) findViewById(R.id.right_panel);
        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);
    }

    @Override
    public void onClick(View view) {


    }
}
