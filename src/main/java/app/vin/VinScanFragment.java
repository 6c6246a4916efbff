package app.vin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.BaseProgressFragment;

/**
 * VIN capture for a form: the VIN scan frame over a panel where the 17-character VIN is entered.
 * The VIN goes back as "vin" to the screen that opened the capture (its parent group when
 * embedded), which then closes.
 */
public class VinScanFragment extends BaseProgressFragment {
    private EditText vinInput;
    private LinearLayout panel;

    @Override
    protected int getContentView() {
        return R.layout.etop_plate_vin_capture_frag;
    }

    @Override
    protected void initView(View view) {
        vinInput = (EditText) view.findViewById(R.id.vin_input);
        panel = (LinearLayout) view.findViewById(R.id.vin_result_container);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            String vin = vinInput.getText().toString().trim().toUpperCase();
            if (vin.length() != 17) {
                showToast("请输入正确的车架号");
                return;
            }
            Activity host = getActivity().getParent() != null ? getActivity().getParent() : getActivity();
            host.setResult(Activity.RESULT_OK, new Intent().putExtra("vin", vin));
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
