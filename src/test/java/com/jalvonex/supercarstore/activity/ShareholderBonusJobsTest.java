package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CheckBonus;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

    @Test
    public void usesDividendBalanceUpToTheBillsDeductionLimit() throws Exception {
        final CheckBonus balances = new CheckBonus();
        balances.bonusBalance = "80";
        balances.shareCapitalBalance = "0";
        Activity use = Robolectric.buildActivity(UseBonusAct.class,
                navigate(a -> ActivityNavigator.openUseBonus(a, balances, "50", null, null))).setup().get();
        assertFalse(use.findViewById(R.id.shareCapitalInput).isEnabled());
        use.findViewById(R.id.bonusToggle2).performClick();
        EditText bonus = use.findViewById(R.id.bonusInput);
        bonus.setText("60");
        use.findViewById(R.id.confirmButton).performClick();
        assertEquals("最多抵扣¥50", ShadowToast.getTextOfLatestToast());
        assertFalse(use.isFinishing());
        bonus.setText("40");
        use.findViewById(R.id.confirmButton).performClick();
        assertTrue(use.isFinishing());
        assertEquals("40", shadowOf(use).getResultIntent().getStringExtra("param_bonus"));
    }
}
