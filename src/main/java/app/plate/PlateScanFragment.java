package app.plate;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.fragment.BaseProgressFragment;

/**
 * The plate tab of the scan screen: the plate scan frame over a panel where the plate is entered
 * (when the host asks for input). Binding opens the client list; the host (EtopPlateCaptureAct)
 * then finds or adds the car under the entered plate and binds it to the picked client.
 */
public class PlateScanFragment extends BaseProgressFragment {
    private EditText plateInput;
    private LinearLayout panel;

    @Override
    protected int getContentView() {
        return R.layout.etop_plate_capture_frag;
    }

    @Override
    protected void initView(View view) {
        plateInput = (EditText) view.findViewById(R.id.plate_input);
        panel = (LinearLayout) view.findViewById(R.id.plate_panel);
        boolean showInput = getActivity().getIntent().getBooleanExtra("showInput", false);
        plateInput.setVisibility(showInput ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_bind_client).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bind_client) {
            if (TextUtils.isEmpty(getInputPlate())) {
                showToast("请输入车牌号");
                return;
            }
            ActivityNavigator.toSelectClient(getActivity(), true);
        }
    }

    /** The entered plate, trimmed and in capitals. */
    public String getInputPlate() {
        return plateInput.getText().toString().trim().toUpperCase();
    }

    /** Keeps the panel clear of the host's bottom bar (px). */
    public void showBottomPanel(int bottomMargin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();
        params.bottomMargin = bottomMargin;
        panel.setLayoutParams(params);
    }
}
