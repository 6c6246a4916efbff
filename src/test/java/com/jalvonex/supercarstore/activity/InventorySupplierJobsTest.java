/*
 * Robolectric tests that drive the supplier screens against a freshly signed-in store and check
 * what the backend then holds. Each test starts a SignedInStore before it runs and stops it
 * afterwards. Screens are opened through ActivityNavigator from a bare caller activity. The intent
 * that call queues is then read back and used to build the real screen. suppliers() reads saved
 * rows back through /supplier/listPage, so each assertion checks what the server stored and not
 * just what the form shows. Some suppliers are posted straight to the backend and skip the form,
 * so list, detail and edit screens can be tested on their own.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.call;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.ListSuppliersRequest;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Area I: suppliers are added from the supplier form. */
@RunWith(RobolectricTestRunner.class)
public class InventorySupplierJobsTest {
    /**
     * Holds the signed-in session and its backend for one test; stop() shuts it down after the
     * test.
     */
    private SignedInStore store;
    /**
     * A plain activity that navigation starts from. Each open queues one intent on it, and each
     * open here is read back right away, so the next read gets the intent for the screen just
     * opened.
     */
    private Activity caller;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        store.stop();
    }

    /**
     * Fetches the suppliers the backend lists as active, up to 20. This is what the tests treat as
     * saved.
     */
    private List<SupplierDetail> suppliers() {
        ListSuppliersRequest body = new ListSuppliersRequest();
        body.max = 20;
        body.isActive = true;
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so the nested
        // ResponseResult<CommonRowsResult<SupplierDetail>> can be parsed. Only its rows are
        // returned.
        return call("/supplier/listPage", body, new TypeToken<ResponseResult<CommonRowsResult<SupplierDetail>>>() {
        }).rows;
    }

    /**
     * Opens an empty form for a new supplier (null supplier) and types the name and phone. Nothing
     * is saved until the title text is tapped.
     */
    private AddInventorySupplierAct openForm(String name, String phone) {
        ActivityNavigator.openAddInventorySupplier(caller, null);
        // The form is built from the queued intent, so it gets whatever extras the navigator put
        // in.
        AddInventorySupplierAct form = Robolectric.buildActivity(AddInventorySupplierAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.edit_text_supplier_name)).setText(name);
        ((EditText) form.findViewById(R.id.edit_text_contact_phone)).setText(phone);
        return form;
    }

    @Test
    public void aNewSupplierIsSavedWithItsContactPhone() throws Exception {
        AddInventorySupplierAct form = openForm("华通汽配", "0571-8888123");
        // The title text acts as this form's save control. A successful save finishes the form.
        Finger.tap(form.findViewById(R.id.tv_title_text));
        // waitFor may return without the form finishing, so the next line asserts it.
        waitFor(form::isFinishing);

        assertTrue(form.isFinishing());
        List<SupplierDetail> saved = suppliers();
        // Exactly one row shows the save created one supplier and no duplicate.
        assertEquals(1, saved.size());
        assertEquals("华通汽配", saved.get(0).supplierName);
        assertEquals("0571-8888123", saved.get(0).contactPhone);
    }

    @Test
    public void aPhoneShorterThanSevenCharactersIsRefused() throws Exception {
        // "123456" is six characters, one short of the minimum the toast names.
        AddInventorySupplierAct form = openForm("华通汽配", "123456");
        Finger.tap(form.findViewById(R.id.tv_title_text));
        // No wait is used, so the refusal comes on the tap itself, before any request goes out.
        assertEquals("电话号码不能少于7位", ShadowToast.getTextOfLatestToast());
        assertTrue(suppliers().isEmpty());
    }

    @Test
    public void anEditedSupplierKeepsItsIdAndTakesTheNewName() throws Exception {
        AddInventorySupplierAct form = openForm("华通汽配", "0571-8888123");
        Finger.tap(form.findViewById(R.id.tv_title_text));
        until(form::isFinishing);
        SupplierDetail added = suppliers().get(0);

        // Passing the saved supplier opens the same form in edit mode, prefilled, as the next
        // assertion checks.
        ActivityNavigator.openAddInventorySupplier(caller, added);
        AddInventorySupplierAct edit = Robolectric.buildActivity(AddInventorySupplierAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        EditText name = edit.findViewById(R.id.edit_text_supplier_name);
        assertEquals("华通汽配", name.getText().toString());
        name.setText("华通汽配城西店");
        Finger.tap(edit.findViewById(R.id.tv_title_text));
        until(edit::isFinishing);

        List<SupplierDetail> saved = suppliers();
        assertEquals(1, saved.size());
        // Same id and still one row means the edit updated the supplier in place.
        assertEquals(added.supplierId, saved.get(0).supplierId);
        assertEquals("华通汽配城西店", saved.get(0).supplierName);
        // Built from a fresh read so the detail gets the edited name.
        ActivityNavigator.openInventorySupplierDetail(caller, saved.get(0)); // as the supplier list opens it
        Activity detail = Robolectric.buildActivity(InventorySupplierDetailAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        android.widget.TextView shown = detail.findViewById(R.id.supplierNameTextView);
        // The detail fills its name after it loads, so the test polls for the text before checking
        // it is on screen.
        until(() -> "华通汽配城西店".contentEquals(shown.getText()));
        assertTrue("the detail shows the supplier", shown.isShown());
    }

    @Test
    public void aSupplierLongPressedAndDeletedLeavesTheList() throws Exception {
        // Two suppliers are posted straight to the backend, so only the list screen's delete path
        // is exercised.
        DispatchJobsTest.post("/supplier/add", JSONObject.parseObject("{\"supplierName\":\"华通汽配\",\"contactPhone\":\"0571-8888123\"}"));
        DispatchJobsTest.post("/supplier/add", JSONObject.parseObject("{\"supplierName\":\"顺达轮胎\",\"contactPhone\":\"0571-8888456\"}"));
        ActivityNavigator.openInventorySupplierManager(caller, true);
        Activity list = Robolectric.buildActivity(InventorySupplierManagerAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(android.R.id.list);
        // Row order is not fixed here, so the name of the pressed row is read rather than assumed.
        View row = MemberCardJobsTest.laidOut(rows, 0);
        String pressed = ((TextView) row.findViewById(R.id.tv_supplier_name)).getText().toString();
        // A long press on the row's root opens a dialog of actions.
        Finger.longPress(row.findViewById(R.id.ll_root));
        // 删除 is chosen in the action list. The next two taps confirm on the dialogs that follow,
        // each one the newest dialog at that moment.
        assertTrue(MemberCardJobsTest.clickText(ShadowDialog.getLatestDialog().findViewById(R.id.lv_content), "删除"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // Waits for background tasks to finish and the list to be visible again after the reload.
        until(() -> SignedInStore.tasksSettled() && rows.isShown());

        // ListView counts include header and footer views, so they are subtracted to count
        // suppliers only.
        assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // The remaining row must be the other supplier. If 华通汽配 was pressed, 顺达轮胎 is expected, and
        // the reverse.
        assertEquals(pressed.equals("华通汽配") ? "顺达轮胎" : "华通汽配",
                ((TextView) MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.tv_supplier_name)).getText().toString());
    }

    @Test
    public void aSupplierSavedWithAContactAndABankAccountShowsThemOnItsDetail() throws Exception {
        AddInventorySupplierAct form = openForm("华通汽配", "0571-8888123");
        // Adds one empty contact row to the form's contact list. laidOut then gives the row with
        // its edit fields.
        Finger.tap(form.findViewById(R.id.layout_add_contact));
        View contact = MemberCardJobsTest.laidOut(form.findViewById(R.id.list_view_contact), 0);
        ((EditText) contact.findViewById(R.id.edit_text_name)).setText("李四");
        ((EditText) contact.findViewById(R.id.et_phone)).setText("13900001111");
        // Adds one bank account row the same way.
        Finger.tap(form.findViewById(R.id.layout_add_accounts));
        View account = MemberCardJobsTest.laidOut(form.findViewById(R.id.list_view_account), 0);
        ((EditText) account.findViewById(R.id.edit_text_name)).setText("华通汽配");
        ((EditText) account.findViewById(R.id.edit_text_bank)).setText("工商银行");
        ((EditText) account.findViewById(R.id.edit_text_account_number)).setText("6222000011112222");
        Finger.tap(form.findViewById(R.id.tv_title_text));
        waitFor(form::isFinishing);
        assertTrue(form.isFinishing());

        ActivityNavigator.openInventorySupplierDetail(caller, suppliers().get(0)); // as the supplier list opens it
        Activity detail = Robolectric.buildActivity(InventorySupplierDetailAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // The detail puts one child view per contact and per account into these containers.
        android.view.ViewGroup contacts = detail.findViewById(R.id.supplier_contact), accounts = detail.findViewById(R.id.supplier_account_account);
        // Both containers fill after the detail loads, so the test waits until each has a child.
        until(() -> contacts.getChildCount() > 0 && accounts.getChildCount() > 0);
        assertEquals("李四 13900001111", ((TextView) contacts.getChildAt(0).findViewById(R.id.supplierContactTextView)).getText() + " "
                + ((TextView) contacts.getChildAt(0).findViewById(R.id.contactPhone2)).getText());
        assertEquals("工商银行 6222000011112222", ((TextView) accounts.getChildAt(0).findViewById(R.id.supplier_bank)).getText() + " "
                + ((TextView) accounts.getChildAt(0).findViewById(R.id.supplier_account_number)).getText());
    }

    @Test
    public void theInactiveSuppliersOpenedFromTheMenuListOnlyTheSuppliersSwitchedOff() throws Exception {
        // One active and one inactive supplier, so the filtered screen can be told apart from the
        // full list.
        DispatchJobsTest.post("/supplier/add", JSONObject.parseObject("{\"supplierName\":\"华通汽配\",\"contactPhone\":\"0571-8888123\",\"isActive\":true}"));
        DispatchJobsTest.post("/supplier/add", JSONObject.parseObject("{\"supplierName\":\"顺达轮胎\",\"contactPhone\":\"0571-8888456\",\"isActive\":false}"));
        ActivityNavigator.openInventorySupplierManager(caller, true);
        Activity list = Robolectric.buildActivity(InventorySupplierManagerAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // Waits for the list's first load before the title menu is used.
        until(SignedInStore::tasksSettled);
        // The first child of the title's first slot opens the popup menu.
        Finger.tap(((android.view.ViewGroup) list.findViewById(R.id.fl_slot_first)).getChildAt(0));
        // Picks the 未启用供应商 entry in the latest popup window.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "未启用供应商"));
        Activity off = DispatchJobsTest.follow(list, ListNoActiveSuppliersAct.class);
        until(SignedInStore::tasksSettled);
        // PullToRefreshListView wraps a ListView, so rows are read from getRefreshableView().
        ListView rows = ((PullToRefreshListView) off.findViewById(R.id.listView)).getRefreshableView();
        assertEquals("顺达轮胎", ((TextView) MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.supplierNameText)).getText().toString());
        // One supplier only: the active one posted with it is left out.
        assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void aContactsJobTypedOnTheSupplierEditShowsOnTheSuppliersDetail() throws Exception {
        // The supplier is posted with one contact that has a name and phone but no job.
        DispatchJobsTest.post("/supplier/add", JSONObject.parseObject("{\"supplierName\":\"华通汽配\",\"contactPhone\":\"0571-8888123\",\"isActive\":true,"
                + "\"contacts\":[{\"contactName\":\"李四\",\"phone\":\"13900001111\"}]}"));
        ActivityNavigator.openInventorySupplierDetail(caller, suppliers().get(0)); // as the supplier list opens it
        Activity detail = Robolectric.buildActivity(InventorySupplierDetailAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        android.view.ViewGroup contacts = detail.findViewById(R.id.supplier_contact);
        until(() -> SignedInStore.tasksSettled() && contacts.getChildCount() > 0);
        // The button in the detail title's second slot opens the edit form.
        Finger.tap(detail.findViewById(R.id.fl_slot_second).findViewById(R.id.useCouponButton)); // 编辑
        AddInventorySupplierAct edit = DispatchJobsTest.follow(detail, AddInventorySupplierAct.class);
        View contact = MemberCardJobsTest.laidOut(edit.findViewById(R.id.list_view_contact), 0);
        // The edit form comes prefilled with the existing contact.
        assertEquals("李四", ((EditText) contact.findViewById(R.id.edit_text_name)).getText().toString());
        ((EditText) contact.findViewById(R.id.edit_text_job)).setText("采购经理");
        Finger.tap(edit.findViewById(R.id.tv_title_text));
        until(edit::isFinishing);

        // Reopened from a fresh read so the detail reflects the saved job and not the copy read
        // before the edit.
        ActivityNavigator.openInventorySupplierDetail(caller, suppliers().get(0));
        Activity edited = Robolectric.buildActivity(InventorySupplierDetailAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        android.view.ViewGroup shown = edited.findViewById(R.id.supplier_contact);
        until(() -> SignedInStore.tasksSettled() && shown.getChildCount() > 0);
        TextView job = shown.getChildAt(0).findViewById(R.id.supplier_job);
        // The job view must be visible, not just filled in.
        assertTrue(job.isShown());
        assertEquals("采购经理 李四", job.getText() + " " + ((TextView) shown.getChildAt(0).findViewById(R.id.supplierContactTextView)).getText());
    }
}
