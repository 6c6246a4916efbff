/*
 * Drives AreaSelector through its chain of list dialogs, one tap per level. In the area tree, 北京市
 * has a city with two counties, while 香港's one city, 香港岛, has none. Tapping 0, 0 and then 1 walks
 * 北京市, 北京市 and 海淀区; the pick is delivered only at the county. Tapping 1 and then 0 picks 香港岛,
 * which ends the pick at the city level with no county id.
 */
package com.jalvonex.supercarstore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.jalvonex.supercarstore.model.AreaDetail;
import com.jalvonex.supercarstore.model.SelectAreaDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The delivery address area is picked province, city, county; a city without counties ends it. */
@RunWith(RobolectricTestRunner.class)
public class AreaSelectorPickTest {
    private SelectAreaDetail picked;

    /**
     * Taps an item in the newest dialog, then idles the main looper so the next level's dialog, or
     * the listener, can run.
     */
    private void tap(int index) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksDownTheTree() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Parsed with fastjson, which here reads single-quoted strings and unquoted keys.
        List<AreaDetail> areas = JSON.parseArray("[{id:'110000',name:'北京市',children:[{id:'110100',name:'北京市',"
                + "children:[{id:'110105',name:'朝阳区'},{id:'110108',name:'海淀区'}]}]},"
                + "{id:'810000',name:'香港',children:[{id:'810100',name:'香港岛'}]}]", AreaDetail.class);
        AreaSelector.OnAreaSelectListener listener = new AreaSelector.OnAreaSelectListener() {
            @Override
            public void onAreaSelect(SelectAreaDetail area) {
                picked = area;
            }
        };
        new AreaSelector().show(activity, new LinearLayout(activity), areas, null, listener);
        tap(0);
        tap(0);
        assertNull(picked);
        tap(1);
        assertEquals("110000", picked.getProvinceAreaId());
        assertEquals("110100", picked.getCityAreaId());
        assertEquals("海淀区", picked.getCountryAreaName());

        // Cleared so the assertions that follow read only the second pick.
        picked = null;
        new AreaSelector().show(activity, new LinearLayout(activity), areas, null, listener);
        tap(1);
        tap(0);
        assertEquals("香港岛", picked.getCityAreaName());
        assertNull(picked.getCountryAreaId());
    }
}
