/*
 * Inflates a layout holding a tips text view and fills it with a sentence in which one stretch of
 * characters is coloured and clickable. Tapping that stretch opens the privacy policy through
 * ActivityNavigator, but only when the view was created with an Activity context.
 */
package com.jalvonex.supercarstore.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;

//带隐私政策链接的提示视图
public class PrivacyPolicyTipsTextView extends LinearLayout {
    private Context context;

    public PrivacyPolicyTipsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.privacy_policy_tips_text_view, this, true);
        TextView textView = (TextView) findViewById(R.id.tv_privacy_policy_tips_deal);
        //设置span
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append("依据最新法律要求，应当依照相关规定保存个人信息，请仔细阅读《蓝海汽修隐私政策》");
        // The click span and the colour span both cover offsets 29 up to 39 of the appended
        // sentence, so changing the text means changing both bounds.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Views created with any other kind of Context ignore the tap.
                if (context instanceof Activity) {
                    ActivityNavigator.openPrivacyPolicy((Activity) PrivacyPolicyTipsTextView.this.context);
                }
            }
        }, 29, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
        //设置选中词变色
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.base_color)), 29, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //开始响应点击事件
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Set again so that the text carries the colour span, which was added after the first
        // setText.
        textView.setText(span);
    }
}
