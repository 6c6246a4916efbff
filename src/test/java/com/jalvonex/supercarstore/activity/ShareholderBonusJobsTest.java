package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Area O: shareholder and distributor bonus rules and dividends. */
@RunWith(RobolectricTestRunner.class)
public class ShareholderBonusJobsTest {
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    @Test
    public void turnsShareholderBonusOnAndSavesTheRule() throws Exception {
        final Activity rules = Robolectric.buildActivity(ShareHolderRuleSettingAct.class,
                navigate(ActivityNavigator::openShareHolderRuleSetting)).setup().get();
        final TextView state = rules.findViewById(R.id.tv_tip);
        until(() -> "已关闭股东分红，下线进店不再分红".equals(state.getText().toString()));
        rules.findViewById(R.id.ll_bonus_settings).performClick();
        ((View) withText(rules.getWindow().getDecorView(), R.id.text, "保存").getParent()).performClick();
        until(rules::isFinishing);

        JSONObject rule = post("/shareholder/queryPartnerRuleSetting", new JSONObject());
        assertTrue(rule.getBooleanValue("isActiveBonus"));
    }
}
