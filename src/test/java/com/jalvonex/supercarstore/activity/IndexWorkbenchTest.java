/*
 * Exercises the home screen that follows sign-in: its store-name title and store switching, the
 * workbench grid of function tiles, the 更多 page where home functions are edited, back-key
 * handling, and intents that carry a pushed bill or a link. A fresh signed-in store is started
 * before each test. Tests that build the home screen keep its controller in screen, so stop can
 * pause, stop and destroy it before the store is stopped. workbench builds the home screen and
 * waits until its grid has items and laid-out tiles. nextStarted, from LoginTrialFlowTest, is used
 * to read the intent a screen started.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.LoginTrialFlowTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.SubFunctionItem;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import permission.LocalStore;

/**
 * The home screen after sign-in: its title, the workbench tab filled from the store's catalogue,
 * its functions customised, the 更多 page's group tabs, the splash going straight to it, and a pushed bill landing on it.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexWorkbenchTest {
    private SignedInStore store;
    /**
     * Set by workbench or by tests that build the home screen themselves; it stays null when a
     * test builds none, which stop checks for.
     */
    private ActivityController<IndexAct> screen;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        if (screen != null) {
            // The activity is torn down before the store it talks to is stopped.
            screen.pause().stop().destroy();
        }
        store.stop();
    }

    private GridView workbench() throws Exception {
        // Overwrites screen on each call, so a second call in one test replaces the tracked
        // activity with a new home screen.
        screen = Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup();
        GridView grid = screen.get().findViewById(R.id.gridView);
        // An adapter with items is not enough for tapping tiles; the grid must also have child
        // views laid out.
        DispatchJobsTest.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0 && grid.getChildCount() > 0);
        return grid;
    }

    @Test
    public void homeShowsTheWorkbenchTilesAndATileOpensItsScreen() throws Exception {
        GridView grid = workbench();
        assertTrue("the store's workbench tiles", grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // The adapter's first item supplies both the label the first tile must show and the class
        // its tap must start.
        SubFunctionItem first = (SubFunctionItem) grid.getAdapter().getItem(0);
        View tile = grid.getChildAt(0);
        assertEquals(first.name, ((TextView) tile.findViewById(R.id.tv_name)).getText().toString());
        Finger.tap(tile.findViewById(R.id.ll_root));
        // routingClass must equal the full class name of the started component.
        assertEquals(first.routingClass, nextStarted(screen.get()).getComponent().getClassName());
    }

    @Test
    public void homeStartsWithStorageGrantedBeforeAnyUpdateNetworkChoiceIsSaved() throws Exception {
        // Storage permission is granted before the screen starts; the test passes if the workbench
        // shows and the update check's background tasks settle.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView grid = workbench();
        assertTrue(grid.isShown());
        DispatchJobsTest.until(SignedInStore::tasksSettled); // the update check has answered
    }

    @Test
    public void aSignedInStartGoesFromTheSplashStraightHome() throws Exception {
        // The privacy dialog flag is turned off so the splash goes on without waiting for a
        // choice.
        LocalStore.setShowPrivacyAgreementDialog(false);
        InitAct splash = Robolectric.buildActivity(InitAct.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertEquals(IndexAct.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void backTwiceOnTheHomeScreenSaysSoThenGoesToTheLauncher() throws Exception {
        workbench();
        // One ACTION_DOWN back event is sent twice.
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        screen.get().dispatchKeyEvent(back);
        // The first press only shows a toast and starts nothing.
        assertEquals("再按一次返回到桌面", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
        screen.get().dispatchKeyEvent(back);
        // The second press starts an intent in the home category, which leaves for the launcher.
        assertTrue(nextStarted(screen.get()).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aPushedBillOpensItsDetailOverTheHomeScreen() throws Exception {
        // The billId extra marks the start as a pushed bill.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), IndexAct.class).putExtra("billId", "B100");
        screen = Robolectric.buildActivity(IndexAct.class, push).setup();
        Intent opened = nextStarted(screen.get());
        assertEquals(ReceptionRecordDetailAct2.class.getName(), opened.getComponent().getClassName());
        // The bill id arrives wrapped in a BillDetailResult extra on the detail intent.
        assertEquals("B100", ((BillDetailResult) opened.getSerializableExtra("BillDetailResult")).billId);
    }

    @Test
    public void aLinkThatAsksForAWebPageOpensItOverTheHomeScreen() throws Exception {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)
                .setData(android.net.Uri.parse("scs://open?actionType=1&webTitle=%E6%B4%BB%E5%8A%A8&webUrl=https%3A%2F%2Fdocs.example%2Fa.html"));
        screen = Robolectric.buildActivity(IndexAct.class, link).setup();
        Intent opened = nextStarted(screen.get());
        assertEquals(AdWebViewAct.class.getName(), opened.getComponent().getClassName());
        AdWebViewAct web = Robolectric.buildActivity(AdWebViewAct.class, opened).setup().get();
        android.webkit.WebView page = web.findViewById(R.id.wv_web);
        // Loading happens asynchronously, so the test waits for the shadow's last loaded URL.
        DispatchJobsTest.until(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("https://docs.example/a.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aLinkToAPageOffTheStoresOwnSitesOpensNoWebPage() throws Exception {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)
                .setData(android.net.Uri.parse("scs://open?actionType=1&webTitle=%E6%B4%BB%E5%8A%A8&webUrl=https%3A%2F%2Fwww.example.com%2Fa.html"));
        screen = Robolectric.buildActivity(IndexAct.class, link).setup();
        // Idles the main looper so any posted start would already have happened before checking
        // that none did.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void theTitleNamesTheStoreAndOffersSwitchingOnlyToAUserOfSeveralStores() throws Exception {
        workbench();
        TextView storeName = screen.get().findViewById(R.id.company_name_view);
        assertEquals(store.user.curCompany.companyName, storeName.getText().toString());
        Finger.tap(screen.get().findViewById(R.id.id_company_switch_btn));
        // For a user of a single store the switch button starts no screen.
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void aStorePickedFromTheTitleIsNamedThereOnceSwitched() throws Exception {
        com.jalvonex.supercarstore.model.Company second = new com.jalvonex.supercarstore.model.Company();
        second.companyName = "第二家车店";
        // Registers a second company through the API and takes the user info it returns.
        com.jalvonex.supercarstore.model.UserInfo me = GoodsCatalogueJobsTest.call("/user/registerNewCompanyV8_16_0", second,
                new com.google.gson.reflect.TypeToken<com.jalvonex.supercarstore.model.base.ResponseResult<com.jalvonex.supercarstore.model.UserInfo>>() {
                });
        // The current company is set back to the first store before saving, so the title still
        // names it and the pick below is a real change.
        me.curCompany = store.user.curCompany;
        LocalStore.setUserInfo(me);
        workbench();
        Finger.tap(screen.get().findViewById(R.id.id_company_switch_btn));
        // Peeked rather than taken, so follow can still consume it and this same intent can be
        // paired with the result later.
        Intent pick = shadowOf(screen.get()).peekNextStartedActivity();
        SwitchCompanyAct switcher = DispatchJobsTest.follow(screen.get(), SwitchCompanyAct.class);
        android.widget.ListView list = ((com.jalvonex.supercarstore.view.PullToRefreshListView) switcher.findViewById(R.id.list_view)).getRefreshableView();
        // More than two adapter items are awaited before looking up the second store's row.
        DispatchJobsTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View row = DispatchJobsTest.withText(list, R.id.tv_item_company_choose_switch, "第二家车店");
        Finger.tap(row);
        Finger.tap(row);
        DispatchJobsTest.until(switcher::isFinishing);
        // The switcher's result code and intent are handed back to the home screen against the
        // original request intent, because Robolectric does not deliver them on its own.
        shadowOf(screen.get()).receiveResult(pick, shadowOf(switcher).getResultCode(), shadowOf(switcher).getResultIntent());
        assertEquals("第二家车店", ((TextView) screen.get().findViewById(R.id.company_name_view)).getText().toString());
    }

    @Test
    public void aTileThatNeedsAnUpgradeOrPaymentOpensNothingButSaysWhy() throws Exception {
        GridView grid = workbench();
        SubFunctionItem tile = (SubFunctionItem) grid.getAdapter().getItem(0);
        // Setting upgradeDesc on the adapter's own item makes the next tap show that text as a
        // toast.
        tile.upgradeDesc = "请升级到最新版本";
        Finger.tap(grid.getChildAt(0).findViewById(R.id.ll_root));
        assertEquals("请升级到最新版本", ShadowToast.getTextOfLatestToast());
        tile.upgradeDesc = null;
        // With no upgrade text but the pay flag set, the tap asks in a dialog whether to buy.
        tile.showPayIcon = true;
        Finger.tap(grid.getChildAt(0).findViewById(R.id.ll_root));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("该功能需付费开通，是否前往购买？", message.getText().toString());
        // Neither tap started a screen.
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void aFunctionAddedInEditModeJoinsTheHomeFunctions() throws Exception {
        MoreFunctionAct more = Robolectric.buildActivity(MoreFunctionAct.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreFunctionAct.class)).setup().get();
        RecyclerView groups = more.findViewById(R.id.function_recycler);
        // all it loads: the functions, the home functions, and the badge counts, whose answer re-binds each group's tiles
        DispatchJobsTest.until(() -> groups.getChildCount() > 0 && ((GridView) more.findViewById(R.id.my_function_grid)).getAdapter() != null
                && SignedInStore.tasksSettled());
        assertTrue("the home functions, which a tap removes, show in edit mode only", !more.findViewById(R.id.my_function_grid).isShown());
        Finger.tap(more.findViewById(R.id.menuButton));
        assertTrue(more.findViewById(R.id.my_function_grid).isShown());
        SubFunctionItem added = null;
        // Groups are visited in order until one function not yet on the home screen is found; the
        // added == null checks in both loops stop them after the first tap.
        for (int g = 0; g < groups.getAdapter().getItemCount() && added == null; g++) {
            groups.scrollToPosition(g); // the user scrolls down the groups
            // Idling lets the RecyclerView bind the group it scrolled to before that group's view
            // holder is read.
            shadowOf(Looper.getMainLooper()).idle();
            GridView functions = groups.findViewHolderForAdapterPosition(g).itemView.findViewById(R.id.gv);
            for (int i = 0; functions != null && i < functions.getChildCount() && added == null; i++) {
                // A child index becomes an adapter position by adding the grid's first visible
                // position.
                SubFunctionItem item = (SubFunctionItem) functions.getAdapter().getItem(functions.getFirstVisiblePosition() + i);
                if (!item.hasSelected) {
                    Finger.tap(functions.getChildAt(i).findViewById(R.id.ll_root));
                    added = item;
                }
            }
        }
        assertTrue("a function not yet on the home screen", added != null);
        // The second tap ends editing; the test waits until the page has started an activity
        // before opening a new home screen.
        Finger.tap(more.findViewById(R.id.menuButton));
        DispatchJobsTest.until(() -> shadowOf(more).peekNextStartedActivity() != null);
        // workbench replaces screen with a newly built home screen whose grid is then searched for
        // the added function.
        GridView grid = workbench();
        String name = added.name;
        DispatchJobsTest.until(() -> tile(grid, name) != null); // the function added, on the workbench
        Finger.tap(tile(grid, "更多").findViewById(R.id.ll_root)); // and still its 更多 tile, which opens 更多应用
        DispatchJobsTest.follow(screen.get(), MoreFunctionAct.class);
    }

    @Test
    public void theHomeFunctionsTakeTwentySevenAtMost() throws Exception {
        MoreFunctionAct more = Robolectric.buildActivity(MoreFunctionAct.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreFunctionAct.class)).setup().get();
        RecyclerView groups = more.findViewById(R.id.function_recycler);
        GridView home = more.findViewById(R.id.my_function_grid);
        DispatchJobsTest.until(() -> groups.getChildCount() > 0 && home.getAdapter() != null && SignedInStore.tasksSettled());
        Finger.tap(more.findViewById(R.id.menuButton)); // 编辑
        // Both loops stop as soon as the latest toast reads the 27 limit, so no tap follows it.
        for (int g = 0; g < groups.getAdapter().getItemCount() && !"最多添加27个应用".equals(ShadowToast.getTextOfLatestToast()); g++) {
            groups.scrollToPosition(g); // the user scrolls down the groups, adding each function not yet on the home screen
            shadowOf(Looper.getMainLooper()).idle();
            GridView functions = groups.findViewHolderForAdapterPosition(g).itemView.findViewById(R.id.gv);
            for (int i = 0; functions != null && i < functions.getChildCount() && !"最多添加27个应用".equals(ShadowToast.getTextOfLatestToast()); i++) {
                // Only unselected functions are tapped, and each tap adds one to the home
                // functions.
                if (!((SubFunctionItem) functions.getAdapter().getItem(functions.getFirstVisiblePosition() + i)).hasSelected) {
                    Finger.tap(functions.getChildAt(i).findViewById(R.id.ll_root));
                }
            }
        }
        assertEquals("最多添加27个应用", ShadowToast.getTextOfLatestToast());
        assertEquals(27, home.getAdapter().getCount()); // 27 functions, and no empty slot after them
    }

    /** The workbench tile that reads the name, if it shows one. */
    private static View tile(GridView grid, String name) {
        // Searches only laid-out children, so a tile outside the grid's current views is not found
        // and null is returned.
        for (int i = 0; i < grid.getChildCount(); i++) {
            // contentEquals compares against the CharSequence directly without turning it into a
            // String.
            if (name.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theMorePagesFirstGroupTabScrollsTheFunctionListBackToItsGroup() throws Exception {
        GridView grid = workbench();
        Finger.tap(tile(grid, "更多").findViewById(R.id.ll_root));
        MoreFunctionAct more = DispatchJobsTest.follow(screen.get(), MoreFunctionAct.class);
        RecyclerView groups = more.findViewById(R.id.function_recycler);
        TabLayout tabs = more.findViewById(R.id.categoryTabLayout);
        LinearLayoutManager rows = (LinearLayoutManager) groups.getLayoutManager();
        // Five group tabs and a laid-out first group are awaited before scrolling.
        DispatchJobsTest.until(() -> tabs.getTabCount() == 5 && groups.getChildCount() > 0);
        // Scrolling by the first child's height pushes the first group off the top, so the first
        // visible position becomes greater than 0.
        groups.scrollBy(0, groups.getChildAt(0).getHeight()); // the user drags the list down past the first group
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows.findFirstVisibleItemPosition() > 0);
        // The TabLayout's first child is its tab strip, whose first child is the view of the first
        // tab.
        View firstTab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        assertTrue(firstTab.isShown() && firstTab.getHeight() > 0);
        Finger.tap(firstTab);
        DispatchJobsTest.until(() -> {
            // Each pass advances 100 ms so the smooth scroll runs; the wait ends when group 0 is
            // first and flush with the top.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the smooth scroll's frames
            return rows.findFirstVisibleItemPosition() == 0 && groups.getChildAt(0).getTop() == 0;
        });
    }
}
