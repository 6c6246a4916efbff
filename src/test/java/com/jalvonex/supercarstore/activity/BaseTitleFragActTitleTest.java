/*
 * Builds three screens under Robolectric and checks that each one's title reaches the tv_name view
 * of the title bar, whatever method name the screen gives its title under.
 */
package com.jalvonex.supercarstore.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jalvonex.supercarstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Screens give their title under different method names; the title bar shows it whichever name
 * the screen uses.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseTitleFragActTitleTest {

    private static String titleOf(Class<? extends BaseTitleFragAct> screen) {
        // setup() runs create, start and resume before get(), so the title is already in the view
        // when it is read; a layout with no tv_name view would make the cast line throw.
        BaseTitleFragAct activity = Robolectric.buildActivity(screen).setup().get();
        return ((TextView) activity.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void eachTitleNameReachesTheTitleBar() {
        assertEquals("选择卡种", titleOf(SelectMemberCardSortAct.class));
        assertEquals("新增分类", titleOf(AddCloudServiceCategoryAct.class));
        assertEquals("重置密码", titleOf(AccountSecurityAct.class));
    }
}
