package app.plate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.BaseProgressFragment;

/**
 * Plate capture for a form: the plate scan frame over a panel where the plate is entered. The
 * plate goes back as "carNumber" to the screen that opened the capture (its parent group when
 * embedded), which then closes.
 */
public class CarNumberCaptureFragment extends BaseProgressFragment {
    private EditText plateInput;
    private LinearLayout panel;

    @Override
    protected int getContentView() {
        return R.layout.etop_plate_car_number_capture_frag;
    }

    @Override
    protected void initView(View view) {
        plateInput = (EditText) view.findViewById(R.id.plate_input);
        panel = (LinearLayout) view.findViewById(R.id.plate_panel);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            String plate = plateInput.getText().toString().trim().toUpperCase();
            if (TextUtils.isEmpty(plate)) {
                showToast("请输入车牌号");
                return;
            }
            Activity host = getActivity().getParent() != null ? getActivity().getParent() : getActivity();
            host.setResult(Activity.RESULT_OK, new Intent().putExtra("carNumber", plate));
            host.finish();
        }
    }

    /** Keeps the panel clear of the host's bottom bar (px). */
    public void setBottomMargin(int bottomMargin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();
        params.bottomMargin = bottomMargin;
        panel.setLayoutParams(params);
    }
}
