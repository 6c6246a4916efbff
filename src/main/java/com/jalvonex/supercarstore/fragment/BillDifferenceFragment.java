/*
 * Shows a read-only list that compares, for each goods item, a bill quantity with a material
 * quantity. The data comes from a BillDifferenceResult that the hosting activity's intent carries.
 * initView captures the activity, binds the list and back button, wires the click handler and then
 * loads the data, so the activity field is set before init reads the intent. Rows whose two
 * quantities differ are drawn in red, and the back button closes the activity with RESULT_OK.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillDifference;
import com.jalvonex.supercarstore.model.BillDifferenceResult;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.util3.MoneyUtils;

@SuppressLint("ValidFragment")
public class BillDifferenceFragment extends BaseProgressFragment implements View.OnClickListener {

    private static final String TAG = BillDifferenceFragment.class.getSimpleName();
    private Activity activity;

    //页面上显示的控件全部抽取出来
    private PullToRefreshListView listView;
    private Button backButton;

    private BillDifferenceResult billResult;
    private ViewHolderAdapter<BillDifference> adapter;//适配器

    @Override
    protected int getContentView() {
        return R.layout.activity_bill_difference;
    }

    @Override
    protected void initView(View contentView) {
        // This must be set before init, which reads the intent through this field, and before any
        // row is bound, because convert uses it to look up colours.
        activity = getActivity();
        bindViews(contentView);
        setListener();
        init();
    }

    private void bindViews(View contentView) {
        listView = (PullToRefreshListView) contentView.findViewById(R.id.list);
        backButton = (Button) contentView.findViewById(R.id.btn_back);
    }

    private void setListener() {
        backButton.setOnClickListener(this);
    }

    public void init() {
        // The key "BillDifferenceResult" must match the one the launching screen uses. If the
        // extra or its difference list is missing, no adapter is ever set and the list stays
        // empty.
        billResult = (BillDifferenceResult) activity.getIntent().getSerializableExtra("BillDifferenceResult");
        if (billResult != null) {
            if (billResult.difference != null) {
                showDifferences(billResult.difference);
            }
        }
    }

    private void showDifferences(List<BillDifference> differences) {
        // The adapter is built over the list taken from the extra, and each row of
        // item_bill_difference is filled through convert.
        adapter = new ViewHolderAdapter<BillDifference>(activity, differences, R.layout.item_bill_difference) {
            @Override
            public void convert(ViewHolder holder, BillDifference difference, int position) {
                TextView goodsNameText = (TextView) holder.findView(R.id.goods_name);
                TextView billNumText = (TextView) holder.findView(R.id.bill_num);
                TextView differenceNumText = (TextView) holder.findView(R.id.material_num);

                goodsNameText.setText(difference.goodsName);
                // The test is exact inequality: billNum 3 with materialNum 2 paints both counts
                // red, while 3 with 3 paints them dark grey. Both branches set a colour because a
                // ViewHolder row can be reused and would otherwise keep an earlier row's red.
                if (difference.billNum != difference.materialNum) {
                    billNumText.setTextColor(activity.getResources().getColor(R.color.layout_red));
                    differenceNumText.setTextColor(activity.getResources().getColor(R.color.layout_red));
                } else {
                    billNumText.setTextColor(activity.getResources().getColor(R.color.text_darkgray));
                    differenceNumText.setTextColor(activity.getResources().getColor(R.color.text_darkgray));
                }
                // Both counts go through MoneyUtils.formatNumber and get an "x" prefix, so the two
                // columns read the same way.
                billNumText.setText("x" + MoneyUtils.formatNumber(difference.billNum));
                differenceNumText.setText("x" + MoneyUtils.formatNumber(difference.materialNum));
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The result is set before finish so that it reaches the caller together with the
                // close.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            default:
                break;

        }
    }

}
