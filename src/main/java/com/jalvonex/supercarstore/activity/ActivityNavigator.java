package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.bottom2top.BookingSearchAct;
import com.jalvonex.supercarstore.activity.bottom2top.EditCarCheckItemDetailAct;
import com.jalvonex.supercarstore.activity.bottom2top.EditInventoryLocationAct;
import com.jalvonex.supercarstore.activity.bottom2top.EditInventoryRoomAct;
import com.jalvonex.supercarstore.activity.bottom2top.EditMemberPackageAct;
import com.jalvonex.supercarstore.activity.bottom2top.EditRevenueSubtypeAct;
import com.jalvonex.supercarstore.activity.bottom2top.EditWorkplaceAct;
import com.jalvonex.supercarstore.activity.bottom2top.MemberCardSortEditAct;
import com.jalvonex.supercarstore.activity.bottom2top.ReceptionListSearchAct2;
import com.jalvonex.supercarstore.activity.bottom2top.RemindingSearchAct;
import com.jalvonex.supercarstore.activity.rightslide.AddInsuranceCompanyAct;
import com.jalvonex.supercarstore.activity.rightslide.CommonFilterCloudGoodsAct;
import com.jalvonex.supercarstore.activity.rightslide.CommonFilterInAndOutBillAct;
import com.jalvonex.supercarstore.activity.rightslide.CommonFilterSelectGoodsAct;
import com.jalvonex.supercarstore.activity.rightslide.CommonSelectPayTypeAct;
import com.jalvonex.supercarstore.activity.rightslide.CommonSelectStateListAct;
import com.jalvonex.supercarstore.activity.rightslide.CompanyGroupListParentGroupAct;
import com.jalvonex.supercarstore.activity.rightslide.CompanyGroupSelectListCompanyAct;
import com.jalvonex.supercarstore.activity.rightslide.FilterGoodsTagAct;
import com.jalvonex.supercarstore.activity.rightslide.FilterSelectListStockTakingBillAct;
import com.jalvonex.supercarstore.activity.rightslide.FilterSelectOtherInventoryOutListAct;
import com.jalvonex.supercarstore.activity.rightslide.FilterSelectPickedMaterialListAct;
import com.jalvonex.supercarstore.activity.rightslide.FilterSelectPurchaseListAct;
import com.jalvonex.supercarstore.activity.rightslide.FilterSelectPurchaseOutListAct;
import com.jalvonex.supercarstore.activity.rightslide.FilterSelectReceptionRecordListAct;
import com.jalvonex.supercarstore.activity.rightslide.FiltrateCameraDiscernConditionAct;
import com.jalvonex.supercarstore.activity.rightslide.FiltrateCarConditionAct;
import com.jalvonex.supercarstore.activity.rightslide.MultiSelectPayTypeListAct;
import com.jalvonex.supercarstore.activity.rightslide.ReceptionFliterSelectGoodsAct;
import com.jalvonex.supercarstore.activity.rightslide.ReceptionFliterSelectServiceAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectAnnualSurveyCarTypeListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectBookingTimeAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectCarNumberAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectCarTypeAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectChainEmployeeListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectClientConditionAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectCloudGoodsCategoryAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectCloudGoodsTypeAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectCloudGoodsTypeListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectCloudServiceCategoryAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectCompanyConsumptionListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectCompanyGroupAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectDepartmentListRightAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectFuelTypeListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectGoodsCategoryAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectInventoryInLocationAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectInventoryInLocationAct2;
import com.jalvonex.supercarstore.activity.rightslide.SelectInventoryOutLocationAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectJobListRightAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectListPickingRecordAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectManufactoryTypeAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectParentDepartmentListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectParentJobListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectPayTypeListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectRevenueItemRightPopupWindow;
import com.jalvonex.supercarstore.activity.rightslide.SelectReverseSettlementDateAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectRoleListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectSaleSupplierListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectServiceCategoryAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectServiceTypeAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectShareCompanyListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectSourceTypeAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectStoreRoomLocationAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectSupplierAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectTechnicianListRightAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectUserListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectVehicleTypeListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectVersionSettingAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectWorkplaceAct;
import com.jalvonex.supercarstore.activity.rightslide.ShowFilterTypeListAct;
import com.jalvonex.supercarstore.activity.rightslide.ShowValidCompanyInfoListAct;
import com.jalvonex.supercarstore.etop.plate.EtopPlateCaptureParentAct;
import com.jalvonex.supercarstore.etop.vin.EtopVinCaptureParentAct;
import com.jalvonex.supercarstore.fragment.AddCarInfoFragment;
import com.jalvonex.supercarstore.model.AddMemberDetail;
import com.jalvonex.supercarstore.model.BaseState;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillDifferenceResult;
import com.jalvonex.supercarstore.model.BillLogDetail;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.BillResult;
import com.jalvonex.supercarstore.model.BookingDetail;
import com.jalvonex.supercarstore.model.BookingRequest;
import com.jalvonex.supercarstore.model.BookingSelectServices;
import com.jalvonex.supercarstore.model.BookingSetting;
import com.jalvonex.supercarstore.model.BookingTimeRequest;
import com.jalvonex.supercarstore.model.CarCheckItem;
import com.jalvonex.supercarstore.model.CarCheckItemList;
import com.jalvonex.supercarstore.model.CarCheckRecordResult;
import com.jalvonex.supercarstore.model.CarDetectionAndBaoYangResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CarModelDetailListResult;
import com.jalvonex.supercarstore.model.CarWashSaveOrUpdateRequest;
import com.jalvonex.supercarstore.model.ChainControlDetailResult;
import com.jalvonex.supercarstore.model.ChainEmployee;
import com.jalvonex.supercarstore.model.CheckBonus;
import com.jalvonex.supercarstore.model.CheckResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.ClientCouponDetail;
import com.jalvonex.supercarstore.model.CloudGoodsInfo;
import com.jalvonex.supercarstore.model.CloudStorageBean;
import com.jalvonex.supercarstore.model.CloudTagBean;
import com.jalvonex.supercarstore.model.CommonEditTextDetail;
import com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo;
import com.jalvonex.supercarstore.model.CommonFilterInAndOutBillInfo;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.CompanyCamerasBean;
import com.jalvonex.supercarstore.model.CompanyListDetailInfo;
import com.jalvonex.supercarstore.model.CompanySupplierDebtDetail;
import com.jalvonex.supercarstore.model.CompanyVersionInfo;
import com.jalvonex.supercarstore.model.Coupon;
import com.jalvonex.supercarstore.model.CouponAndPayTypeResult;
import com.jalvonex.supercarstore.model.Customer;
import com.jalvonex.supercarstore.model.DeliveryAddressDetail;
import com.jalvonex.supercarstore.model.Department;
import com.jalvonex.supercarstore.model.DepositDetail;
import com.jalvonex.supercarstore.model.DetectionCategoryItemList;
import com.jalvonex.supercarstore.model.DispatchDetailResult;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.ExistMemberCardList;
import com.jalvonex.supercarstore.model.FilterSelectListStockTakingBillInfo;
import com.jalvonex.supercarstore.model.FilterSelectOtherInventoryOutListInfo;
import com.jalvonex.supercarstore.model.FilterSelectPickedMaterialListInfo;
import com.jalvonex.supercarstore.model.FilterSelectPurchaseListInfo;
import com.jalvonex.supercarstore.model.FilterSelectPurchaseOutListInfo;
import com.jalvonex.supercarstore.model.FilterSelectReceptionRecordListInfo;
import com.jalvonex.supercarstore.model.FindRevenueDetail;
import com.jalvonex.supercarstore.model.FindRevenueSubTypeDetail;
import com.jalvonex.supercarstore.model.FirstCategoryDetail;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsDiscountCategory;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.GoodsOrServiceStatisticsBySecondCategory;
import com.jalvonex.supercarstore.model.GoodsSubCategory;
import com.jalvonex.supercarstore.model.InAndOutBillDetail;
import com.jalvonex.supercarstore.model.InsuranceLoginInfo;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillRequest;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillResult;
import com.jalvonex.supercarstore.model.InventoryListInAndOutBillsState;
import com.jalvonex.supercarstore.model.InventoryPurchaseAndPickingRequest;
import com.jalvonex.supercarstore.model.JobParent;
import com.jalvonex.supercarstore.model.Location;
import com.jalvonex.supercarstore.model.MaintenanceDetail;
import com.jalvonex.supercarstore.model.MaterialBill;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.MaterialPickingRecordResult;
import com.jalvonex.supercarstore.model.MemberCard;
import com.jalvonex.supercarstore.model.MemberCardSortDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.MemberStatisticInfoItem;
import com.jalvonex.supercarstore.model.NextLevelCategoryDetail;
import com.jalvonex.supercarstore.model.PackageItemDetail;
import com.jalvonex.supercarstore.model.Params;
import com.jalvonex.supercarstore.model.ParentDepartment;
import com.jalvonex.supercarstore.model.PartnerAccountRecordDetail;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.PayTypeRequest;
import com.jalvonex.supercarstore.model.PayTypeStateRequest;
import com.jalvonex.supercarstore.model.PersonalPayment;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.Position;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.model.Reminding;
import com.jalvonex.supercarstore.model.RemindingSetting;
import com.jalvonex.supercarstore.model.RenewOrRechargeMemberDetail;
import com.jalvonex.supercarstore.model.Role;
import com.jalvonex.supercarstore.model.RoleDetail;
import com.jalvonex.supercarstore.model.SelectCompanyGroupNodeResult;
import com.jalvonex.supercarstore.model.SelectCompanyLabelTypeResult;
import com.jalvonex.supercarstore.model.SelectCompanyListResult;
import com.jalvonex.supercarstore.model.SelectConditionResult;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.SelectGoodsServiceResult;
import com.jalvonex.supercarstore.model.SelectJobOrDepartmentListResult;
import com.jalvonex.supercarstore.model.SelectPayTypeResult;
import com.jalvonex.supercarstore.model.SelectRoleListResult;
import com.jalvonex.supercarstore.model.SelectShareCompanyResult;
import com.jalvonex.supercarstore.model.SelectTechnicianResult;
import com.jalvonex.supercarstore.model.SelectWaitInventoryInBillDetailResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceDiscountCategory;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
import com.jalvonex.supercarstore.model.ShouQianBaInfoMember;
import com.jalvonex.supercarstore.model.ShouQianBaPayInfo;
import com.jalvonex.supercarstore.model.SourceTypeInfo;
import com.jalvonex.supercarstore.model.SpecialGoodsDiscount;
import com.jalvonex.supercarstore.model.SpecialServiceDiscount;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.StockTakingBillDetail;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.SubDepartment;
import com.jalvonex.supercarstore.model.SubFunctionItem;
import com.jalvonex.supercarstore.model.SubJob;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.TotalModelDetail;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.ValueAddBigImageBean;
import com.jalvonex.supercarstore.model.VersionSetting;
import com.jalvonex.supercarstore.model.WXPushPreviewsPagerParam;
import com.jalvonex.supercarstore.model.WaitInventoryInBillDetail;
import com.jalvonex.supercarstore.model.WaitPickingBillDetail;
import com.jalvonex.supercarstore.model.WebDetail;
import com.jalvonex.supercarstore.model.WorkBenchOperationIndexRequest;
import com.jalvonex.supercarstore.model.WorkDays;
import com.jalvonex.supercarstore.model.WorkplaceDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.dialog.DialogUtils;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import navigation.ActivityStarter;

import permission.UserInfoCache;

import org.android.tools.Toast.ToastUtils;

import app.task2.BookingDetailTask;
import app.task2.InsuranceLoginInfoTask;
import app.task2.SuperCarInsuranceLoginInfoTask;

import tree.TreeNode;

import util.AccountUtil;
import app.util3.DialogHelper;

/**
 * Every member is static and the class keeps no instance state. Screens call these methods instead
 * of building intents themselves, so the extra keys written here must match what each target
 * screen reads.
 */
public class ActivityNavigator {
    /**
     * Holds only the most recently created confirm dialog while it is open. Each button listener
     * dismisses its own dialog and clears this field if it still refers to that dialog.
     */
    private static MessageDialog dialog;
    // Activities registered through addActivity, finished together on logout
    private static ArrayList<BaseFragAct> activityStack = new ArrayList<>();

    /**
     * Sends the filter info, the edit-list flag, the row position and the search key to
     * AddCloudGoodsListAct and waits for no result. openAddCloudGoodsListByCategory starts the
     * same screen with category extras instead, so that screen may receive either set of extras
     * without the other.
     */
    public static void openAddCloudGoodsList(Activity activity, CommonFilterCloudGoodsInfo info, boolean isFromEditMaterialList, int position, String key) {
        Intent intent = new Intent(activity, AddCloudGoodsListAct.class);
        intent.putExtra("CommonFilterCloudGoodsInfo", info);
        intent.putExtra("isFromEditMaterialList", isFromEditMaterialList);
        intent.putExtra("position", position);
        intent.putExtra("key", key);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Plain start with the check item under "CarCheckItem", the same key that
     * openEditCarCheckItemDetail uses when it opens the editor for a result.
     */
    public static void openCarCheckItemDetail(Activity activity, CarCheckItem checkItem) {
        Intent intent = new Intent(activity, CarCheckItemDetailAct.class);
        intent.putExtra("CarCheckItem", checkItem);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the introduction text as a single string extra. A null argument is stored as a null
     * extra rather than being omitted.
     */
    public static void openCompanyIntroduction(Activity activity, String introduction) {
        Intent intent = new Intent(activity, CompanyInfoIntroductionAct.class);
        intent.putExtra("introduction", introduction);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the reception-record filter under its class name and asks ActivityStarter for a result
     * under 88. Code 88 is shared with several launchers here, among them openServiceEdit,
     * toSelectClient and openEditRole.
     */
    public static void openFilterReceptionRecordList(Activity activity, FilterSelectReceptionRecordListInfo info) {
        Intent intent = new Intent(activity, FilterSelectReceptionRecordListAct.class);
        intent.putExtra("FilterSelectReceptionRecordListInfo", info);
        ActivityStarter.getInstance().startForResult(activity, intent, 88);
    }

    /**
     * Starts the picked-material screen with no extras and waits for no result.
     */
    public static void openInventoryPickedMaterial(Activity activity) {
        Intent intent = new Intent(activity, InventoryPickedMaterialAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the member under "MemberDetail" and waits for a result under 44, a code that no other
     * launcher in this class uses.
     */
    public static void openChangeMemberCardSort(Activity activity, MemberDetail memberDetail) {
        Intent intent = new Intent(activity, ChangeMemberCardSortAct.class);
        intent.putExtra("MemberDetail", memberDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 44);
    }

    /**
     * Starts the promoters channel list with no extras and waits for no result.
     */
    public static void openPromotersChannelList(Activity activity) {
        Intent intent = new Intent(activity, PromotersChannelListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * The current annual-survey car type, a State, goes in under "annualSurveyCarType". The choice
     * returns under 2222, which openChainControlSetSaleTarget, openInventoryAddPurchaseBill and
     * openCommonFilterInAndOutBill also use.
     */
    public static void openAnnualSurveyCarTypeList(Activity activity, State state) {
        Intent intent = new Intent(activity, SelectAnnualSurveyCarTypeListAct.class);
        intent.putExtra("annualSurveyCarType", state);
        ActivityStarter.getInstance().startForResult(activity, intent, 2222);
    }

    /**
     * Sends only the service id and waits under 1000. openGoodsDetail, openModifyInfo,
     * openCommonEditText and openSelectVehicleTypeList return under the same code.
     */
    public static void openServiceDetail(Activity activity, String serviceId) {
        Intent intent = new Intent(activity, ServiceDetailAct.class);
        intent.putExtra("serviceId", serviceId);
        ActivityStarter.getInstance().startForResult(activity, intent, 1000);
    }

    /**
     * Opens the same screen as openAddCloudGoodsList, but with the lower-case "goodsCategory" and
     * "subCategory" keys and no filter info, position or search key.
     */
    public static void openAddCloudGoodsListByCategory(Activity activity, GoodsCategory goodsCategory, GoodsSubCategory goodsSubCategory) {
        Intent intent = new Intent(activity, AddCloudGoodsListAct.class);
        intent.putExtra("goodsCategory", goodsCategory);
        intent.putExtra("subCategory", goodsSubCategory);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the detection category's items and uses CarCheckItemListEditAct's own requestCode
     * constant, so the launcher and the screen share one value instead of a literal.
     */
    public static void openCarCheckItemListEdit(Activity activity, DetectionCategoryItemList itemList) {
        new CarCheckItemList();
        Intent intent = new Intent(activity, CarCheckItemListEditAct.class);
        intent.putExtra("DetectionCategoryItemList", itemList);
        ActivityStarter.getInstance().startForResult(activity, intent, CarCheckItemListEditAct.requestCode);
    }

    /**
     * The company info and its list position travel together. The result returns under 22, which
     * openSelectCompanyList uses as well.
     */
    public static void openCompanyListSimpleInfo(Activity activity, CompanyListDetailInfo info, int position) {
        Intent intent = new Intent(activity, CompanyListSimpleInfoAct.class);
        intent.putExtra("CompanyListDetailInfo", info);
        intent.putExtra("position", position);
        ActivityStarter.getInstance().startForResult(activity, intent, 22);
    }

    /**
     * Sends the current company, car type and VIN under "select…" keys and waits under 131, a code
     * used only here.
     */
    public static void openFiltrateCarCondition(Activity activity, Company company, String carType, String vin) {
        Intent intent = new Intent(activity, FiltrateCarConditionAct.class);
        intent.putExtra("selectCompany", company);
        intent.putExtra("selectCarType", carType);
        intent.putExtra("selectVin", vin);
        ActivityStarter.getInstance().startForResult(activity, intent, 131);
    }

    /**
     * Sends a time window as two strings, a statistic type and a pay-type detail.
     * openPurchaseShippingAndCustomerReturn, openListMemberIncome, openListMoneyAdjustmentExpense
     * and openBusinessIncome send the same four extras under the same keys.
     */
    public static void openInventoryPurchase(Activity activity, String startTime, String endTime, String statisticType, PayTypeDetail payTypeDetail) {
        Intent intent = new Intent(activity, InventoryPurchaseAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("statisticType", statisticType);
        intent.putExtra("PayTypeDetail", payTypeDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the member under "MemberDetail" and waits under 1011, a code used only by this
     * launcher.
     */
    public static void openMemberDefer(Activity activity, MemberDetail memberDetail) {
        Intent intent = new Intent(activity, MemberDeferAct.class);
        intent.putExtra("MemberDetail", memberDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 1011);
    }

    /**
     * No extras. The result returns under 66, the code shared by many list pickers here, such as
     * openSelectSupplier and openShareHolderList.
     */
    public static void openPromotersList(Activity activity) {
        Intent intent = new Intent(activity, PromotersListAct.class);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * Calls startActivityForResult on the activity itself, so ActivityStarter is not involved. The
     * chosen time comes back under 10.
     */
    public static void openBookingTimeSelect(Activity activity, BookingTimeRequest bookingTimeRequest) {
        Intent intent = new Intent(activity, SelectBookingTimeAct.class);
        intent.putExtra("BookingTimeRequest", bookingTimeRequest);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * This is one of three ServiceEditAct launchers, and each sends a different subset of extras.
     * This one sends type, content and cardId, and it leaves "ServiceInfo" and the category extras
     * unset.
     */
    public static void openServiceEdit(Activity activity, int type, String content, String cardId) {
        Intent intent = new Intent(activity, ServiceEditAct.class);
        intent.putExtra("type", type);
        intent.putExtra("content", content);
        intent.putExtra("cardId", cardId);
        // ServiceEditAct returns under 88 here and in openServiceEditWithDetail, but under 222 from
        // openServiceEditNormal.
        ActivityStarter.getInstance().startForResult(activity, intent, 88);
    }

    /**
     * Uses the capitalised keys "ServiceCategory" and "ServiceSubCategory", whereas
     * openServiceEditWithDetail uses lower-case ones. The result returns under 555, which
     * openAddCloudGoodsCategory also uses.
     */
    public static void openAddCloudServiceCategory(Activity activity, ServiceCategory serviceCategory, ServiceSubCategory serviceSubCategory) {
        Intent intent = new Intent(activity, AddCloudServiceCategoryAct.class);
        intent.putExtra("ServiceCategory", serviceCategory);
        intent.putExtra("ServiceSubCategory", serviceSubCategory);
        ActivityStarter.getInstance().startForResult(activity, intent, 555);
    }

    /**
     * Starts the car check item list with no extras and waits for no result.
     */
    public static void openCarCheckItemList(Activity activity) {
        Intent intent = new Intent(activity, CarCheckItemListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends only the record id. The detail screen receives no other data from this launcher.
     */
    public static void openConsumptionRecordDetail(Activity activity, String consumptionRecordId) {
        Intent intent = new Intent(activity, ConsumptionRecordDetailAct.class);
        intent.putExtra("consumptionRecordId", consumptionRecordId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Like openInventoryPurchase, but without a statistic type: only the two time strings and the
     * pay-type detail are sent.
     */
    public static void openFreeAccount(Activity activity, String startTime, String endTime, PayTypeDetail payTypeDetail) {
        Intent intent = new Intent(activity, FreeAccountAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("PayTypeDetail", payTypeDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Plain start with the purchase-bill result under its class name.
     */
    public static void openInventoryPurchaseAndPicking(Activity activity, InventoryAddPurchaseBillResult inventoryAddPurchaseBillResult) {
        Intent intent = new Intent(activity, InventoryPurchaseAndPickingAct.class);
        intent.putExtra("InventoryAddPurchaseBillResult", inventoryAddPurchaseBillResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends cardId and the isFromClientAnalysis flag and waits under 1009, the code that
     * GoodsEditAct's launchers also return under.
     */
    public static void openMemberDetail(Activity activity, String cardId, boolean isFromClientAnalysis) {
        Intent intent = new Intent(activity, MemberDetailAct.class);
        intent.putExtra("cardId", cardId);
        intent.putExtra("isFromClientAnalysis", isFromClientAnalysis);
        ActivityStarter.getInstance().startForResult(activity, intent, 1009);
    }

    /**
     * Uses the lower-case key "purchaseOutDetail", the same key as
     * openInventoryAddPurchaseOutBill.
     */
    public static void openPurchaseOutPay(Activity activity, PurchaseOutDetail purchaseOutDetail) {
        Intent intent = new Intent(activity, PurchaseOutPayAct.class);
        intent.putExtra("purchaseOutDetail", purchaseOutDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the car item and waits for the chosen number under 66.
     */
    public static void openSelectCarNumber(Activity activity, CarItem carItem) {
        Intent intent = new Intent(activity, SelectCarNumberAct.class);
        intent.putExtra("CarItem", carItem);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * This is the fullest ServiceEditAct launcher. The bill line goes under "ServiceInfo", the
     * categories go under lower-case keys, and the cloud item id and the list flag are added. The
     * result returns under 88, like openServiceEdit.
     */
    public static void openServiceEditWithDetail(Activity activity, ServiceBillDetail serviceBillDetail, ServiceCategory serviceCategory,
                                           ServiceSubCategory serviceSubCategory, String content, String cloudServiceItemId, boolean isServiceCategoryList) {
        Intent intent = new Intent(activity, ServiceEditAct.class);
        intent.putExtra("ServiceInfo", serviceBillDetail);
        intent.putExtra("serviceCategory", serviceCategory);
        intent.putExtra("subCategory", serviceSubCategory);
        intent.putExtra("content", content);
        intent.putExtra("CloudServiceItemId", cloudServiceItemId);
        intent.putExtra("isServiceCategoryList", isServiceCategoryList);
        ActivityStarter.getInstance().startForResult(activity, intent, 88);
    }

    /**
     * The key argument is stored under "content", the name that openAddCloudServiceListByPosition
     * also uses for its text.
     */
    public static void openAddCloudServiceList(Activity activity, String key) {
        Intent intent = new Intent(activity, AddCloudServiceListAct.class);
        intent.putExtra("content", key);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Opens CarCheckRecordDeatilAct for a result under that class's requestCode.
     * openCarCheckRecordDetailByResult opens the same screen without a result and under a
     * different key.
     */
    public static void openCarCheckRecordDetail(Activity activity, BillDetailResult billDetailResult) {
        Intent intent = new Intent(activity, CarCheckRecordDeatilAct.class);
        intent.putExtra("BillDetailResult", billDetailResult);
        ActivityStarter.getInstance().startForResult(activity, intent, CarCheckRecordDeatilAct.requestCode);
    }

    /**
     * Sends the coupon-and-pay-type result together with the currently chosen coupon, and waits
     * for no result.
     */
    public static void openCouponList(Activity activity, CouponAndPayTypeResult couponAndPayTypeResult, Coupon coupon) {
        Intent intent = new Intent(activity, CouponListAct.class);
        intent.putExtra("CouponAndPayTypeResult", couponAndPayTypeResult);
        intent.putExtra("coupon", coupon);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the general settings screen with no extras.
     */
    public static void openGeneral(Activity activity) {
        Intent intent = new Intent(activity, GeneralAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Plain start with the purchase-and-picking request under its class name.
     */
    public static void openInventoryPurchaseAndPickingSub(Activity activity, InventoryPurchaseAndPickingRequest inventoryPurchaseAndPickingRequest) {
        Intent intent = new Intent(activity, InventoryPurchaseAndPickingSubAct.class);
        intent.putExtra("InventoryPurchaseAndPickingRequest", inventoryPurchaseAndPickingRequest);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Read-only counterpart of openMemberEditDiscountDetail: it starts the screen without waiting
     * for a result.
     */
    public static void openMemberDiscountDetail(Activity activity, MemberDetail memberDetail) {
        Intent intent = new Intent(activity, MemberDetailDiscountDetailAct.class);
        intent.putExtra("MemberDetail", memberDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the purchase under the lower-case "purchaseDetail" key plus the inventory-index flag.
     */
    public static void openPurchasePay(Activity activity, PurchaseDetail purchaseDetail, boolean isFromInventoryIndex) {
        Intent intent = new Intent(activity, PurchasePayAct.class);
        intent.putExtra("purchaseDetail", purchaseDetail);
        intent.putExtra("isFromInventoryIndex", isFromInventoryIndex);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts SelectCarTypeAct directly on the activity with no extras and no result.
     */
    public static void openSelectCarType(Activity activity) {
        activity.startActivity(new Intent(activity, SelectCarTypeAct.class));
    }

    /**
     * Sends position and isAddNormalService, the same two extras that
     * openAddCloudServiceListByPosition sends, and waits under 222.
     */
    public static void openServiceEditNormal(Activity activity, String content, String cloudServiceItemId, int position, boolean isAddNormalService) {
        Intent intent = new Intent(activity, ServiceEditAct.class);
        intent.putExtra("content", content);
        intent.putExtra("position", position);
        intent.putExtra("CloudServiceItemId", cloudServiceItemId);
        intent.putExtra("isAddNormalService", isAddNormalService);
        ActivityStarter.getInstance().startForResult(activity, intent, 222);
    }

    /**
     * Plain start. Position, content and the normal-service flag go under the same keys that
     * openServiceEditNormal uses.
     */
    public static void openAddCloudServiceListByPosition(Activity activity, boolean isAddNormalService, int position, String content) {
        Intent intent = new Intent(activity, AddCloudServiceListAct.class);
        intent.putExtra("position", position);
        intent.putExtra("content", content);
        intent.putExtra("isAddNormalService", isAddNormalService);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Opens the check record detail from a record result under "carCheckRecordResult", with no
     * request code.
     */
    public static void openCarCheckRecordDetailByResult(Activity activity, CarCheckRecordResult carCheckRecordResult) {
        Intent intent = new Intent(activity, CarCheckRecordDeatilAct.class);
        intent.putExtra("carCheckRecordResult", carCheckRecordResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the reception check-type settings with no extras.
     */
    public static void openReceptionChecktypeSetting(Activity activity) {
        Intent intent = new Intent(activity, ReceptionChecktypeSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts directly on the activity with only the cloud goods id.
     */
    public static void openGoodsBigImage(Activity activity, String cloudGoodsId) {
        Intent intent = new Intent(activity, ShowGoodsBigImageActivity.class);
        intent.putExtra("cloudGoodsId", cloudGoodsId);
        activity.startActivity(intent);
    }

    /**
     * Sends the bill id and two origin flags. openPurchaseBillDetail and startPurchaseDetail
     * forward here unchanged.
     */
    public static void openInventoryPurchaseBillDetail(Activity activity, boolean isFromStatistics, String purchaseBillId, boolean isFromInventoryIndex) {
        Intent intent = new Intent(activity, InventoryPurchaseBillDetailAct.class);
        intent.putExtra("purchaseBillId", purchaseBillId);
        intent.putExtra("isFromStatistics", isFromStatistics);
        intent.putExtra("isFromInventoryIndex", isFromInventoryIndex);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Editing counterpart of openMemberDiscountDetail. It waits under 1089, a code used only here.
     */
    public static void openMemberEditDiscountDetail(Activity activity, MemberDetail memberDetail) {
        Intent intent = new Intent(activity, MemberDetailEditDiscountDetailAct.class);
        intent.putExtra("MemberDetail", memberDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 1089);
    }

    /**
     * Same four extras as openInventoryPurchase, sent to the shipping and customer-return screen.
     */
    public static void openPurchaseShippingAndCustomerReturn(Activity activity, String startTime, String endTime, String statisticType, PayTypeDetail payTypeDetail) {
        Intent intent = new Intent(activity, PurchaseShippingAndCustomerReturnAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("statisticType", statisticType);
        intent.putExtra("PayTypeDetail", payTypeDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Calls startActivityForResult on the activity with code 1000, bypassing ActivityStarter.
     */
    public static void openSelectChainEmployeeList(Activity activity, Company company, ChainEmployee chainEmployee) {
        Intent intent = new Intent(activity, SelectChainEmployeeListAct.class);
        intent.putExtra("Company", company);
        intent.putExtra("ChainEmployee", chainEmployee);
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * Starts the inactive-service list with no extras.
     */
    public static void openServiceNotActiveList(Activity activity) {
        Intent intent = new Intent(activity, ServiceNotActiveListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * No extras. The result returns under 26, shared with openEditCustomPayType and
     * openFilterSelectOtherInventoryOutList.
     */
    public static void openAddCustomPayType(Activity activity) {
        Intent intent = new Intent(activity, AddCustomPayTypeAct.class);
        ActivityStarter.getInstance().startForResult(activity, intent, 26);
    }

    /**
     * Uses CarCheckRecordEditAct's own requestCode constant as the request code.
     */
    public static void openCarCheckRecordEdit(Activity activity, BillDetailResult bdResult) {
        Intent intent = new Intent(activity, CarCheckRecordEditAct.class);
        intent.putExtra("BillDetailResult", bdResult);
        ActivityStarter.getInstance().startForResult(activity, intent, CarCheckRecordEditAct.requestCode);
    }

    /**
     * Starts the inactive custom pay-type list with no extras.
     */
    public static void openCustomUnActivePayTypeList(Activity activity) {
        Intent intent = new Intent(activity, CustomUnActivePayTypeListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Six extras and no result. toGoodsList forwards here with its arguments unchanged.
     */
    public static void openGoodsCategorySelectGoodsList(Activity activity, int type, boolean showEdit, boolean isFromEditMaterialBill, String cardId, String carId, SelectGoodsOrServicesResult selectGoodsOrServicesResult) {
        Intent intent = new Intent(activity, GoodsCategorySelectGoodsListAct.class);
        intent.putExtra("type", type);
        intent.putExtra("showEdit", showEdit);
        intent.putExtra("isFromEditMaterialBill", isFromEditMaterialBill);
        intent.putExtra("cardId", cardId);
        intent.putExtra("carId", carId);
        intent.putExtra("SelectGoodsOrServicesResult", selectGoodsOrServicesResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the bill id and the statistics flag. toPurchaseOutBillDetail forwards here.
     */
    public static void openInventoryPurchaseOutBillDetail(Activity activity, boolean isFromStatistics, String purchaseOutBillId) {
        Intent intent = new Intent(activity, InventoryPurchaseOutBillDetailAct.class);
        intent.putExtra("purchaseOutBillId", purchaseOutBillId);
        intent.putExtra("isFromStatistics", isFromStatistics);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Waits under 1010, which openMemberAdd also uses for MemberAddAct2.
     */
    public static void openMemberEditMemberInfo(Activity activity, MemberDetail memberDetail) {
        Intent intent = new Intent(activity, MemberEditMemberInfoAct.class);
        intent.putExtra("MemberDetail", memberDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 1010);
    }

    /**
     * Waits under 12374, a code used only here. toWechatBind forwards to this method.
     */
    public static void openQrCodeBitmap(Activity activity, Client client) {
        Intent intent = new Intent(activity, QrCodeBitmapAct.class);
        intent.putExtra("Client", client);
        ActivityStarter.getInstance().startForResult(activity, intent, 12374);
    }

    /**
     * Calls startActivityForResult on the activity with code 33, which openEditCustomer and
     * openAppPermissionSettings also use.
     */
    public static void openSelectClientCondition(Activity activity, SelectConditionResult selectConditionResult) {
        Intent intent = new Intent(activity, SelectClientConditionAct.class);
        intent.putExtra("SelectConditionResult", selectConditionResult);
        activity.startActivityForResult(intent, 33);
    }

    /**
     * Sends the service category and subcategory and waits under 1003, shared with
     * openGoodsOneCategoryList, openMemberSpecialServiceDiscountEdit and openMemberCardSortDetail.
     */
    public static void openServiceOneCategoryList(Activity activity, ServiceCategory serviceCategory, ServiceSubCategory serviceSubCategory) {
        Intent intent = new Intent(activity, ServiceOneCategoryListAct.class);
        intent.putExtra("subCategory", serviceSubCategory);
        intent.putExtra("serviceCategory", serviceCategory);
        ActivityStarter.getInstance().startForResult(activity, intent, 1003);
    }

    /**
     * quickAddItemPos and itemType travel with the ids. The request code is the constant declared
     * by AddGoodsItemSearchAct, which the service variant reuses.
     */
    public static void openAddGoodsItemSearch(Activity activity, int quickAddItemPos, String cardId, int type, String carId,
                                              String itemType) {
        Intent intent = new Intent(activity, AddGoodsItemSearchAct.class);
        intent.putExtra("quickAddItemPos", quickAddItemPos);
        intent.putExtra("cardId", cardId);
        intent.putExtra("carId", carId);
        intent.putExtra("type", type);
        intent.putExtra("itemType", itemType);
        ActivityStarter.getInstance().startForResult(activity, intent, AddGoodsItemSearchAct.ADD_ITEM_REQUEST_CODE);
    }

    /**
     * Sends only the car id and waits for no result.
     */
    public static void openCarCheckRecordList(Activity activity, String carId) {
        Intent intent = new Intent(activity, CarCheckRecordListAct.class);
        intent.putExtra("carId", carId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the customer level query with no extras.
     */
    public static void openQueryCustomerLevel(Activity activity) {
        Intent intent = new Intent(activity, QueryCustomerLevelAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the goods category list with no extras.
     */
    public static void openGoodsCategoryList(Activity activity) {
        Intent intent = new Intent(activity, GoodsCategoryListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the inventory room settings with no extras.
     */
    public static void openInventoryRoomSetting(Activity activity) {
        Intent intent = new Intent(activity, InventoryRoomSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the member under "MemberDetail" and waits for no result.
     */
    public static void openMemberInvalid(Activity activity, MemberDetail memberDetail) {
        Intent intent = new Intent(activity, MemberInvalidAct.class);
        intent.putExtra("MemberDetail", memberDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the bill under "BillDetailResult" and waits for no result.
     */
    public static void openReceiveDeposit(Activity activity, BillDetailResult billDetailResult) {
        Intent intent = new Intent(activity, ReceiveDepositAct.class);
        intent.putExtra("BillDetailResult", billDetailResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Calls startActivityForResult on the activity with code 11, shared with
     * openSelectServiceCategory and openMiuiPermissionEditor.
     */
    public static void openSelectCloudGoodsCategory(Activity activity) {
        activity.startActivityForResult(new Intent(activity, SelectCloudGoodsCategoryAct.class), 11);
    }

    /**
     * The type parameter is an Integer rather than an int, so a caller may pass null and it is
     * stored as a null extra. The result returns under 1004, like openGoodsSearch.
     */
    public static void openServiceSearch(Activity activity, Integer type, String cardId, String carId) {
        Intent intent = new Intent(activity, ServiceSearchAct.class);
        intent.putExtra("type", type);
        intent.putExtra("cardId", cardId);
        intent.putExtra("carId", carId);
        ActivityStarter.getInstance().startForResult(activity, intent, 1004);
    }

    /**
     * Starts AddImFriendAct2 with no extras.
     */
    public static void openAddImFriend(Activity activity) {
        Intent intent = new Intent(activity, AddImFriendAct2.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the car number and the car id and waits for no result.
     */
    public static void openCarConsumptionHistory(Activity activity, String carNumber, String carId) {
        Intent intent = new Intent(activity, CarConsumptionHistoryAct.class);
        intent.putExtra("carNumber", carNumber);
        intent.putExtra("carId", carId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends only the return bill id.
     */
    public static void openCustomerReturnBillDetail(Activity activity, String customerReturnBillId) {
        Intent intent = new Intent(activity, CustomerReturnBillDetailAct.class);
        intent.putExtra("customerReturnBillId", customerReturnBillId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Waits under 1000. The one-argument openGoodsDetail overload calls this with a null goods id.
     */
    public static void openGoodsDetail(Activity activity, String goodsId) {
        Intent intent = new Intent(activity, GoodsDetailAct.class);
        intent.putExtra("goodsId", goodsId);
        ActivityStarter.getInstance().startForResult(activity, intent, 1000);
    }

    /**
     * Sends the supplier id plus two flags and waits for no result.
     */
    public static void openInventorySelectGoodsList(Activity activity, String supplierId, boolean isFromInventoryReturn, boolean isShowInventory) {
        Intent intent = new Intent(activity, InventorySelectGoodsListAct.class);
        intent.putExtra("supplierId", supplierId);
        intent.putExtra("isFromInventoryReturn", isFromInventoryReturn);
        intent.putExtra("isShowInventory", isShowInventory);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends only the member card bill id.
     */
    public static void openMemberInvalidList(Activity activity, String memberCardBillId) {
        Intent intent = new Intent(activity, MemberInvalidListAct.class);
        intent.putExtra("memberCardBillId", memberCardBillId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Beyond the ids, sends the car info under "carInfo", the tag under "cloudTagBean" and a
     * maintenance item id.
     */
    public static void openReceptionAddGoods(Activity activity, String cardId, int type, String carId, String uniqueId, CarInfo carInfo, CloudTagBean tag,
                                             String maintenanceItemId) {
        Intent intent = new Intent(activity, ReceptionAddGoodsAct.class);
        intent.putExtra("cardId", cardId);
        intent.putExtra("carId", carId);
        intent.putExtra("type", type);
        intent.putExtra("uniqueId", uniqueId);
        intent.putExtra("carInfo", carInfo);
        intent.putExtra("cloudTagBean", tag);
        intent.putExtra("maintenanceItemId", maintenanceItemId);
        // 1024 is shared with openReceptionAddService, openClientListWithCarNumber and
        // openSubFunctionClass.
        ActivityStarter.getInstance().startForResult(activity, intent, 1024);
    }

    /**
     * Starts directly on the activity with the State and the all-item flag, and waits for no
     * result.
     */
    public static void openSelectCloudGoodsType(Activity activity, State state, boolean isNeedAllItem) {
        Intent intent = new Intent(activity, SelectCloudGoodsTypeAct.class);
        intent.putExtra("State", state);
        intent.putExtra("isNeedAllItem", isNeedAllItem);
        activity.startActivity(intent);
    }

    /**
     * Sends the parent service category under "serviceCategory".
     */
    public static void openServiceSubCategoryList(Activity activity, ServiceCategory serviceCategory) {
        Intent intent = new Intent(activity, ServiceSubCategoryListAct.class);
        intent.putExtra("serviceCategory", serviceCategory);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts directly on the activity with the insurance type as an int.
     */
    public static void openAddInsuranceCompany(Activity activity, int insuranceType) {
        Intent intent = new Intent(activity, AddInsuranceCompanyAct.class);
        intent.putExtra("insuranceType", insuranceType);
        activity.startActivity(intent);
    }

    /**
     * Sends the ids and the delete flag. toCarDetail forwards here unchanged.
     */
    public static void openCarDetailCheck(Activity activity, String carId, String carNumber, boolean isCanDelete) {
        Intent intent = new Intent(activity, CarDetailCheckAct.class);
        intent.putExtra("carId", carId);
        intent.putExtra("carNumber", carNumber);
        intent.putExtra("isCanDelete", isCanDelete);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the department list with no extras.
     */
    public static void openDepartmentList(Activity activity) {
        Intent intent = new Intent(activity, DepartmentListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the goods line under "GoodsInfo" with its row position and type. The other
     * GoodsEditAct launchers send different subsets of the same keys.
     */
    public static void openGoodsEdit(Activity activity, GoodsBillDetail goodsInfo, int position, int type) {
        Intent intent = new Intent(activity, GoodsEditAct.class);
        intent.putExtra("GoodsInfo", goodsInfo);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        // Every GoodsEditAct launcher returns under 1009, which openMemberDetail also uses
        // for MemberDetailAct.
        ActivityStarter.getInstance().startForResult(activity, intent, 1009);
    }

    /**
     * Sends the bill id under "inventoryStocktakingBillid". openStockTakingBillDetail forwards
     * here.
     */
    public static void openInventoryStockTakingBillDetail(Activity activity, String billId) {
        Intent intent = new Intent(activity, InventoryStockTakingBillDetailAct.class);
        intent.putExtra("inventoryStocktakingBillid", billId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts MemberListAct without a result. openMemberSelectList opens the same screen in select
     * mode and waits under 10010.
     */
    public static void openMemberList(Activity activity, boolean isSearch) {
        Intent intent = new Intent(activity, MemberListAct.class);
        intent.putExtra("isSearch", isSearch);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the ids and the service bill line and waits under 1024, the code ReceptionAddGoodsAct
     * returns under too.
     */
    public static void openReceptionAddService(Activity activity, String cardId, int type, String carId, ServiceBillDetail serviceBillDetail) {
        Intent intent = new Intent(activity, ReceptionAddServiceAct.class);
        intent.putExtra("cardId", cardId);
        intent.putExtra("carId", carId);
        intent.putExtra("type", type);
        intent.putExtra("ServiceBillDetail", serviceBillDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 1024);
    }

    /**
     * The current cloud goods type goes in under "cloudGoodsType", and the choice returns under
     * 50, a code used only here.
     */
    public static void openSelectCloudGoodsTypeList(Activity activity, State state) {
        Intent intent = new Intent(activity, SelectCloudGoodsTypeListAct.class);
        intent.putExtra("cloudGoodsType", state);
        ActivityStarter.getInstance().startForResult(activity, intent, 50);
    }

    /**
     * Starts the settings screen with no extras.
     */
    public static void openSetting(Activity activity) {
        Intent intent = new Intent(activity, SettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the pending inventory-in bill and waits under 55, shared with openCarModelDetailList,
     * openSelectRoleList and others.
     */
    public static void openAddInventoryIn(Activity activity, SelectWaitInventoryInBillDetailResult selectWaitInventoryInBillDetailResult) {
        Intent intent = new Intent(activity, AddInventoryInAct.class);
        intent.putExtra("SelectWaitInventoryInBillDetailResult", selectWaitInventoryInBillDetailResult);
        ActivityStarter.getInstance().startForResult(activity, intent, 55);
    }

    /**
     * Sends the identification record id together with the car id and number.
     */
    public static void openCarDiscernRecordDetail(Activity activity, String identificationCarId, String carId, String carNumber) {
        Intent intent = new Intent(activity, CarDiscernRecordDetailAct.class);
        intent.putExtra("identificationCarId", identificationCarId);
        intent.putExtra("carId", carId);
        intent.putExtra("carNumber", carNumber);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Same screen and extras as openDepositDetail, plus "ClientId".
     */
    public static void openDepositDetailWithClient(Activity activity, DepositDetail depositDetail, String depositType, String clientId, boolean isShowBalance) {
        Intent intent = new Intent(activity, DepositDetailAct.class);
        intent.putExtra("DepositDetail", depositDetail);
        intent.putExtra("DepositType", depositType);
        intent.putExtra("IsShowBalance", isShowBalance);
        intent.putExtra("ClientId", clientId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Fullest GoodsEditAct launcher. openGoodsEditQuick calls it with null goods line and
     * categories and an empty content string.
     */
    public static void openGoodsEditWithDetail(Activity activity, GoodsBillDetail goodsInfo, GoodsCategory goodsCategory, GoodsSubCategory goodsSubCategory,
                                                 String content, boolean isQuickAdd, String cardId, CloudGoodsInfo cloudGoodsInfo) {
        Intent intent = new Intent(activity, GoodsEditAct.class);
        intent.putExtra("GoodsInfo", goodsInfo);
        intent.putExtra("goodsCategory", goodsCategory);
        intent.putExtra("subCategory", goodsSubCategory);
        intent.putExtra("content", content);
        intent.putExtra("isQuickAdd", isQuickAdd);
        intent.putExtra("cardId", cardId);
        intent.putExtra("CloudGoodsInfo", cloudGoodsInfo);
        ActivityStarter.getInstance().startForResult(activity, intent, 1009);
    }

    /**
     * Plain start with the supplier under "SupplierDetail".
     */
    public static void openInventorySupplierDetail(Activity activity, SupplierDetail supplierDetail) {
        Intent intent = new Intent(activity, InventorySupplierDetailAct.class);
        intent.putExtra("SupplierDetail", supplierDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Forwards with isEdit false, so the discount opens for viewing under result code 1000.
     */
    public static void openMemberNormalGoodsDiscount(Activity activity, GoodsDiscountCategory goodsDiscountCategory) {
        openMemberNormalGoodsDiscountEdit(activity, goodsDiscountCategory, false);
    }

    /**
     * Waits under 12, a code also used by openSwitchCompany, openSelectInventoryInLocation2 and
     * openBookingCycleList.
     */
    public static void openReceptionBillDifferenceDetail(Activity activity, BillDifferenceResult billDifferenceResult) {
        Intent intent = new Intent(activity, ReceptionBillDifferenceDetailAct.class);
        intent.putExtra("BillDifferenceResult", billDifferenceResult);
        ActivityStarter.getInstance().startForResult(activity, intent, 12);
    }

    /**
     * No extras. The result returns under 666, shared with openCommonFilterCloudGoods and
     * openFilterSelectPickedMaterialList.
     */
    public static void openSelectCloudServiceCategory(Activity activity) {
        Intent intent = new Intent(activity, SelectCloudServiceCategoryAct.class);
        ActivityStarter.getInstance().startForResult(activity, intent, 666);
    }

    /**
     * No extras, and the result returns under 66. toSelectPartner forwards here.
     */
    public static void openShareHolderList(Activity activity) {
        Intent intent = new Intent(activity, ShareHolderListAct.class);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * Plain start with the supplier, which may be null.
     */
    public static void openAddInventorySupplier(Activity activity, SupplierDetail supplierDetail) {
        Intent intent = new Intent(activity, AddInventorySupplierAct.class);
        intent.putExtra("SupplierDetail", supplierDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Opens CarManageAct for a result under 9, the code ReceptionCarListAct also returns under.
     */
    public static void toSelectCar(Activity activity, boolean isFromReminding) {
        Intent intent = new Intent(activity, CarManageAct.class);
        intent.putExtra("isFromReminding", isFromReminding);
        ActivityStarter.getInstance().startForResult(activity, intent, 9);
    }

    /**
     * DepositDetailAct without a client id. openDepositDetailWithClient adds one.
     */
    public static void openDepositDetail(Activity activity, DepositDetail depositDetail, String depositType, boolean isShowBalance) {
        Intent intent = new Intent(activity, DepositDetailAct.class);
        intent.putExtra("DepositDetail", depositDetail);
        intent.putExtra("DepositType", depositType);
        intent.putExtra("IsShowBalance", isShowBalance);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends category and subcategory along with content, position and the material-list flag.
     * openGoodsEditFromList calls this with both categories null.
     */
    public static void openGoodsEditByCategory(Activity activity, String content, CloudGoodsInfo cloudGoodsInfo, GoodsCategory goodsCategory,
                                             GoodsSubCategory goodsSubCategory, int position, boolean isFromEditMaterialList) {
        Intent intent = new Intent(activity, GoodsEditAct.class);
        intent.putExtra("goodsCategory", goodsCategory);
        intent.putExtra("content", content);
        intent.putExtra("subCategory", goodsSubCategory);
        intent.putExtra("position", position);
        intent.putExtra("CloudGoodsInfo", cloudGoodsInfo);
        intent.putExtra("isFromEditMaterialList", isFromEditMaterialList);
        ActivityStarter.getInstance().startForResult(activity, intent, 1009);
    }

    /**
     * Waits under 8888, shared with openSelectStoreRoomLocation. toSelectSupplier forwards here.
     */
    public static void openInventorySupplierManager(Activity activity, boolean isCheckDetail) {
        Intent intent = new Intent(activity, InventorySupplierManagerAct.class);
        intent.putExtra("isCheckDetail", isCheckDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 8888);
    }

    /**
     * The type extra tells MemberNormalDiscountAct which category was sent: 0 means goods here, 1
     * means service in openMemberNormalServiceDiscountEdit. The result returns under 1000 for
     * goods and 1001 for service.
     */
    public static void openMemberNormalGoodsDiscountEdit(Activity activity, GoodsDiscountCategory goodsDiscountCategory, boolean isEdit) {
        Intent intent = new Intent(activity, MemberNormalDiscountAct.class);
        intent.putExtra("GoodsDiscountCategory", goodsDiscountCategory);
        intent.putExtra("type", 0);
        intent.putExtra("isEdit", isEdit);
        ActivityStarter.getInstance().startForResult(activity, intent, 1000);
    }

    /**
     * Sends the bill under "BillDetailResult" and waits for no result.
     */
    public static void openReceptionBillListLog(Activity activity, BillDetailResult billDetailResult) {
        Intent intent = new Intent(activity, ReceptionBillListLogAct.class);
        intent.putExtra("BillDetailResult", billDetailResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the company and the car-manager flag and waits under 166, a code used only here.
     */
    public static void openSelectCompanyConsumptionList(Activity activity, Company company, boolean isFromCarManager) {
        Intent intent = new Intent(activity, SelectCompanyConsumptionListAct.class);
        intent.putExtra("selectCompany", company);
        intent.putExtra("isFromCarManager", isFromCarManager);
        ActivityStarter.getInstance().startForResult(activity, intent, 166);
    }

    /**
     * Starts the shareholder rule settings with no extras.
     */
    public static void openShareHolderRuleSetting(Activity activity) {
        Intent intent = new Intent(activity, ShareHolderRuleSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Opens AddItemSearchAct, but the request code comes from
     * ReceptionAddItemAct.REQUEST_QUICK_ADD_ITEM.
     */
    public static void toItemList(Activity activity, int quickAddItemPos, String cardId, int type, String carId,
                                         SelectGoodsOrServicesResult selectGoodsOrServicesResult) {
        Intent intent = new Intent(activity, AddItemSearchAct.class);
        intent.putExtra("quickAddItemPos", quickAddItemPos);
        intent.putExtra("cardId", cardId);
        intent.putExtra("carId", carId);
        intent.putExtra("type", type);
        intent.putExtra("SelectGoodsOrServicesResult", selectGoodsOrServicesResult);
        ActivityStarter.getInstance().startForResult(activity, intent, ReceptionAddItemAct.REQUEST_QUICK_ADD_ITEM);
    }

    /**
     * Sends the VIN and the model list and waits under 55.
     */
    public static void openCarModelDetailList(Activity activity, String vin, CarModelDetailListResult carModelDetailListResult) {
        Intent intent = new Intent(activity, CarModelDetailListAct.class);
        intent.putExtra("vin", vin);
        intent.putExtra("CarModelDetailListResult", carModelDetailListResult);
        ActivityStarter.getInstance().startForResult(activity, intent, 55);
    }

    /**
     * Uses the capitalised "StartTime" and "EndTime" keys. The statistic screens here use
     * lower-case "startTime" and "endTime".
     */
    public static void openDepositList(Activity activity, String depositType, String startTime, String endTime, PayTypeDetail payTypeDetail) {
        Intent intent = new Intent(activity, DepositListAct.class);
        intent.putExtra("DepositType", depositType);
        intent.putExtra("StartTime", startTime);
        intent.putExtra("EndTime", endTime);
        intent.putExtra("PayTypeDetail", payTypeDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Shortest GoodsEditAct launcher: content, cloud goods, position and the material-list flag.
     */
    public static void openGoodsEditSimple(Activity activity, String content, CloudGoodsInfo cloudGoodsInfo, boolean isFromEditMaterialList, int position) {
        Intent intent = new Intent(activity, GoodsEditAct.class);
        intent.putExtra("content", content);
        intent.putExtra("CloudGoodsInfo", cloudGoodsInfo);
        intent.putExtra("position", position);
        intent.putExtra("isFromEditMaterialList", isFromEditMaterialList);
        ActivityStarter.getInstance().startForResult(activity, intent, 1009);
    }

    /**
     * Sends the waiting count as an int.
     */
    public static void openInventoryWaitPickingMaterial(Activity activity, int waitPickingNum) {
        Intent intent = new Intent(activity, InventoryWaitPickingMaterialAct.class);
        intent.putExtra("waitPickingNum", waitPickingNum);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Forwards with isEdit false, so the service discount opens under result code 1001.
     */
    public static void openMemberNormalServiceDiscount(Activity activity, ServiceDiscountCategory serviceDiscountCategory) {
        openMemberNormalServiceDiscountEdit(activity, serviceDiscountCategory, false);
    }

    /**
     * Plain start with no flags. The other two ReceptionCarListAct launchers set flags and wait
     * under 9.
     */
    public static void openReceptionCarList(Activity activity) {
        Intent intent = new Intent(activity, ReceptionCarListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the current node result and waits under 99, shared with openEditRevenue and
     * openSelectSourceType.
     */
    public static void openSelectCompanyGroup(Activity activity, SelectCompanyGroupNodeResult selectCompanyGroupNodeResult) {
        Intent intent = new Intent(activity, SelectCompanyGroupAct.class);
        intent.putExtra("SelectCompanyGroupNodeResult", selectCompanyGroupNodeResult);
        ActivityStarter.getInstance().startForResult(activity, intent, 99);
    }

    /**
     * Sends the current State and waits under 5555, a code used only here.
     */
    public static void openShowFilterTypeList(Activity activity, State state) {
        Intent intent = new Intent(activity, ShowFilterTypeListAct.class);
        intent.putExtra("State", state);
        ActivityStarter.getInstance().startForResult(activity, intent, 5555);
    }

    /**
     * Sends the bill id under "otherInventoryOutBillId", the key that openOtherInventoryOutDetail
     * and openCommonOtherInventoryOutOperate also use.
     */
    public static void openAddOtherInventoryOutBill(Activity activity, String otherInventoryOutBillId) {
        Intent intent = new Intent(activity, AddOtherInventoryOutBillAct.class);
        intent.putExtra("otherInventoryOutBillId", otherInventoryOutBillId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the car number settings with no extras.
     */
    public static void openCarNumberSetting(Activity activity) {
        Intent intent = new Intent(activity, CarNumberSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Same screen as openDepositList, but it sends the client id and an IsFromClient flag in place
     * of the time window and pay type.
     */
    public static void openDepositListByClient(Activity activity, String depositType, String clientId, boolean isFromClient) {
        Intent intent = new Intent(activity, DepositListAct.class);
        intent.putExtra("DepositType", depositType);
        intent.putExtra("ClientId", clientId);
        intent.putExtra("IsFromClient", isFromClient);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Forwards to openGoodsEditWithDetail with the goods line and both categories null and content
     * set to the empty string.
     */
    public static void openGoodsEditQuick(Activity activity, boolean isQuickAdd, String cardId, CloudGoodsInfo cloudGoodsInfo) {
        openGoodsEditWithDetail(activity, null, null, null, "", isQuickAdd, cardId, cloudGoodsInfo);
    }

    /**
     * Starts the inventory warning list with no extras.
     */
    public static void openInventoryWarningList(Activity activity) {
        Intent intent = new Intent(activity, InventoryWarningListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    public static void openMemberNormalServiceDiscountEdit(Activity activity, ServiceDiscountCategory serviceDiscountCategory, boolean isEdit) {
        Intent intent = new Intent(activity, MemberNormalDiscountAct.class);
        intent.putExtra("ServiceDiscountCategory", serviceDiscountCategory);
        intent.putExtra("type", 1);
        intent.putExtra("isEdit", isEdit);
        ActivityStarter.getInstance().startForResult(activity, intent, 1001);
    }

    public static void openReceptionCarListFromBooking(Activity activity) {
        Intent intent = new Intent(activity, ReceptionCarListAct.class);
        intent.putExtra("isFromBooking", true);
        // ReceptionCarListAct returns under 9 from both of its launchers, and toSelectCar uses 9
        // as well.
        ActivityStarter.getInstance().startForResult(activity, intent, 9);
    }

    /**
     * Sends the company list, account user id and state and waits under 22, like
     * openCompanyListSimpleInfo.
     */
    public static void openSelectCompanyList(Activity activity, SelectCompanyListResult selectCompanyListResult, String accountUserId, String userState) {
        Intent intent = new Intent(activity, SelectCompanyListAct.class);
        intent.putExtra("SelectCompanyListResult", selectCompanyListResult);
        intent.putExtra("accountUserId", accountUserId);
        intent.putExtra("userState", userState);
        ActivityStarter.getInstance().startForResult(activity, intent, 22);
    }

    /**
     * Starts directly on the activity. The URL list goes under "allPic" and the start index under
     * "selection", the same keys that openValueAddBigImage uses for its bean list.
     */
    public static void openMultiBigImage(Activity activity, ArrayList<String> imageUrlList, int position) {
        Intent intent = new Intent(activity, ShowMultiBigImageActivity.class);
        intent.putStringArrayListExtra("allPic", imageUrlList);
        intent.putExtra("selection", position);
        activity.startActivity(intent);
    }

    /**
     * isFromCarWash is the one extra this launcher adds over openAddGoodsItemSearch.
     * toSelectQuickItem forwards here unchanged.
     */
    public static void openAddServiceItemSearch(Activity activity, int quickAddItemPos, String cardId, int type, String carId, String itemType, boolean isFromCarWash) {
        Intent intent = new Intent(activity, AddServiceItemSearchAct.class);
        intent.putExtra("quickAddItemPos", quickAddItemPos);
        intent.putExtra("cardId", cardId);
        intent.putExtra("carId", carId);
        intent.putExtra("type", type);
        intent.putExtra("itemType", itemType);
        intent.putExtra("isFromCarWash", isFromCarWash);
        // The result comes back under AddGoodsItemSearchAct.ADD_ITEM_REQUEST_CODE, although the
        // launched screen is AddServiceItemSearchAct.
        ActivityStarter.getInstance().startForResult(activity, intent, AddGoodsItemSearchAct.ADD_ITEM_REQUEST_CODE);
    }

    /**
     * Sends the remark text and waits for no result.
     */
    public static void openCarOwnersRemark(Activity activity, String remarkContent) {
        Intent intent = new Intent(activity, CarOwnersRemarkAct.class);
        intent.putExtra("remarkContent", remarkContent);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends only the dispatch bill id. openDispatchBillDetail forwards here.
     */
    public static void openDispatchDetail(Activity activity, String dispatchBillId) {
        Intent intent = new Intent(activity, DispatchDetailAct.class);
        intent.putExtra("dispatchBillId", dispatchBillId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Opens GoodsManagementAct2 for a result under 1007, a code used only here.
     */
    public static void openGoodsManagement(Activity activity, String cardId, int type, String carId) {
        Intent intent = new Intent(activity, GoodsManagementAct2.class);
        intent.putExtra("cardId", cardId);
        intent.putExtra("carId", carId);
        intent.putExtra("type", type);
        ActivityStarter.getInstance().startForResult(activity, intent, 1007);
    }

    /**
     * Starts the invite agree screen with no extras.
     */
    public static void openInviteAgree(Activity activity) {
        Intent intent = new Intent(activity, InviteAgreeAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the package list type as an int.
     */
    public static void openPackageList(Activity activity, int type) {
        Intent intent = new Intent(activity, PackageListAct.class);
        intent.putExtra("type", type);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sets both isFromInventoryPurchase and isSelectMode before waiting under 9.
     */
    public static void openReceptionCarListForPurchase(Activity activity) {
        Intent intent = new Intent(activity, ReceptionCarListAct.class);
        intent.putExtra("isFromInventoryPurchase", true);
        intent.putExtra("isSelectMode", true);
        ActivityStarter.getInstance().startForResult(activity, intent, 9);
    }

    /**
     * The row position and the company id travel with the current selection, and the result
     * returns under 88.
     */
    public static void openSelectDepartmentListRight(Activity activity, SelectJobOrDepartmentListResult result, int position, String companyId) {
        Intent intent = new Intent(activity, SelectDepartmentListRightAct.class);
        intent.putExtra("position", position);
        intent.putExtra("SelectJobOrDepartmentListResult", result);
        intent.putExtra("companyId", companyId);
        ActivityStarter.getInstance().startForResult(activity, intent, 88);
    }

    /**
     * Sends the client coupon under "clientCouponDetail".
     */
    public static void openShowValidCompanyInfoList(Activity activity, ClientCouponDetail clientCouponDetail) {
        Intent intent = new Intent(activity, ShowValidCompanyInfoListAct.class);
        intent.putExtra("clientCouponDetail", clientCouponDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Builds a WebDetail with a fixed title, a fixed page address and sharing off, then opens it
     * through openAdWebView with isFromBanner false. openUserAgreement builds the same page
     * address under a different title.
     */
    public static void openUserServiceAgreement(Activity activity) {
        WebDetail webDetail = new WebDetail();
        webDetail.title = "用户服务协议";
        webDetail.detailURL = "https://www.vendor.example/agreement/SLA.html";
        webDetail.isShare = false;
        openAdWebView(activity, webDetail, false);
    }

    /**
     * Sends the car item under lower-case "carItem" together with the car number.
     */
    public static void openCarWashReceptionCreate(Activity activity, CarItem carItem, String carNumber) {
        Intent intent = new Intent(activity, CarWashReceptionCreateAct.class);
        intent.putExtra("carItem", carItem);
        intent.putExtra("carNumber", carNumber);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Same screen as openDispatchDetail, with the bill result added under "BillDetailResult".
     */
    public static void openDispatchDetailWithResult(Activity activity, String dispatchBillId, BillDetailResult billDetailResult) {
        Intent intent = new Intent(activity, DispatchDetailAct.class);
        intent.putExtra("dispatchBillId", dispatchBillId);
        intent.putExtra("BillDetailResult", billDetailResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the inactive goods list with no extras.
     */
    public static void openGoodsNotActiveList(Activity activity) {
        Intent intent = new Intent(activity, GoodsNotActiveListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends only the apply id.
     */
    public static void openInviteApplyDetail(Activity activity, String id) {
        Intent intent = new Intent(activity, InviteApplyDetailAct.class);
        intent.putExtra("id", id);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Uses "param_"-prefixed keys and waits under 1, a code shared with many launchers here, such
     * as openUserDetail and openSelectWorkplace.
     */
    public static void openMemberPay(Activity activity, RenewOrRechargeMemberDetail renewOrRechargeMemberDetail, String orderInfo, String payAmount, String payType,
                                     AddMemberDetail addMemberDetail) {
        Intent intent = new Intent(activity, MemberPayAct.class);
        intent.putExtra("param_renew_or_recharge_member_detail", renewOrRechargeMemberDetail);
        intent.putExtra("param_order_info", orderInfo);
        intent.putExtra("param_pay_amount", payAmount);
        intent.putExtra("param_pay_type", payType);
        intent.putExtra("param_add_member_detail", addMemberDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 1);
    }

    /**
     * Sends the car item under "CarItem" and waits for no result.
     */
    public static void openReceptionCarOwnerInfo(Activity activity, CarItem carItem) {
        Intent intent = new Intent(activity, ReceptionCarOwnerInfoAct.class);
        intent.putExtra("CarItem", carItem);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the starting bill, the car-wash request, the pay-type request and the deductible
     * amount, and waits for no result.
     */
    public static void openSelectDeposit(Activity activity, BillDetailResult initBdResult, PayTypeRequest payTypeRequest, String couldDeduct,
                                         CarWashSaveOrUpdateRequest carWashSaveOrUpdateRequest) {
        Intent intent = new Intent(activity, SelectDepositAct.class);
        intent.putExtra("InitBdResult", initBdResult);
        intent.putExtra("CarWashSaveOrUpdateRequest", carWashSaveOrUpdateRequest);
        intent.putExtra("PayTypeRequest", payTypeRequest);
        intent.putExtra("CouldDeduct", couldDeduct);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts directly on the activity. The beans go under "allPic", which openMultiBigImage uses
     * for a string list.
     */
    public static void openValueAddBigImage(Activity activity, ArrayList<ValueAddBigImageBean> imageList, int position,
                                                    PictureUploadTypeResult uploadTypeResult, int pictureUploadType) {
        Intent intent = new Intent(activity, ShowValueAddBigImageActivity.class);
        intent.putExtra("allPic", imageList);
        intent.putExtra("selection", position);
        intent.putExtra("uploadTypeResult", uploadTypeResult);
        intent.putExtra("pictureUploadType", pictureUploadType);
        activity.startActivity(intent);
    }

    /**
     * Starts the camera recognition record list with no extras.
     */
    public static void openAllCameraDiscernRecord(Activity activity) {
        Intent intent = new Intent(activity, AllCameraDiscernRecordAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the deposit and the client id under the capitalised keys used by the other deposit
     * screens.
     */
    public static void openCarryOverDeposit(Activity activity, String clientId, DepositDetail depositDetail) {
        Intent intent = new Intent(activity, CarryOverDepositAct.class);
        intent.putExtra("DepositDetail", depositDetail);
        intent.putExtra("ClientId", clientId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * No extras, and the result returns under 66.
     */
    public static void openDistributorList(Activity activity) {
        Intent intent = new Intent(activity, DistributorListAct.class);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * Goods counterpart of openServiceOneCategoryList, and it also returns under 1003.
     */
    public static void openGoodsOneCategoryList(Activity activity, GoodsCategory goodsCategory, GoodsSubCategory subCategory) {
        Intent intent = new Intent(activity, GoodsOneCategoryListAct.class);
        intent.putExtra("subCategory", subCategory);
        intent.putExtra("goodsCategory", goodsCategory);
        ActivityStarter.getInstance().startForResult(activity, intent, 1003);
    }

    /**
     * Starts the invite approval screen with no extras.
     */
    public static void openInviteApproval(Activity activity) {
        Intent intent = new Intent(activity, InviteApprovalAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Waits under 1014, a code used only here. openMemberRechargeWithDetail passes a null bill.
     */
    public static void openMemberRecharge(Activity activity, BillDetailResult initBdResult, MemberDetail memberDetail) {
        Intent intent = new Intent(activity, MemberRechargeAct.class);
        intent.putExtra("BillDetailResult", initBdResult);
        intent.putExtra("MemberDetail", memberDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 1014);
    }

    /**
     * Sends the car number and a unique id and waits for no result.
     */
    public static void openReceptionCreateCarOwner(Activity activity, String carNumber,
                                                   String uniqueId) {
        Intent intent = new Intent(activity, ReceptionCreateCarOwnerAct.class);
        intent.putExtra("carNumber", carNumber);
        intent.putExtra("uniqueId", uniqueId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the current fuel type and waits under 1112, a code used only here.
     */
    public static void openSelectFuelTypeList(Activity activity, String fuelType) {
        Intent intent = new Intent(activity, SelectFuelTypeListAct.class);
        intent.putExtra("fuelType", fuelType);
        ActivityStarter.getInstance().startForResult(activity, intent, 1112);
    }

    /**
     * Sends the time window and the pay-type detail, with no statistic type.
     */
    public static void openStatisticBalanceDetail(Activity activity, String startTime, String endTime, PayTypeDetail payTypeDetail) {
        Intent intent = new Intent(activity, StatisticBalanceDetailAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("PayTypeDetail", payTypeDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the bill id under "inventoryAllocateBillId", the same key as openAllocateOutDetail.
     */
    public static void openAllocateInDetail(Activity activity, String id) {
        Intent intent = new Intent(activity, AllocateInDetailAct.class);
        intent.putExtra("inventoryAllocateBillId", id);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the chain control detail and a start time and waits under 2222.
     */
    public static void openChainControlSetSaleTarget(Activity activity, ChainControlDetailResult chainControlDetailResult, String startTime) {
        Intent intent = new Intent(activity, ChainControlSetSaleTargetAct.class);
        intent.putExtra("ChainControlDetailResult", chainControlDetailResult);
        intent.putExtra("startTime", startTime);
        ActivityStarter.getInstance().startForResult(activity, intent, 2222);
    }

    /**
     * Starts the distributor rule settings with no extras.
     */
    public static void openDistributorRuleSetting(Activity activity) {
        Intent intent = new Intent(activity, DistributorRuleSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the bill code, the same key that openPayResult uses for PayResultAct.
     */
    public static void openCommonPaySuccessResult(Activity activity, String billCode) {
        Intent intent = new Intent(activity, CommonPaySuccessResultAct.class);
        intent.putExtra("billCode", billCode);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the invite refuse screen with no extras.
     */
    public static void openInviteRefuse(Activity activity) {
        Intent intent = new Intent(activity, InviteRefuseAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Forwards with a null bill, so MemberRechargeAct receives only the member.
     */
    public static void openMemberRechargeWithDetail(Activity activity, MemberDetail memberDetail) {
        openMemberRecharge(activity, null, memberDetail);
    }

    /**
     * Sends the car info under "carInfo".
     */
    public static void openReceptionDetailRemindingList(Activity activity, CarInfo carInfo) {
        Intent intent = new Intent(activity, ReceptionDetailRemindingListAct.class);
        intent.putExtra("carInfo", carInfo);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Forwards with isEdit false, so "isEditGoods" is false.
     */
    public static void openSelectGoodsCategory(Activity activity) {
        openSelectGoodsCategory(activity, false);
    }

    /**
     * Sends the company list result and waits for no result.
     */
    public static void openStoreList(Activity activity, SelectCompanyListResult selectCompanyListResult) {
        Intent intent = new Intent(activity, StoreListAct.class);
        intent.putExtra("SelectCompanyListResult", selectCompanyListResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Allocation-out counterpart of openAllocateInDetail, using the same key.
     */
    public static void openAllocateOutDetail(Activity activity, String id) {
        Intent intent = new Intent(activity, AllocateOutDetailAct.class);
        intent.putExtra("inventoryAllocateBillId", id);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the sale target list with no extras.
     */
    public static void openChainControlSetSaleTargetList(Activity activity) {
        Intent intent = new Intent(activity, ChainControlSetSaleTargetListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Waits under 16, the code that openBookingEditFromCar also uses for BookingEditAct.
     */
    public static void openBookingEdit(Activity activity, BookingDetail bookingDetail) {
        Intent intent = new Intent(activity, BookingEditAct.class);
        intent.putExtra("BookingDetail", bookingDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 16);
    }

    /**
     * Starts the goods sale details with no extras.
     */
    public static void openGoodsSaleDetails(Activity activity) {
        Intent intent = new Intent(activity, GoodsSaleDetailsAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the job list with no extras.
     */
    public static void openJobList(Activity activity) {
        Intent intent = new Intent(activity, JobListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the member record and waits for no result.
     */
    public static void openMemberRechargeDetail(Activity activity, MemberRecordDetail memberRecordDetail) {
        Intent intent = new Intent(activity, MemberRechargeDetailAct.class);
        intent.putExtra("MemberRecordDetail", memberRecordDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the car detail result and the car info under capitalised keys.
     */
    public static void openEditCarInfo(Activity activity, CarInfoDetailResult carInfoDetailResult, CarInfo carInfo) {
        Intent intent = new Intent(activity, EditCarInfoAct.class);
        intent.putExtra("CarInfoDetailResult", carInfoDetailResult);
        intent.putExtra("CarInfo", carInfo);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * The isEdit argument is stored under "isEditGoods".
     */
    public static void openSelectGoodsCategory(Activity activity, boolean isEdit) {
        Intent intent = new Intent(activity, SelectGoodsCategoryAct.class);
        intent.putExtra("isEditGoods", isEdit);
        // Request code 10 is also used by openBookingTimeSelect, openEditCarCheckItemDetail,
        // openEditInventoryLocation and openEditInventoryRoom.
        activity.startActivityForResult(intent, 10);
    }

    /**
     * Starts SumbmitSuccessAct with no extras.
     */
    public static void openSubmitSuccess(Activity activity) {
        Intent intent = new Intent(activity, SumbmitSuccessAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the version info and an int jump type.
     */
    public static void openAppSellVersionsUpgrade(Activity activity, CompanyVersionInfo companyVersionInfo, int jumpType) {
        Intent intent = new Intent(activity, AppSellVersionsUpgradeAct.class);
        intent.putExtra("CompanyVersionInfo", companyVersionInfo);
        intent.putExtra("jumpType", jumpType);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the account user id and state, the same pair that openSelectCompanyList and
     * openEditChainEmployee send.
     */
    public static void openChainEmployeeDetail(Activity activity, String accountUserId, String userState) {
        Intent intent = new Intent(activity, ChainEmployeeDetailAct.class);
        intent.putExtra("accountUserId", accountUserId);
        intent.putExtra("userState", userState);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Same screen and code as openBookingEdit, with the car item in place of a booking.
     */
    public static void openBookingEditFromCar(Activity activity, CarItem carItem) {
        Intent intent = new Intent(activity, BookingEditAct.class);
        intent.putExtra("CarItem", carItem);
        ActivityStarter.getInstance().startForResult(activity, intent, 16);
    }

    /**
     * Waits under 1004, like openServiceSearch.
     */
    public static void openGoodsSearch(Activity activity, String cardId, String carId) {
        Intent intent = new Intent(activity, GoodsSearchAct.class);
        intent.putExtra("cardId", cardId);
        intent.putExtra("carId", carId);
        ActivityStarter.getInstance().startForResult(activity, intent, 1004);
    }

    /**
     * Sends the current label type result and waits under 66.
     */
    public static void openListCompanyLabel(Activity activity, SelectCompanyLabelTypeResult selectCompanyLabelTypeResult) {
        Intent intent = new Intent(activity, ListCompanyLabelAct.class);
        intent.putExtra("SelectCompanyLabelTypeResult", selectCompanyLabelTypeResult);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * Sends the member under "MemberDetail" and waits for no result.
     */
    public static void openMemberRecordDetail(Activity activity, MemberDetail memberDetail) {
        Intent intent = new Intent(activity, MemberRecordDetailAct.class);
        intent.putExtra("MemberDetail", memberDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the bill under "BillDetailResult" and waits for no result.
     */
    public static void openReceptionEditInfo(Activity activity, BillDetailResult bdResult) {
        Intent intent = new Intent(activity, ReceptionEditInfoAct.class);
        intent.putExtra("BillDetailResult", bdResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts directly on the activity without a result, sending the inventory detail, goods id and
     * row position.
     */
    public static void openSelectInventoryInLocation(Activity activity, GoodsInventoryDetail goodsInventoryDetail, String goodsId, int position) {
        Intent intent = new Intent(activity, SelectInventoryInLocationAct.class);
        intent.putExtra("GoodsInventoryDetail", goodsInventoryDetail);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    /**
     * No extras, and the result returns under 12.
     */
    public static void openSwitchCompany(Activity activity) {
        Intent intent = new Intent(activity, SwitchCompanyAct.class);
        ActivityStarter.getInstance().startForResult(activity, intent, 12);
    }

    /**
     * Forwards with null work days, so the edit screen receives a null "workDays" extra.
     */
    public static void openAttendanceEditWorkTimeDefault(Activity activity) {
        openAttendanceEditWorkTime(activity, null);
    }

    /**
     * Sends only the member card bill id.
     */
    public static void openChangeCardHolderDetail(Activity activity, String memberCardBillId) {
        Intent intent = new Intent(activity, ChangeCardHolderDetailAct.class);
        intent.putExtra("memberCardBillId", memberCardBillId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the camera bean under "param_cameras_bean".
     */
    public static void openEditCamera(Activity activity, CompanyCamerasBean bean) {
        Intent intent = new Intent(activity, EditCameraAct.class);
        intent.putExtra("param_cameras_bean", bean);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the parent goods category.
     */
    public static void openGoodsSubCategoryList(Activity activity, GoodsCategory goodsCategory) {
        Intent intent = new Intent(activity, GoodsSubCategoryListAct.class);
        intent.putExtra("goodsCategory", goodsCategory);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the category detail, the time window and the item type.
     */
    public static void openGoodsOrServiceStatisticsBySecondCategory(Activity activity, NextLevelCategoryDetail detail, String startTime, String endTime, String itemType) {
        Intent intent = new Intent(activity, ListGoodsOrServiceStatisticsBySecondCategoryAct.class);
        intent.putExtra("NextLevelCategoryDetail", detail);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("itemType", itemType);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Forwards with isEdit false, so the special goods discount returns under 1002.
     */
    public static void openMemberSpecialGoodsDiscount(Activity activity, SpecialGoodsDiscount specialGoodsDiscount) {
        openMemberSpecialGoodsDiscountEdit(activity, specialGoodsDiscount, false);
    }

    /**
     * Sends the current goods selection and waits under 66.
     */
    public static void openReceptionFilterSelectGoods(Activity activity, SelectGoodsServiceResult selectGoodsServiceResult) {
        Intent intent = new Intent(activity, ReceptionFliterSelectGoodsAct.class);
        intent.putExtra("SelectGoodsServiceResult", selectGoodsServiceResult);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * No extras, and the result returns under 12. startBatchStoreLocationSetting forwards here.
     */
    public static void openSelectInventoryInLocation2(Activity activity) {
        Intent intent = new Intent(activity, SelectInventoryInLocationAct2.class);
        ActivityStarter.getInstance().startForResult(activity, intent, 12);
    }

    /**
     * Shows a one-button prompt whose confirm logs the user out. With two calls in a row, dialog A
     * then B, the field holds B, and confirming A later dismisses A while leaving the field on B.
     */
    public static void showConfirmDialog(final Activity activity, String msg) {
        // The listener is created before the dialog exists, so it reaches its own dialog through
        // this one-slot array, which is filled on the next line.
        final MessageDialog[] current = new MessageDialog[1];
        current[0] = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                current[0].dismiss();
                if (dialog == current[0]) {
                    dialog = null;
                }
            }

            @Override
            public void onConfirmClick() {
                // Logout runs before this dialog is dismissed, so the login screen has already
                // been started when the dismissal happens.
                logoutAndOpenLogin(activity);
                current[0].dismiss();
                if (dialog == current[0]) {
                    dialog = null;
                }
            }
        });
        // The field is replaced here even when an earlier dialog is still showing. The earlier one
        // stays open, but the field no longer tracks it.
        dialog = current[0];
        // With cancel hidden, confirm is the only button shown, so answering the prompt leads to
        // logout.
        dialog.setCancelVisible(false);
        dialog.setTitleText("提示");
        dialog.setMessage(msg);
        dialog.setConfirmText("确定");
        dialog.show();
    }

    /**
     * Sends the work days (null from openAttendanceEditWorkTimeDefault) and waits under 1.
     */
    public static void openAttendanceEditWorkTime(Activity activity, WorkDays workDays) {
        Intent intent = new Intent(activity, AttendanceEditWorkTimeAct.class);
        intent.putExtra("workDays", workDays);
        ActivityStarter.getInstance().startForResult(activity, intent, 1);
    }

    /**
     * Sends the member and waits under 66.
     */
    public static void openChangeMemberCardHolder(Activity activity, MemberDetail memberDetail) {
        Intent intent = new Intent(activity, ChangeMemberCardHolderAct.class);
        intent.putExtra("MemberDetail", memberDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * Calls startActivityForResult on the activity with code 10.
     */
    public static void openEditCarCheckItemDetail(Activity activity, CarCheckItem checkItem) {
        Intent intent = new Intent(activity, EditCarCheckItemDetailAct.class);
        intent.putExtra("CarCheckItem", checkItem);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * Starts GuidePageAct directly on the activity with no extras.
     */
    public static void openGuidePage(Activity activity) {
        activity.startActivity(new Intent(activity, GuidePageAct.class));
    }

    /**
     * Sends only the material bill id.
     */
    public static void openListLogByMaterialBill(Activity activity, String materialBillId) {
        Intent intent = new Intent(activity, ListLogByMaterialBillAct.class);
        intent.putExtra("materialBillId", materialBillId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * For MemberSpecialDiscountAct, type 0 means the goods extra, returning under 1002. Type 1
     * means the service extra, returning under 1003 from openMemberSpecialServiceDiscountEdit.
     */
    public static void openMemberSpecialGoodsDiscountEdit(Activity activity, SpecialGoodsDiscount specialGoodsDiscount, boolean isEdit) {
        Intent intent = new Intent(activity, MemberSpecialDiscountAct.class);
        intent.putExtra("SpecialGoodsDiscount", specialGoodsDiscount);
        intent.putExtra("type", 0);
        intent.putExtra("isEdit", isEdit);
        ActivityStarter.getInstance().startForResult(activity, intent, 1002);
    }

    /**
     * Service counterpart of openReceptionFilterSelectGoods. It returns under 88 rather than 66.
     */
    public static void openReceptionFilterSelectService(Activity activity, SelectGoodsServiceResult selectGoodsServiceResult) {
        Intent intent = new Intent(activity, ReceptionFliterSelectServiceAct.class);
        intent.putExtra("SelectGoodsServiceResult", selectGoodsServiceResult);
        ActivityStarter.getInstance().startForResult(activity, intent, 88);
    }

    /**
     * Starts directly on the activity without a result, sending the material line, its position,
     * the picking flag and the car id.
     */
    public static void openSelectInventoryOutLocation(Activity activity, MaterialGood materialGood, int position, boolean isOtherPicking, String carId) {
        Intent intent = new Intent(activity, SelectInventoryOutLocationAct.class);
        intent.putExtra("MaterialGood", materialGood);
        intent.putExtra("position", position);
        intent.putExtra("isOtherPicking", isOtherPicking);
        intent.putExtra("carId", carId);
        activity.startActivity(intent);
    }

    /**
     * Sends the VIN and the total model detail and waits for no result.
     */
    public static void openCarModelDetail(Activity activity, String vin, TotalModelDetail totalModelDetail) {
        Intent intent = new Intent(activity, CarModelDetailAct.class);
        intent.putExtra("vin", vin);
        intent.putExtra("TotalModelDetail", totalModelDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the attendance location settings with no extras.
     */
    public static void openAttendanceLocationSetting(Activity activity) {
        Intent intent = new Intent(activity, AttendanceLocationSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the account security screen with no extras.
     */
    public static void openAccountSecurity(Activity activity) {
        Intent intent = new Intent(activity, AccountSecurityAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the account user id, phone, edit flag and user state, and waits for no result.
     */
    public static void openEditChainEmployee(Activity activity, String accountUserId, boolean isEdit, String phone, String userState) {
        Intent intent = new Intent(activity, EditChainEmployeeAct.class);
        intent.putExtra("accountUserId", accountUserId);
        intent.putExtra("phone", phone);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("userState", userState);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts TestImAct with no extras.
     */
    public static void openTestIm(Activity activity) {
        Intent intent = new Intent(activity, TestImAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Same four extras as openInventoryPurchase, sent to the member income list.
     */
    public static void openListMemberIncome(Activity activity, String startTime, String endTime, String statisticType, PayTypeDetail payTypeDetail) {
        Intent intent = new Intent(activity, ListMemberIncomeAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("statisticType", statisticType);
        intent.putExtra("PayTypeDetail", payTypeDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Forwards with isEdit false, so the special service discount returns under 1003.
     */
    public static void openMemberSpecialServiceDiscount(Activity activity,
                                                        SpecialServiceDiscount specialServiceDiscount) {
        openMemberSpecialServiceDiscountEdit(activity, specialServiceDiscount, false);
    }

    /**
     * Sends the bill and waits under 1027, a code used only here.
     */
    public static void openReceptionInfoDetail(Activity activity, BillDetailResult billDetailResult) {
        Intent intent = new Intent(activity, ReceptionInfoDetailAct.class);
        intent.putExtra("BillDetailResult", billDetailResult);
        ActivityStarter.getInstance().startForResult(activity, intent, 1027);
    }

    /**
     * Sends the store room and waits for no result.
     */
    public static void openSelectInventoryRoomsList(Activity activity, StoreRoomDetail storeRoomDetail) {
        Intent intent = new Intent(activity, SelectInventoryRoomsListAct.class);
        intent.putExtra("StoreRoomDetail", storeRoomDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the trial info screen with no extras.
     */
    public static void openTrialInfo(Activity activity) {
        Intent intent = new Intent(activity, TrialInfoAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the attendance settings with no extras.
     */
    public static void openAttendanceSetting(Activity activity) {
        Intent intent = new Intent(activity, AttendanceSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the bill and the isNeedQuery flag.
     */
    public static void openCheckDetail(Activity activity, BillDetailResult billDetailResult, boolean isNeedQuery) {
        Intent intent = new Intent(activity, CheckDetailAct.class);
        intent.putExtra("BillDetailResult", billDetailResult);
        intent.putExtra("isNeedQuery", isNeedQuery);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the search text, the car detail, the client and the member-add flag, and waits for no
     * result.
     */
    public static void openEditClientInfo(Activity activity, String searchContent, CarInfoDetailResult carInfoDetailResult, Client client, boolean isMemberAdd) {
        Intent intent = new Intent(activity, EditClientInfoAct.class);
        intent.putExtra("CarInfoDetailResult", carInfoDetailResult);
        intent.putExtra("Client", client);
        intent.putExtra("searchContent", searchContent);
        intent.putExtra("isMemberAdd", isMemberAdd);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends only the account string.
     */
    public static void openImUserProfile(Activity activity, String account) {
        Intent intent = new Intent(activity, ImUserProfileAct.class);
        intent.putExtra("account", account);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Same four extras as openInventoryPurchase, sent to the money adjustment expense list.
     */
    public static void openListMoneyAdjustmentExpense(Activity activity, String startTime, String endTime, String statisticType, PayTypeDetail payTypeDetail) {
        Intent intent = new Intent(activity, ListMoneyAdjustmentExpenseAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("statisticType", statisticType);
        intent.putExtra("PayTypeDetail", payTypeDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    public static void openMemberSpecialServiceDiscountEdit(Activity activity,
                                                                SpecialServiceDiscount specialServiceDiscount, boolean isEdit) {
        Intent intent = new Intent(activity, MemberSpecialDiscountAct.class);
        intent.putExtra("SpecialServiceDiscount", specialServiceDiscount);
        intent.putExtra("type", 1);
        intent.putExtra("isEdit", isEdit);
        ActivityStarter.getInstance().startForResult(activity, intent, 1003);
    }

    /**
     * Starts ReceptionListSearchAct2 directly. toReceptionList passes a null car number and
     * toCarBills passes a real one.
     */
    public static void openReceptionListSearch(Activity activity, String carNumber) {
        Intent intent = new Intent(activity, ReceptionListSearchAct2.class);
        intent.putExtra("carNumber", carNumber);
        activity.startActivity(intent);
    }

    /**
     * Job counterpart of openSelectDepartmentListRight with the same three extras, but it returns
     * under 66 instead of 88.
     */
    public static void openSelectJobListRight(Activity activity, SelectJobOrDepartmentListResult result, int position, String companyId) {
        Intent intent = new Intent(activity, SelectJobListRightAct.class);
        intent.putExtra("position", position);
        intent.putExtra("companyId", companyId);
        intent.putExtra("SelectJobOrDepartmentListResult", result);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * Starts the inactive inventory room settings with no extras.
     */
    public static void openUnActiveInventoryRoomSetting(Activity activity) {
        Intent intent = new Intent(activity, UnActiveInventoryRoomSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the attendance record list with no extras.
     */
    public static void openAttendanceRecord(Activity activity) {
        Intent intent = new Intent(activity, AttendanceRecordAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the pay-type state request, the deductible price, the member card and the car number.
     */
    public static void openCheckMemberList(Activity activity, PayTypeStateRequest payTypeStateRequest, String memberCouldDeductPrice, MemberCard memberCard, String carNumber) {
        Intent intent = new Intent(activity, CheckMemberListAct.class);
        intent.putExtra("PayTypeStateRequest", payTypeStateRequest);
        intent.putExtra("memberCouldDeductPrice", memberCouldDeductPrice);
        intent.putExtra("memberCard", memberCard);
        intent.putExtra("carNumber", carNumber);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the company under "Company".
     */
    public static void openEditCompanyChangeCreateOwner(Activity activity, Company company) {
        Intent intent = new Intent(activity, EditCompanyChangeCreateOwnerAct.class);
        intent.putExtra("Company", company);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends an int type and a time window. openExpenditureAnalysis sends the same three extras.
     */
    public static void openIncomeAnalysis(Activity activity, int type, String startTime, String endTime) {
        Intent intent = new Intent(activity, IncomeAnalysisAct.class);
        intent.putExtra("type", type);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the system notification list with no extras.
     */
    public static void openListMoreSystemNotification(Activity activity) {
        Intent intent = new Intent(activity, ListMoreSystemNotificationAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the statistic item under its class name.
     */
    public static void openMemberStatusList(Activity activity, MemberStatisticInfoItem statisticInfoItem) {
        Intent intent = new Intent(activity, MemberStatusListAct.class);
        intent.putExtra("MemberStatisticInfoItem", statisticInfoItem);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the log entry under lower-case "billLogDetail".
     */
    public static void openReceptionOperationDetail(Activity activity, BillLogDetail billLogDetail) {
        Intent intent = new Intent(activity, ReceptionOperationDetailAct.class);
        intent.putExtra("billLogDetail", billLogDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the material line under "MaterialGood".
     */
    public static void openReturnMaterial(Activity activity, MaterialGood materialGood) {
        Intent intent = new Intent(activity, ReturnMaterialAct.class);
        intent.putExtra("MaterialGood", materialGood);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts directly on the activity without a result, sending the material line and its picking
     * records.
     */
    public static void openSelectListPickingRecord(Activity activity, MaterialGood materialGood, MaterialPickingRecordResult materialPickingRecordResult) {
        Intent intent = new Intent(activity, SelectListPickingRecordAct.class);
        intent.putExtra("MaterialGood", materialGood);
        intent.putExtra("MaterialPickingRecordResult", materialPickingRecordResult);
        activity.startActivity(intent);
    }

    /**
     * Starts the inactive workplace list with no extras.
     */
    public static void openUnActiveWorkplaceList(Activity activity) {
        Intent intent = new Intent(activity, UnActiveWorkplaceListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends only the attendance id.
     */
    public static void openAttendanceRecordDetail(Activity activity, String attendanceId) {
        Intent intent = new Intent(activity, AttendanceRecordDetailAct.class);
        intent.putExtra("attendanceId", attendanceId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the client level under "clientLevel". openEditClientLevel uses "ClientLevel" with a
     * capital C.
     */
    public static void openClientAnalysisList(Activity activity, State clientLevel) {
        Intent intent = new Intent(activity, ClientAnalysisListAct.class);
        intent.putExtra("clientLevel", clientLevel);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the tree node under "Node" and waits under 77, a code used only here.
     */
    public static void openEditCompanyGroup(Activity activity, TreeNode node) {
        Intent intent = new Intent(activity, EditCompanyGroupAct.class);
        intent.putExtra("Node", node);
        ActivityStarter.getInstance().startForResult(activity, intent, 77);
    }

    /**
     * Starts the incoming call settings with no extras.
     */
    public static void openIncomingCallSetting(Activity activity) {
        Intent intent = new Intent(activity, IncomingCallSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts ListMyIMFriendsAct with no extras.
     */
    public static void openListMyImFriends(Activity activity) {
        Intent intent = new Intent(activity, ListMyIMFriendsAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the address editor with no extras.
     */
    public static void openModifyAddress(Activity activity) {
        Intent intent = new Intent(activity, ModifyAddressAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Forwards with isFromConsumptionList false. toBillDetail reaches ReceptionRecordDetailAct2
     * through here.
     */
    public static void openReceptionRecordDetailDefault(Activity activity, BillDetailResult billDetailResult,
                                                       boolean finishToHome, boolean isShowEdit) {
        openReceptionRecordDetail(activity, billDetailResult, finishToHome, false, isShowEdit);
    }

    /**
     * Starts directly on the activity with the State and waits for no result.
     */
    public static void openSelectManufactoryType(Activity activity, State state) {
        Intent intent = new Intent(activity, SelectManufactoryTypeAct.class);
        intent.putExtra("State", state);
        activity.startActivity(intent);
    }

    /**
     * The request code is UpdateCommitCheckAct.CHECK_REQUEST_CODE. The paid price travels as a
     * string.
     */
    public static void openUpdateCommitCheck(Activity activity, CarInfo carInfo, CarDetectionAndBaoYangResult carDetection, String paidPrice, boolean isExistReverseSettlement) {
        Intent intent = new Intent(activity, UpdateCommitCheckAct.class);
        intent.putExtra("CarInfo", carInfo);
        intent.putExtra("carDetection", carDetection);
        intent.putExtra("paidPrice", paidPrice);
        intent.putExtra("isExistReverseSettlement", isExistReverseSettlement);
        ActivityStarter.getInstance().startForResult(activity, intent, UpdateCommitCheckAct.CHECK_REQUEST_CODE);
    }

    /**
     * Sends the work days and waits under 2, shared with openMallGoodsBuyRemark.
     */
    public static void openAttendanceWorkTimeDetail(Activity activity, WorkDays workDays) {
        Intent intent = new Intent(activity, AttendanceWorkTimeDetailAct.class);
        intent.putExtra("workDays", workDays);
        ActivityStarter.getInstance().startForResult(activity, intent, 2);
    }

    /**
     * Sends only the client coupon id.
     */
    public static void openClientCouponDetail(Activity activity, String clientCouponId) {
        Intent intent = new Intent(activity, ClientCouponDetailAct.class);
        intent.putExtra("clientCouponId", clientCouponId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends an int type and waits under 26, like openAddCustomPayType.
     */
    public static void openEditCustomPayType(Activity activity, int type) {
        Intent intent = new Intent(activity, EditCustomPayTypeAct.class);
        intent.putExtra("type", type);
        ActivityStarter.getInstance().startForResult(activity, intent, 26);
    }

    /**
     * Starts IndexAct directly on the activity, not through ActivityStarter, with no extras.
     */
    public static void openIndex(Activity activity) {
        UserInfoCache.getUserInfo();
        activity.startActivity(new Intent(activity, IndexAct.class));
    }

    /**
     * Starts the inactive supplier list with no extras.
     */
    public static void openListNoActiveSuppliers(Activity activity) {
        Intent intent = new Intent(activity, ListNoActiveSuppliersAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the modify type and the starting text and waits under 1000.
     */
    public static void openModifyInfo(Activity activity, int modifyType, String initContent) {
        Intent intent = new Intent(activity, ModifyInfoAct.class);
        intent.putExtra("modifyType", modifyType);
        intent.putExtra("initContent", initContent);
        ActivityStarter.getInstance().startForResult(activity, intent, 1000);
    }

    public static void openReceptionRecordDetail(Activity activity, BillDetailResult billDetailResult, boolean finishToHome,
                                                 boolean isFromConsumptionList, boolean isShowEdit) {
        Intent intent = new Intent(activity, ReceptionRecordDetailAct2.class);
        intent.putExtra("BillDetailResult", billDetailResult);
        intent.putExtra("finishToHome", finishToHome);
        intent.putExtra("isFromConsumptionList", isFromConsumptionList);
        intent.putExtra("isShowEdit", isShowEdit);
        // Request code 1023 is also used by openReceptionRecordDetailWithOptions and
        // openEtopVinCapture. A caller that launches more than one of them cannot tell the results
        // apart by code alone.
        ActivityStarter.getInstance().startForResult(activity, intent, 1023);
    }

    /**
     * Sends the card sort detail and waits for no result.
     */
    public static void openSelectMemberCardSort(Activity activity, MemberCardSortDetail memberCardSortDetail) {
        Intent intent = new Intent(activity, SelectMemberCardSortAct.class);
        intent.putExtra("MemberCardSortDetail", memberCardSortDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * The request code is UseBonusAct.bonusType. The deduct cap, stock and bonus travel as strings
     * under "param_" keys.
     */
    public static void openUseBonus(Activity activity, CheckBonus checkBonus, String maxDeductPrice, String stock, String bonus) {
        Intent intent = new Intent(activity, UseBonusAct.class);
        intent.putExtra("param_check_bonus", checkBonus);
        intent.putExtra("param_max_deduct_price", maxDeductPrice);
        intent.putExtra("param_stock", stock);
        intent.putExtra("param_bonus", bonus);
        ActivityStarter.getInstance().startForResult(activity, intent, UseBonusAct.bonusType);
    }

    /**
     * Sends the role and waits under 1.
     */
    public static void openAuthEmployeesDetail(Activity activity, Role role) {
        Intent intent = new Intent(activity, AuthEmployeesDetailAct.class);
        intent.putExtra("role", role);
        ActivityStarter.getInstance().startForResult(activity, intent, 1);
    }

    /**
     * Forwards with isFromReception false and a null car id.
     */
    public static void openClientDetailById(Activity activity, String clientId) {
        openClientDetail(activity, false, clientId, null);
    }

    /**
     * Sends the customer and waits under 33.
     */
    public static void openEditCustomer(Activity activity, Customer customer) {
        Intent intent = new Intent(activity, EditCustomerAct.class);
        intent.putExtra("Customer", customer);
        ActivityStarter.getInstance().startForResult(activity, intent, 33);
    }

    /**
     * Passes the title, hints, dialog text, nullability and length limit straight through, and
     * waits under 4. startInputActivity forwards here unchanged.
     */
    public static void openCommonInputReason(Activity activity, String title, String textInputHint, String textDialogContent, boolean showConfirmDialog,
                                             boolean inputTextNullable, String inputText, int maxInput) {
        Intent intent = new Intent(activity, CommonInputReasonAct.class);
        intent.putExtra("title", title);
        intent.putExtra("textInputHint", textInputHint);
        intent.putExtra("textDialogContent", textDialogContent);
        intent.putExtra("showConfirmDialog", showConfirmDialog);
        intent.putExtra("inputTextNullable", inputTextNullable);
        intent.putExtra("inputText", inputText);
        intent.putExtra("maxInput", maxInput);
        ActivityStarter.getInstance().startForResult(activity, intent, 4);
    }

    /**
     * The dividend withdrawals (分红提现: record type "0", operation "2", statistic "10") of the
     * dividend list's days.
     */
    public static void openShareHolderDividendDetail(Activity activity, String startTime, String endTime) {
        Intent intent = new Intent(activity, ShareHolderDividendDetailAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("recordType", "0");
        intent.putExtra("operationType", "2");
        intent.putExtra("statisticType", "10");
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Generic form of the partner record list. The caller supplies the three type strings that
     * openShareHolderDividendDetail fixes for its own screen.
     */
    public static void openListPartnerAccountRecord(Activity activity, String startTime, String endTime, String recordType, String operationType, String statisticType, PayTypeDetail payTypeDetail) {
        Intent intent = new Intent(activity, ListPartnerAccountRecordAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("recordType", recordType);
        intent.putExtra("operationType", operationType);
        intent.putExtra("statisticType", statisticType);
        intent.putExtra("PayTypeDetail", payTypeDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the more-functions screen with no extras.
     */
    public static void openMoreFunction(Activity activity) {
        Intent intent = new Intent(activity, MoreFunctionAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Adds the print, print-bill and quick-add flags to the extras of openReceptionRecordDetail.
     * toCreatedBillDetail forwards here.
     */
    public static void openReceptionRecordDetailWithOptions(Activity activity, BillDetailResult billDetailResult,
                                                          boolean finishToHome, boolean isFromConsumptionList, boolean isNeedPrint, boolean isNeedPrintBill, boolean isShowEdit, boolean isQuickAddService) {
        Intent intent = new Intent(activity, ReceptionRecordDetailAct2.class);
        intent.putExtra("BillDetailResult", billDetailResult);
        intent.putExtra("finishToHome", finishToHome);
        intent.putExtra("isFromConsumptionList", isFromConsumptionList);
        intent.putExtra("isNeedPrint", isNeedPrint);
        intent.putExtra("isNeedPrintBill", isNeedPrintBill);
        intent.putExtra("isShowEdit", isShowEdit);
        intent.putExtra("isQuickAddService", isQuickAddService);
        ActivityStarter.getInstance().startForResult(activity, intent, 1023);
    }

    /**
     * Select mode of MemberListAct. It sends the bill id, car number and existing cards, and waits
     * under 10010, a code used only here.
     */
    public static void openMemberSelectList(Activity activity, boolean isSelect, String billId, String carNumber, ExistMemberCardList existMemberCardList) {
        Intent intent = new Intent(activity, MemberListAct.class);
        intent.putExtra("isSelect", isSelect);
        intent.putExtra("billId", billId);
        intent.putExtra("carNumber", carNumber);
        intent.putExtra("ExistMemberCardList", existMemberCardList);
        ActivityStarter.getInstance().startForResult(activity, intent, 10010);
    }

    /**
     * Forwards with a null isActive string.
     */
    public static void openUserDetailById(Activity activity, String userId) {
        openUserDetail(activity, userId, null);
    }

    /**
     * Forwards with a null user list.
     */
    public static void openAuthEmployeesEditDefault(Activity activity, Role role) {
        openAuthEmployeesEdit(activity, role, null);
    }

    /**
     * Opens ClientDetailAct2. toClientDetail calls this with isFromReception true and the client's
     * own id, so its client must be non-null.
     */
    public static void openClientDetail(Activity activity, boolean isFromReception, String clientId, String carId) {
        Intent intent = new Intent(activity, ClientDetailAct2.class);
        intent.putExtra("isFromReception", isFromReception);
        intent.putExtra("clientId", clientId);
        intent.putExtra("carId", carId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the address under "param_address" and waits under 1.
     */
    public static void openEditDeliveryAddress(Activity activity, DeliveryAddressDetail address) {
        Intent intent = new Intent(activity, EditDeliveryAddressAct.class);
        intent.putExtra("param_address", address);
        ActivityStarter.getInstance().startForResult(activity, intent, 1);
    }

    /**
     * No extras, and the entered reason returns under 88.
     */
    public static void openInputReverseSettlementReason(Activity activity) {
        Intent intent = new Intent(activity, InputReverseSettlementReasonAct.class);
        ActivityStarter.getInstance().startForResult(activity, intent, 88);
    }

    /**
     * Sends the time window and the in-and-out type.
     */
    public static void openListPayableAndReceivableDetail(Activity activity, String startTime, String endTime, String inventoryInAndOutType) {
        Intent intent = new Intent(activity, ListPayableAndReceivableDetailAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("inventoryInAndOutType", inventoryInAndOutType);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the client, a state string and the selected date string.
     */
    public static void openShowMoreReminding(Activity activity, Client client, String state, String currentSelectDate) {
        Intent intent = new Intent(activity, ShowMoreRemindingAct.class);
        intent.putExtra("Client", client);
        intent.putExtra("state", state);
        intent.putExtra("currentSelectDate", currentSelectDate);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Opens ReceptionRecordDetailEditSelectedItemsAct for a result under 1035, a code used only
     * here.
     */
    public static void openServiceGoodsEdit(Activity activity, String carId, ServiceBillDetail serviceBillDetail, State state) {
        Intent intent = new Intent(activity, ReceptionRecordDetailEditSelectedItemsAct.class);
        intent.putExtra("carId", carId);
        intent.putExtra("ServiceBillDetail", serviceBillDetail);
        intent.putExtra("State", state);
        ActivityStarter.getInstance().startForResult(activity, intent, 1035);
    }

    /**
     * Sends the current parent department and waits under 66.
     */
    public static void openSelectParentDepartmentList(Activity activity, ParentDepartment parentDepartment) {
        Intent intent = new Intent(activity, SelectParentDepartmentListAct.class);
        intent.putExtra("ParentDepartment", parentDepartment);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * Sends the user id and isActive and waits under 1.
     */
    public static void openUserDetail(Activity activity, String userId, String isActive) {
        Intent intent = new Intent(activity, UserDeailAct.class);
        intent.putExtra("userId", userId);
        intent.putExtra("isActive", isActive);
        ActivityStarter.getInstance().startForResult(activity, intent, 1);
    }

    /**
     * Sends the role and its users and waits under 1.
     */
    public static void openAuthEmployeesEdit(Activity activity, Role role, ResponseResult<List<Employee>> roleListUsers) {
        Intent intent = new Intent(activity, AuthEmployeesEditAct.class);
        intent.putExtra("role", role);
        intent.putExtra("roleListUsers", roleListUsers);
        ActivityStarter.getInstance().startForResult(activity, intent, 1);
    }

    /**
     * Sends the level under "ClientLevel" and waits under 3333, a code used only here.
     */
    public static void openEditClientLevel(Activity activity, State clientLevel) {
        Intent intent = new Intent(activity, EditClientLevelAct.class);
        intent.putExtra("ClientLevel", clientLevel);
        ActivityStarter.getInstance().startForResult(activity, intent, 3333);
    }

    /**
     * Sends the department and subdepartment and waits under 66.
     */
    public static void openEditDepartment(Activity activity, Department department, SubDepartment subDepartment) {
        Intent intent = new Intent(activity, EditDepartmentAct.class);
        intent.putExtra("Department", department);
        intent.putExtra("SubDepartment", subDepartment);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * Reached through requestInsuranceLogin with the login URL from the response. The title comes
     * from a string resource, and the page opens in CommonWebViewAct.
     */
    private static void openInsuranceWeb(FragmentActivity activity, String detailURL) {
        WebDetail webDetail = new WebDetail();
        webDetail.title = activity.getString(R.string.insurance_web_title);
        webDetail.detailURL = detailURL;
        webDetail.isInsurance = true;
        // "1" is the same state value that routes here from openFunctionItem.
        webDetail.insuranceType = "1";
        openCommonWebView(activity, webDetail);
    }

    /**
     * Sends the time window and waits for no result.
     */
    public static void openListPayableBills(Activity activity, String startTime, String endTime) {
        Intent intent = new Intent(activity, ListPayableBillsAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * The request code is MultiPayCheckOutAct.REQUEST_CODE. The paid amount travels as a string,
     * alongside the pay-type, coupon, car-wash and bill objects.
     */
    public static void openMultiPayCheckOut(Activity activity, PayTypeRequest payTypeRequest, String paid, CouponAndPayTypeResult couponAndPayTypeResult, boolean isNeedPrintBill,
                                            boolean isFromReceptionDetail, CarWashSaveOrUpdateRequest carWashSaveOrUpdateRequest, boolean isExistReverseSettlement, BillDetailResult billDetailResult) {
        Intent intent = new Intent(activity, MultiPayCheckOutAct.class);
        intent.putExtra("PayTypeRequest", payTypeRequest);
        intent.putExtra("paid", paid);
        intent.putExtra("CouponAndPayTypeResult", couponAndPayTypeResult);
        intent.putExtra("isNeedPrintBill", isNeedPrintBill);
        intent.putExtra("isFromReceptionDetail", isFromReceptionDetail);
        intent.putExtra("isExistReverseSettlement", isExistReverseSettlement);
        intent.putExtra("CarWashSaveOrUpdateRequest", carWashSaveOrUpdateRequest);
        intent.putExtra("BillDetailResult", billDetailResult);
        ActivityStarter.getInstance().startForResult(activity, intent, MultiPayCheckOutAct.REQUEST_CODE);
    }

    /**
     * Forwards with isQuickAddService and isNeedPrintBill both false.
     */
    public static void openReceptionRecordDetailGoodsService(Activity activity, BillDetailResult billDetailResult, boolean isFromReceptionDetail) {
        openReceptionRecordDetailGoodsServiceList(activity, billDetailResult, false, false, isFromReceptionDetail);
    }

    /**
     * Sends the current parent job and waits under 88.
     */
    public static void openSelectParentJobList(Activity activity, JobParent jobParent) {
        Intent intent = new Intent(activity, SelectParentJobListAct.class);
        intent.putExtra("JobParent", jobParent);
        ActivityStarter.getInstance().startForResult(activity, intent, 88);
    }

    /**
     * Starts the VIP feature detail with no extras.
     */
    public static void openVipFeatureDetail(Activity activity) {
        Intent intent = new Intent(activity, VipFeatureDetailAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the auto parts detail with no extras.
     */
    public static void openAutoPartsDetail(Activity activity) {
        Intent intent = new Intent(activity, AutoPartsDetailAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Forwards with car-number search on, the same as openClientListDefault.
     */
    public static void openClientListIncludeCarNumber(Activity activity) {
        openClientListWithCarNumber(activity, true);
    }

    /**
     * The request code is EditDispatchAct.REQUEST_CODE_EDIT_DISPATCH.
     */
    public static void openEditDispatch(Activity activity, BillResult billResult, DispatchDetailResult dispatchDetailResult) {
        Intent intent = new Intent(activity, EditDispatchAct.class);
        intent.putExtra("BillResult", billResult);
        intent.putExtra("DispatchDetailResult", dispatchDetailResult);
        ActivityStarter.getInstance().startForResult(activity, intent, EditDispatchAct.REQUEST_CODE_EDIT_DISPATCH);
    }

    /**
     * Reached through requestSuperCarInsuranceLogin. It differs from openInsuranceWeb in its fixed
     * title and its insurance type.
     */
    private static void openSuperCarInsuranceWeb(FragmentActivity activity, String detailURL) {
        WebDetail webDetail = new WebDetail();
        webDetail.title = "超级车险";
        webDetail.detailURL = detailURL;
        webDetail.isInsurance = true;
        // "2" is the same state value that routes here from openFunctionItem, where desc must also
        // be "insuranceType".
        webDetail.insuranceType = "2";
        openCommonWebView(activity, webDetail);
    }

    /**
     * Uses the lower-case key "payTypeDetail", while the other statistic screens use
     * "PayTypeDetail".
     */
    public static void openListReceiptAndPaymentRecord(Activity activity, String startTime, String endTime, String type, PayTypeDetail payTypeDetail) {
        Intent intent = new Intent(activity, ListReceiptAndPaymentRecordAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("type", type);
        intent.putExtra("payTypeDetail", payTypeDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Multi-select counterpart of openSelectPayTypeList with the same three extras, and no result.
     */
    public static void openMultiSelectPayTypeList(Activity activity, String type, String paid, SelectPayTypeResult selectPayTypeResult) {
        Intent intent = new Intent(activity, MultiSelectPayTypeListAct.class);
        intent.putExtra("type", type);
        intent.putExtra("paid", paid);
        intent.putExtra("SelectPayTypeResult", selectPayTypeResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * ReceptionRecordDetailGoodsServiceListAct2 is reached from three launchers that differ only
     * in which flags they set.
     */
    public static void openReceptionRecordDetailGoodsServiceList(Activity activity, BillDetailResult billDetailResult, boolean isQuickAddService, boolean isNeedPrintBill, boolean isFromReceptionDetail) {
        Intent intent = new Intent(activity, ReceptionRecordDetailGoodsServiceListAct2.class);
        intent.putExtra("BillDetailResult", billDetailResult);
        intent.putExtra("isQuickAddService", isQuickAddService);
        intent.putExtra("isNeedPrintBill", isNeedPrintBill);
        intent.putExtra("isFromReceptionDetail", isFromReceptionDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends type, paid and the current selection with no result. startSelectPayType forwards here.
     */
    public static void openSelectPayTypeList(Activity activity, String type, String paid, SelectPayTypeResult selectPayTypeResult) {
        Intent intent = new Intent(activity, SelectPayTypeListAct.class);
        intent.putExtra("type", type);
        intent.putExtra("paid", paid);
        intent.putExtra("SelectPayTypeResult", selectPayTypeResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the VIP package list with no extras.
     */
    public static void openVipFeaturePackageList(Activity activity) {
        Intent intent = new Intent(activity, VipFeaturePackageListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the current recognition type and the time window and waits under 1.
     */
    public static void openFiltrateCameraDiscernCondition(Activity activity, BaseState baseState, String startTime, String endTime) {
        Intent intent = new Intent(activity, FiltrateCameraDiscernConditionAct.class);
        intent.putExtra("selectDiscernType", baseState);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        ActivityStarter.getInstance().startForResult(activity, intent, 1);
    }

    /**
     * Starts the auto parts list with no extras.
     */
    public static void openAutoPartsList(Activity activity) {
        Intent intent = new Intent(activity, AutoPartsListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Opens ClientListAct for a result under 1024. toSelectClient opens the same screen under 88
     * with a different flag.
     */
    public static void openClientListWithCarNumber(Activity activity,
                                                boolean isSearchIncludeCarNumber) {
        Intent intent = new Intent(activity, ClientListAct.class);
        intent.putExtra("isSearchIncludeCarNumber", isSearchIncludeCarNumber);
        ActivityStarter.getInstance().startForResult(activity, intent, 1024);
    }

    /**
     * Calls startActivityForResult on the activity with code 10. toAddInventoryLocation forwards
     * here.
     */
    public static void openEditInventoryLocation(Activity activity, StoreRoomDetail storeRoomDetail, Location location) {
        Intent intent = new Intent(activity, EditInventoryLocationAct.class);
        intent.putExtra("StoreRoomDetail", storeRoomDetail);
        intent.putExtra("Location", location);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * Sends the deposit and the client id.
     */
    public static void openInvalidDeposit(Activity activity, String clientId, DepositDetail depositDetail) {
        Intent intent = new Intent(activity, InvalidDepositAct.class);
        intent.putExtra("DepositDetail", depositDetail);
        intent.putExtra("ClientId", clientId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the time window and the pay-type detail.
     */
    public static void openListRepaidBills(Activity activity, String startTime, String endTime, PayTypeDetail payTypeDetail) {
        Intent intent = new Intent(activity, ListRepaidBillsAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("PayTypeDetail", payTypeDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * With isSelect true the address book is awaited under request code 0. With false it is
     * started plainly; the flag goes in either way.
     */
    public static void openMyDeliveryAddress(Activity activity, boolean isSelect) {
        Intent intent = new Intent(activity, MyDeliveryAddressAct.class);
        intent.putExtra("param_is_select", isSelect);
        if (isSelect) {
            ActivityStarter.getInstance().startForResult(activity, intent, 0);
        } else {
            ActivityStarter.getInstance().start(activity, intent);
        }
    }

    public static void openReceptionSelectMemberCard(Activity activity, BillQueryCarResult billQueryCarResult) {
        Intent intent = new Intent(activity, ReceptionSelectMemberCardAct.class);
        // The result is handed over through a static field instead of the intent
        ReceptionSelectMemberCardAct.billQueryCarResult = billQueryCarResult;
        ActivityStarter.getInstance().startForResult(activity, intent, 1038);
    }

    /**
     * Same screen as openSelectPayTypeList, but without a current selection and for a result under
     * 66.
     */
    public static void startSelectShippingPayType(Activity activity, String type, String paid) {
        Intent intent = new Intent(activity, SelectPayTypeListAct.class);
        intent.putExtra("type", type);
        intent.putExtra("paid", paid);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * Starts the voice settings with no extras.
     */
    public static void openVoiceSetting(Activity activity) {
        Intent intent = new Intent(activity, VoiceSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Opens AddCarInfoAct with no extras.
     */
    public static void openAddCarInfo(Activity activity) {
        Intent intent = new Intent(activity, AddCarInfoAct.class);
        // The car list reads the new car back under AddCarInfoFragment.delayMillis.
        ActivityStarter.getInstance().startForResult(activity, intent, AddCarInfoFragment.delayMillis);
    }

    /**
     * Starts AutoPartsSearchAct with no extras. openSearch forwards here.
     */
    public static void openAutoPartsSearch(Activity activity) {
        Intent intent = new Intent(activity, AutoPartsSearchAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Waits under 88 with the member-add flag.
     */
    public static void toSelectClient(Activity activity, boolean isMemberAdd) {
        Intent intent = new Intent(activity, ClientListAct.class);
        intent.putExtra("isMemberAdd", isMemberAdd);
        ActivityStarter.getInstance().startForResult(activity, intent, 88);
    }

    /**
     * Sends the bill under "BillDetailResult".
     */
    public static void openEditInventoryMaterial(Activity activity, BillDetailResult billDetailResult) {
        Intent intent = new Intent(activity, EditInventoryMaterialAct.class);
        intent.putExtra("BillDetailResult", billDetailResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * InventoryAddOtherPurchaseBillAct is reached from three launchers. Only this one sends the
     * goods line, and it waits under 1000.
     */
    public static void openInventoryAddOtherPurchaseBill(Activity activity, GoodsBillDetail goodsBillDetail) {
        Intent intent = new Intent(activity, InventoryAddOtherPurchaseBillAct.class);
        intent.putExtra("GoodsBillDetail", goodsBillDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 1000);
    }

    /**
     * Starts the undispatched bill list with no extras.
     */
    public static void openListUndispatchedBills(Activity activity) {
        Intent intent = new Intent(activity, ListUndispatchedBillsAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the order list with no extras.
     */
    public static void openMyOrder(Activity activity) {
        Intent intent = new Intent(activity, MyOrderAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts directly on the activity with the phone and the check result.
     */
    public static void openRegisterCompany(Activity activity, String phone, CheckResult checkResult) {
        Intent intent = new Intent(activity, RegisterCompanyAct.class);
        intent.putExtra("phone", phone);
        intent.putExtra("CheckResult", checkResult);
        activity.startActivity(intent);
    }

    /**
     * Calls startActivityForResult on the activity with code 88. The subtype and the revenue type
     * go under the same keys that openEditRevenueSubtype uses.
     */
    public static void openSelectRevenueItem(Activity activity, FindRevenueSubTypeDetail findRevenueSubTypeDetail, String revenueType) {
        Intent intent = new Intent(activity, SelectRevenueItemRightPopupWindow.class);
        intent.putExtra("FindRevenueSubTypeDetail", findRevenueSubTypeDetail);
        intent.putExtra("revenueType", revenueType);
        activity.startActivityForResult(intent, 88);
    }

    /**
     * Sends the preview parameters and an int open type, and waits under 3.
     */
    public static void openWXPushPreview(Activity activity, int openType, WXPushPreviewsPagerParam param) {
        Intent intent = new Intent(activity, WXPushPreviewAct.class);
        intent.putExtra("WXPushPreviewsPagerParam", param);
        intent.putExtra("openType", openType);
        ActivityStarter.getInstance().startForResult(activity, intent, 3);
    }

    /**
     * An implicit MAIN intent with the HOME category and no target class, so the system picks the
     * home screen app.
     */
    public static void openHomeLauncher(Activity activity) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts AutoPartsSearchAct2 with no extras.
     */
    public static void openAutoPartsSearch2(Activity activity) {
        Intent intent = new Intent(activity, AutoPartsSearchAct2.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the cloud goods under "CloudGoodsInfo".
     */
    public static void openCloudGoodsDetail(Activity activity, CloudGoodsInfo cloudGoodsInfo) {
        Intent intent = new Intent(activity, CloudGoodsDetailAct.class);
        intent.putExtra("CloudGoodsInfo", cloudGoodsInfo);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Calls startActivityForResult on the activity with code 10.
     */
    public static void openEditInventoryRoom(Activity activity, StoreRoomDetail storeRoomDetail) {
        Intent intent = new Intent(activity, EditInventoryRoomAct.class);
        intent.putExtra("StoreRoomDetail", storeRoomDetail);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * Sends the purchase under "purchaseDetail" and waits for no result.
     */
    public static void openInventoryAddOtherPurchaseBillFromPurchase(Activity activity, PurchaseDetail purchaseDetail) {
        Intent intent = new Intent(activity, InventoryAddOtherPurchaseBillAct.class);
        intent.putExtra("purchaseDetail", purchaseDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Order matters: onLogout receives the cached user info before clearUserInfo empties the
     * cache. The registered screens are then finished, and the login screen is started from the
     * given activity.
     */
    public static void logoutAndOpenLogin(Activity activity) {
        AccountUtil.onLogout(activity, UserInfoCache.getUserInfo());
        UserInfoCache.clearUserInfo();
        finishAllActivities();
        activity.startActivity(new Intent(activity, LoginAct.class));
    }

    /**
     * Sends the time window, the revenue subtype id and name, and the pay-type detail.
     */
    public static void openOtherIncomeOrExpenses(Activity activity, String startTime, String endTime, String revenueSubtypeId, String revenueSubType, PayTypeDetail payTypeDetail) {
        Intent intent = new Intent(activity, OtherIncomeOrExpensesAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("revenueSubtypeId", revenueSubtypeId);
        intent.putExtra("RevenueSubType", revenueSubType);
        intent.putExtra("PayTypeDetail", payTypeDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts directly on the activity with the phone and the register type.
     */
    public static void openRegisterInfo(Activity activity, String phone, String registerType) {
        Intent intent = new Intent(activity, RegisterInfoAct.class);
        intent.putExtra("phone", phone);
        intent.putExtra("registerType", registerType);
        activity.startActivity(intent);
    }

    /**
     * Sends the deadline type and waits under 55.
     */
    public static void openSelectReverseSettlementDate(Activity activity, String reverseSettlementDeadlineType) {
        Intent intent = new Intent(activity, SelectReverseSettlementDateAct.class);
        intent.putExtra("reverseSettlementDeadlineType", reverseSettlementDeadlineType);
        ActivityStarter.getInstance().startForResult(activity, intent, 55);
    }

    /**
     * Starts the web login screen with no extras.
     */
    public static void openWebLogin(Activity activity) {
        Intent intent = new Intent(activity, WebLoginAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Guards only the activity. A null message is passed on to showConfirmDialog unchanged.
     */
    public static void showDialogIfNotNull(Activity activity, String msg) {
        if (activity == null) {
            return;
        }
        showConfirmDialog(activity, msg);
    }

    /**
     * Starts the auto parts shop detail with no extras.
     */
    public static void openAutoPartsShopDetail(Activity activity) {
        Intent intent = new Intent(activity, AutoPartsShopDetailAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the cloud goods list with no extras.
     */
    public static void openCloudGoodsList(Activity activity) {
        Intent intent = new Intent(activity, CloudGoodsListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the job under "SubJob" and waits under 66.
     */
    public static void openEditJob(Activity activity, SubJob subJob) {
        Intent intent = new Intent(activity, EditJobAct.class);
        intent.putExtra("SubJob", subJob);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * Sends only the inventory-index flag and waits under 1000. toAddPurchaseBill forwards here.
     */
    public static void openInventoryAddOtherPurchaseBillByInventory(Activity activity, boolean isFromInventoryIndex) {
        Intent intent = new Intent(activity, InventoryAddOtherPurchaseBillAct.class);
        intent.putExtra("isFromInventoryIndex", isFromInventoryIndex);
        ActivityStarter.getInstance().startForResult(activity, intent, 1000);
    }

    /**
     * Sends the bill under "BillDetailResult".
     */
    public static void openMaintenanceAddInfo(Activity activity, BillDetailResult bdResult) {
        Intent intent = new Intent(activity, MaintenanceAddInfoAct.class);
        intent.putExtra("BillDetailResult", bdResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the revenue detail, the time window and the subtype name.
     */
    public static void openOtherIncomeOrExpensesDetail(Activity activity, String startTime, String endTime, String revenueSubType, FindRevenueDetail findRevenueDetail) {
        Intent intent = new Intent(activity, OtherIncomeOrExpensesDetailAct.class);
        intent.putExtra("FindRevenueDetail", findRevenueDetail);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("RevenueSubType", revenueSubType);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the car info under "CarInfo".
     */
    public static void openRemindingAdd(Activity activity, CarInfo carInfo) {
        Intent intent = new Intent(activity, RemindingAddAct.class);
        intent.putExtra("CarInfo", carInfo);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * The row position and company id travel with the current role selection, and the result
     * returns under 55.
     */
    public static void openSelectRoleList(Activity activity, SelectRoleListResult selectRoleListResult, int position, String companyId) {
        Intent intent = new Intent(activity, SelectRoleListAct.class);
        intent.putExtra("position", position);
        intent.putExtra("companyId", companyId);
        intent.putExtra("SelectRoleListResult", selectRoleListResult);
        ActivityStarter.getInstance().startForResult(activity, intent, 55);
    }

    /**
     * Sends the request object under its class name.
     */
    public static void openWorkBenchOperationIndex(Activity activity, WorkBenchOperationIndexRequest workBenchOperationIndexRequest) {
        Intent intent = new Intent(activity, WorkBenchOperationIndexAct.class);
        intent.putExtra("WorkBenchOperationIndexRequest", workBenchOperationIndexRequest);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Calls finish on each registered screen. The list is not emptied here: in this class entries
     * leave it only through removeActivity.
     */
    public static void finishAllActivities() {
        for (BaseFragAct act : activityStack) {
            act.finish();
        }
    }

    /**
     * Sends the balance string. startWalletRecharge passes null.
     */
    public static void openBalanceRecharge(Activity activity, String balance) {
        Intent intent = new Intent(activity, BalanceRechargeAct.class);
        intent.putExtra("balance", balance);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends only the cloud service item id.
     */
    public static void openCloudServiceDetail(Activity activity, String cloudServiceItemId) {
        Intent intent = new Intent(activity, CloudServiceDetailAct.class);
        intent.putExtra("CloudServiceItemId", cloudServiceItemId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts directly on the activity with the package item.
     */
    public static void openEditMemberPackage(Activity activity, PackageItemDetail packageItemDetail) {
        Intent intent = new Intent(activity, EditMemberPackageAct.class);
        intent.putExtra("PackageItemDetail", packageItemDetail);
        activity.startActivity(intent);
    }

    /**
     * Sends the material bill and the car id.
     */
    public static void openInventoryAddPickingBill(Activity activity, MaterialBill materialBill, String carId) {
        Intent intent = new Intent(activity, InventoryAddPickingBillAct.class);
        intent.putExtra("MaterialBill", materialBill);
        intent.putExtra("carId", carId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the project name and id under "param_maintenance_project_" keys.
     */
    public static void openMaintenanceBrandSetting(Activity activity, String projectName, String projectId) {
        Intent intent = new Intent(activity, MaintenanceBrandSettingAct.class);
        intent.putExtra("param_maintenance_project_name", projectName);
        intent.putExtra("param_maintenance_project_id", projectId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends only the other-inventory-out bill id.
     */
    public static void openOtherInventoryOutDetail(Activity activity, String otherInventoryOutBillId) {
        Intent intent = new Intent(activity, OtherInventoryOutDetailAct.class);
        intent.putExtra("otherInventoryOutBillId", otherInventoryOutBillId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the reminding booking list with no extras.
     */
    public static void openRemindingBookingList(Activity activity) {
        Intent intent = new Intent(activity, RemindingBookingListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the company and the cloud goods and tag ids, and waits under 78, a code used only
     * here.
     */
    public static void openSelectSaleSupplierList(Activity activity, Company company, String cloudGoodsId, String cloudTagId) {
        Intent intent = new Intent(activity, SelectSaleSupplierListAct.class);
        intent.putExtra("selectCompany", company);
        intent.putExtra("cloudGoodsId", cloudGoodsId);
        intent.putExtra("cloudTagId", cloudTagId);
        ActivityStarter.getInstance().startForResult(activity, intent, 78);
    }

    /**
     * Starts the bill settings with no extras.
     */
    public static void openBillSetting(Activity activity) {
        Intent intent = new Intent(activity, BillSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Compares by reference. If current was never registered, every registered screen is finished;
     * entries stay in the list.
     */
    public static void finishOtherActivities(BaseFragAct current) {
        Iterator<BaseFragAct> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            BaseFragAct activity = iterator.next();
            if (activity != current) {
                activity.finish();
            }
        }
    }

    /**
     * Starts the bill source type list with no extras.
     */
    public static void openBillListSourceType(Activity activity) {
        Intent intent = new Intent(activity, BillListSourceTypeAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the cloud service list with no extras.
     */
    public static void openCloudServiceList(Activity activity) {
        Intent intent = new Intent(activity, CloudServiceListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the revenue detail and waits under 99.
     */
    public static void openEditRevenue(Activity activity, FindRevenueDetail findRevenueDetail) {
        Intent intent = new Intent(activity, EditRevenueAct.class);
        intent.putExtra("FindRevenueDetail", findRevenueDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 99);
    }

    /**
     * Sends the purchase result and the purchase and waits under 2222.
     */
    public static void openInventoryAddPurchaseBill(Activity activity, InventoryAddPurchaseBillResult inventoryAddPurchaseBillResult, PurchaseDetail purchaseDetail) {
        Intent intent = new Intent(activity, InventoryAddPurchaseBillAct.class);
        intent.putExtra("InventoryAddPurchaseBillResult", inventoryAddPurchaseBillResult);
        intent.putExtra("PurchaseDetail", purchaseDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 2222);
    }

    /**
     * Sends the bill and the maintenance detail.
     */
    public static void openMaintenanceDetail(Activity activity, BillDetailResult billDetailResult, MaintenanceDetail maintenanceDetail) {
        Intent intent = new Intent(activity, MaintenanceDetailAct.class);
        intent.putExtra("BillDetailResult", billDetailResult);
        intent.putExtra("MaintenanceDetail", maintenanceDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the list State under "State".
     */
    public static void openOtherInventoryOutListBill(Activity activity, State state) {
        Intent intent = new Intent(activity, OtherInventoryOutListBillAct.class);
        intent.putExtra("State", state);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the reminder under "Reminding".
     */
    public static void openReminderClose(Activity activity, Reminding reminding) {
        Intent intent = new Intent(activity, ReminderCloseAct.class);
        intent.putExtra("Reminding", reminding);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Forwards with isEditService false.
     */
    public static void openSelectServiceCategoryDefault(Activity activity) {
        openSelectServiceCategory(activity, false);
    }

    /**
     * Starts the work time list with no extras.
     */
    public static void openAttendanceWorkTimeList(Activity activity) {
        Intent intent = new Intent(activity, AttendanceWorkTimeListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Matches the fully qualified class name. For example,
     * "com.jalvonex.supercarstore.activity.IndexAct" keeps every registered IndexAct and finishes
     * the rest, while the simple name "IndexAct" matches nothing and finishes all registered
     * screens.
     */
    public static void finishActivitiesExceptClass(String className) {
        Iterator<BaseFragAct> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            BaseFragAct activity = iterator.next();
            if (!activity.getClass().getName().equals(className)) {
                activity.finish();
            }
        }
    }

    /**
     * Sends the client under lower-case "client" and waits under 17, a code used only here.
     */
    public static void openBindCar(Activity activity, Client client) {
        Intent intent = new Intent(activity, BindCarAct.class);
        intent.putExtra("client", client);
        ActivityStarter.getInstance().startForResult(activity, intent, 17);
    }

    /**
     * Starts the collected personal info list with no extras.
     */
    public static void openCollectedPersonalInfoList(Activity activity) {
        Intent intent = new Intent(activity, CollectedPersonalInfoListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Same extras as openSelectRevenueItem, sent to the subtype editor without a result.
     */
    public static void openEditRevenueSubtype(Activity activity, FindRevenueSubTypeDetail findRevenueSubTypeDetail, String revenueType) {
        Intent intent = new Intent(activity, EditRevenueSubtypeAct.class);
        intent.putExtra("FindRevenueSubTypeDetail", findRevenueSubTypeDetail);
        intent.putExtra("revenueType", revenueType);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Waits under 999, a code used only here. toAddPurchaseOutBill forwards here.
     */
    public static void openInventoryAddPurchaseOutBill(Activity activity, PurchaseOutDetail purchaseOutDetail) {
        Intent intent = new Intent(activity, InventoryAddPurchaseOutBillAct.class);
        intent.putExtra("purchaseOutDetail", purchaseOutDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 999);
    }

    /**
     * Sends the car detail result under "CarInfoDetailResult".
     */
    public static void openMaintenanceManual(Activity activity, CarInfoDetailResult carInfoDetailResult) {
        Intent intent = new Intent(activity, MaintenanceManualAct.class);
        intent.putExtra("CarInfoDetailResult", carInfoDetailResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends an int type, the time window, the chain-control flag, and the company id and name.
     */
    public static void openOutputValueAnalysis(Activity activity, int type, String startTime, String endTime, boolean isFromChainControl, String companyId, String companyName) {
        Intent intent = new Intent(activity, OutputValueAnalysisAct.class);
        intent.putExtra("type", type);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("isFromChainControl", isFromChainControl);
        intent.putExtra("companyId", companyId);
        intent.putExtra("companyName", companyName);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the closed reminding list with no extras.
     */
    public static void openRemindingClosedList(Activity activity) {
        Intent intent = new Intent(activity, RemindingClosedListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Calls startActivityForResult on the activity with code 11.
     */
    public static void openSelectServiceCategory(Activity activity, boolean isEditService) {
        Intent intent = new Intent(activity, SelectServiceCategoryAct.class);
        intent.putExtra("isEditService", isEditService);
        activity.startActivityForResult(intent, 11);
    }

    /**
     * Same construction as openUserAgreement with a different title and page, again opened with
     * isFromBanner false and sharing off.
     */
    public static void openPrivacyPolicy(Activity activity) {
        WebDetail webDetail = new WebDetail();
        webDetail.title = "隐私政策";
        webDetail.detailURL = "https://www.vendor.example/agreement/iOS.html";
        webDetail.isShare = false;
        openAdWebView(activity, webDetail, false);
    }

    /**
     * The two conditions cover every SDK level. From 9 upward the intent is the app details
     * settings action with a "package:" URI built from the running package name; the else branch
     * names the settings component explicitly. Both start directly under code 33.
     */
    public static void openAppPermissionSettings(Activity activity) {
        Intent intent = new Intent();
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (sdkInt <= 8) {
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivityForResult(intent, 33);
    }

    /**
     * Sends the booking settings and waits under 13, a code used only here.
     */
    public static void openBookingAlarmNumSetting(Activity activity, BookingSetting bookingSetting) {
        Intent intent = new Intent(activity, BookingAlarmNumSettingAct.class);
        intent.putExtra("BookingSetting", bookingSetting);
        ActivityStarter.getInstance().startForResult(activity, intent, 13);
    }

    /**
     * Sends the text detail, the add-category flag and up to four category objects, and waits
     * under 1000.
     */
    public static void openCommonEditText(Activity activity, CommonEditTextDetail commonEditTextDetail, boolean isAddCategory, ServiceCategory serviceCategory,
                                          ServiceSubCategory serviceSubCategory, GoodsCategory goodsCategory, GoodsSubCategory goodsSubCategory) {
        Intent intent = new Intent(activity, CommonEditTextAct.class);
        intent.putExtra("CommonEditTextDetail", commonEditTextDetail);
        intent.putExtra("ServiceCategory", serviceCategory);
        intent.putExtra("ServiceSubCategory", serviceSubCategory);
        intent.putExtra("GoodsCategory", goodsCategory);
        intent.putExtra("GoodsSubCategory", goodsSubCategory);
        intent.putExtra("isAddCategory", isAddCategory);
        ActivityStarter.getInstance().startForResult(activity, intent, 1000);
    }

    /**
     * Sends the role detail and waits under 88.
     */
    public static void openEditRole(Activity activity, RoleDetail roleDetail) {
        Intent intent = new Intent(activity, EditRoleAct.class);
        intent.putExtra("RoleDetail", roleDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 88);
    }

    /**
     * The request code is InventoryAddStockTakingBillAct.DEFAULT_MODE. toAddStockTakingBill
     * forwards here.
     */
    public static void openInventoryAddStockTakingBill(Activity activity, StockTakingBillDetail stockTakingBillDetail) {
        Intent intent = new Intent(activity, InventoryAddStockTakingBillAct.class);
        intent.putExtra("StockTakingBillDetail", stockTakingBillDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, InventoryAddStockTakingBillAct.DEFAULT_MODE);
    }

    /**
     * Same screen as openMaintenanceManual, with a maintenance detail and a bill in place of the
     * car detail.
     */
    public static void openMaintenanceManualWithResult(Activity activity, MaintenanceDetail maintenanceDetail, BillDetailResult billDetailResult) {
        Intent intent = new Intent(activity, MaintenanceManualAct.class);
        intent.putExtra("MaintenanceDetail", maintenanceDetail);
        intent.putExtra("BillDetailResult", billDetailResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the time window, the item type and the category statistic.
     */
    public static void openOutputValueDetail(Activity activity, String startTime, String endTime, String itemType,
                                             GoodsOrServiceStatisticsBySecondCategory category) {
        Intent intent = new Intent(activity, OutputValueDetailAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("itemType", itemType);
        intent.putExtra("GoodsOrServiceStatisticsBySecondCategory", category);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends only the reminder id. toRemindingDetail forwards here.
     */
    public static void openRemindingDetail(Activity activity, String remindingId) {
        Intent intent = new Intent(activity, RemindingDetailAct.class);
        intent.putExtra("remindingId", remindingId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Calls startActivityForResult on the activity with code 14. selected is a Boolean, so null is
     * allowed.
     */
    public static void openSelectServiceType(Activity activity, BookingSelectServices bookingSelectServices, Boolean selected) {
        Intent intent = new Intent(activity, SelectServiceTypeAct.class);
        intent.putExtra("BookingSelectServices", bookingSelectServices);
        intent.putExtra("selected", selected);
        activity.startActivityForResult(intent, 14);
    }

    /**
     * isPurchased is true only when the cached user has version info whose usingState equals
     * "BOUGHT". A missing user or missing version info falls through to false.
     */
    public static void openVersionOrIntroduce(Activity activity) {
        UserInfo userInfo = UserInfoCache.getUserInfo();
        if (userInfo != null) {
            CompanyVersionInfo versionInfo = userInfo.versionInfo;
            if (versionInfo != null) {
                openSellVersionsIntroduce(activity, versionInfo.usingState.equals("BOUGHT"));
                return;
            }
        }
        openSellVersionsIntroduce(activity, false);
    }

    /**
     * Launches a screen named by a class name and waits under 1024. It requires a non-null
     * subFunctionItem, since its fields are read without a check.
     */
    public static void openSubFunctionClass(FragmentActivity activity, String userId, String className, SubFunctionItem subFunctionItem) {
        try {
            // Creates an instance only to obtain its Class object for the explicit Intent.
            Object obj = Class.forName(className).newInstance();
            Intent intent = new Intent(activity, obj.getClass());
            intent.putExtra("userId", userId);
            Params params = subFunctionItem.params;
            // Without params, the type, state and inventory-manager extras are left unset.
            if (params != null) {
                intent.putExtra("type", params.type);
                intent.putExtra("State", subFunctionItem.params.state);
                intent.putExtra("isFromInventoryManager", subFunctionItem.params.isFromInventoryManager);
            }
            // A count such as "3" sets both waitPickingNum and waitPurchaseNum to 3; an empty
            // string or "0" sets neither.
            if (!TextUtils.isEmpty(subFunctionItem.num) && Integer.valueOf(subFunctionItem.num).intValue() > 0) {
                intent.putExtra("waitPickingNum", Integer.valueOf(subFunctionItem.num));
                intent.putExtra("waitPurchaseNum", Integer.valueOf(subFunctionItem.num));
            }
            // Set unconditionally, whatever screen the class name names.
            intent.putExtra("isCheckDetail", true);
            ActivityStarter.getInstance().startForResult(activity, intent, 1024);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the booking settings and waits under 15, which openBookingCancelReasonList also uses.
     */
    public static void openBookingArriveRemind(Activity activity, BookingSetting bookingSetting) {
        Intent intent = new Intent(activity, BookingArriveRemindAct.class);
        intent.putExtra("BookingSetting", bookingSetting);
        ActivityStarter.getInstance().startForResult(activity, intent, 15);
    }

    /**
     * Sends the current filter and waits under 2222.
     */
    public static void openCommonFilterInAndOutBill(Activity activity, CommonFilterInAndOutBillInfo info) {
        Intent intent = new Intent(activity, CommonFilterInAndOutBillAct.class);
        intent.putExtra("CommonFilterInAndOutBillInfo", info);
        ActivityStarter.getInstance().startForResult(activity, intent, 2222);
    }

    /**
     * Sends the source type under its class name with no result.
     */
    public static void openEditSourceType(Activity activity, SourceTypeInfo sourceTypeInfo) {
        Intent intent = new Intent(activity, EditSourceTypeAct.class);
        intent.putExtra("SourceTypeInfo", sourceTypeInfo);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the inventory base settings with no extras.
     */
    public static void openInventoryBaseSetting(Activity activity) {
        Intent intent = new Intent(activity, InventoryBaseSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the maintenance project list with no extras.
     */
    public static void openMaintenanceProject(Activity activity) {
        Intent intent = new Intent(activity, MaintenanceProjectAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the first category, the time window and the item type.
     */
    public static void openOutputValueNextLevelCategoryDetailList(Activity activity, FirstCategoryDetail firstCategoryDetail, String startTime, String endTime, String itemType) {
        Intent intent = new Intent(activity, OutputValueNextLevelCategoryDetailListAct.class);
        intent.putExtra("FirstCategoryDetail", firstCategoryDetail);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("itemType", itemType);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the reminder under "Reminding".
     */
    public static void openRemindingEdit(Activity activity, Reminding reminding) {
        Intent intent = new Intent(activity, RemindingEditAct.class);
        intent.putExtra("Reminding", reminding);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Waits under 55. openSelectShareCompany forwards here.
     */
    public static void openSelectShareCompanyList(Activity activity, SelectShareCompanyResult selectShareCompanyResult, int type) {
        Intent intent = new Intent(activity, SelectShareCompanyListAct.class);
        intent.putExtra("SelectShareCompanyResult", selectShareCompanyResult);
        intent.putExtra("type", type);
        ActivityStarter.getInstance().startForResult(activity, intent, 55);
    }

    /**
     * Derives isPurchased by the same rule as openVersionOrIntroduce and also
     * passes the cloud storage bean.
     */
    public static void openSellVersionsIntroduce(Activity activity, CloudStorageBean cloudStorageBean) {
        Intent intent = new Intent(activity, SellVersionsIntroduceAct.class);
        UserInfo userInfo = UserInfoCache.getUserInfo();
        CompanyVersionInfo versionInfo;
        if (userInfo != null && (versionInfo = userInfo.versionInfo) != null) {
            intent.putExtra("isPurchased", versionInfo.usingState.equals("BOUGHT"));
        } else {
            intent.putExtra("isPurchased", false);
        }
        intent.putExtra("CloudStorageBean", cloudStorageBean);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Checks run in a fixed order: a non-empty upgrade text wins, then the pay icon, then routing
     * by class name. For example, an item with both upgradeDesc "x" and showPayIcon true shows
     * only the toast.
     */
    public static void openFunctionItem(FragmentActivity activity, SubFunctionItem subFunctionItem) {
        if (!TextUtils.isEmpty(subFunctionItem.upgradeDesc)) {
            ToastUtils.showSampleToast(activity, subFunctionItem.upgradeDesc);
            return;
        }
        if (subFunctionItem.showPayIcon) {
            DialogUtils.showPayDialog(activity);
            return;
        }
        String routingClass = subFunctionItem.routingClass;
        UserInfo userInfo;
        String userId;
        // A user id is taken only for the personal performance screen and only when a user is
        // cached; every other route gets "".
        if ("com.jalvonex.supercarstore.activity.PersonalPerformanceManageAct".equals(routingClass)
                && (userInfo = UserInfoCache.getUserInfo()) != null) {
            userId = userInfo.userId;
        } else {
            userId = "";
        }
        // The web view class is not launched by name. Instead, the item's state picks one of the
        // two insurance logins, and any other state starts nothing.
        if ("com.jalvonex.supercarstore.activity.CommonWebViewAct".equals(routingClass)) {
            Params params = subFunctionItem.params;
            if (params != null) {
                State state = params.state;
                if (state != null) {
                    // For example, desc "insuranceType" with value "2" takes this branch, while
                    // desc "insuranceType" with value "1" falls to the next check.
                    if ("insuranceType".equals(state.desc) && "2".equals(params.state.value)) {
                        requestSuperCarInsuranceLogin(activity);
                    } else if ("1".equals(params.state.value)) {
                        requestInsuranceLogin(activity);
                    }
                }
            }
        } else {
            // The resolved userId goes to openSubFunctionClass, which puts it under "userId".
            openSubFunctionClass(activity, userId, routingClass, subFunctionItem);
        }
    }

    /**
     * Sends the booking bill id and waits under 15.
     */
    public static void openBookingCancelReasonList(Activity activity, String bookingBillId) {
        Intent intent = new Intent(activity, BookingCancelReasonListAct.class);
        intent.putExtra("bookingBillId", bookingBillId);
        ActivityStarter.getInstance().startForResult(activity, intent, 15);
    }

    /**
     * Sends the type, filter info and two flags, and waits under 1111, shared with
     * openCommonSelectPayType.
     */
    public static void openCommonFilterSelectGoods(Activity activity, String type, CommonFilterSelectGoodsInfo info, boolean isNeedSwitch, boolean isShowInventory) {
        Intent intent = new Intent(activity, CommonFilterSelectGoodsAct.class);
        intent.putExtra("type", type);
        intent.putExtra("CommonFilterSelectGoodsInfo", info);
        intent.putExtra("isNeedSwitch", isNeedSwitch);
        intent.putExtra("isShowInventory", isShowInventory);
        ActivityStarter.getInstance().startForResult(activity, intent, 1111);
    }

    /**
     * Sends the workplace under lower-case "workplaceDetail".
     */
    public static void openEditWorkplace(Activity activity, WorkplaceDetail workplaceDetail) {
        Intent intent = new Intent(activity, EditWorkplaceAct.class);
        intent.putExtra("workplaceDetail", workplaceDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the two flags and the car info.
     */
    public static void openInventoryCommonSelectGoodsList(Activity activity, boolean isFromEditMaterialList, boolean showEdit, CarInfo carInfo) {
        Intent intent = new Intent(activity, InventoryCommonSelectGoodsListAct.class);
        intent.putExtra("showEdit", showEdit);
        intent.putExtra("isFromEditMaterialList", isFromEditMaterialList);
        intent.putExtra("carInfo", carInfo);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the remark and waits under 2.
     */
    public static void openMallGoodsBuyRemark(Activity activity, String remark) {
        Intent intent = new Intent(activity, MallGoodsBuyRemarkAct.class);
        intent.putExtra("remark", remark);
        ActivityStarter.getInstance().startForResult(activity, intent, 2);
    }

    /**
     * The type is written fully qualified, and the package goes in under "Package".
     */
    public static void openPackageDetail(Activity activity, com.jalvonex.supercarstore.model.Package memberPackage) {
        Intent intent = new Intent(activity, PackageDetailAct.class);
        intent.putExtra("Package", memberPackage);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends only the reminder id.
     */
    public static void openRemindingLogList(Activity activity, String remindingId) {
        Intent intent = new Intent(activity, RemindingLogListAct.class);
        intent.putExtra("remindingId", remindingId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the current source type and waits under 99. toSelectSourceType forwards here.
     */
    public static void openSelectSourceType(Activity activity, SourceTypeInfo sourceTypeInfo) {
        Intent intent = new Intent(activity, SelectSourceTypeAct.class);
        intent.putExtra("SourceTypeInfo", sourceTypeInfo);
        ActivityStarter.getInstance().startForResult(activity, intent, 99);
    }

    /**
     * Same page as openUserServiceAgreement under a different title.
     */
    public static void openUserAgreement(Activity activity) {
        WebDetail webDetail = new WebDetail();
        webDetail.title = "用户协议";
        webDetail.detailURL = "https://www.vendor.example/agreement/SLA.html";
        webDetail.isShare = false;
        openAdWebView(activity, webDetail, false);
    }

    /**
     * Both branches call startActivityForResult on the activity under code 11. Only a missing
     * target activity is caught; other failures propagate.
     */
    public static void openMiuiPermissionEditor(Activity activity) {
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", activity.getPackageName());
            activity.startActivityForResult(intent, 11);
        } catch (ActivityNotFoundException e) {
            // Not a MIUI device: fall back to the system app details page
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, 11);
        }
    }

    /**
     * Sends the booking settings and waits under 12.
     */
    public static void openBookingCycleList(Activity activity, BookingSetting bookingSetting) {
        Intent intent = new Intent(activity, BookingCycleListAct.class);
        intent.putExtra("BookingSetting", bookingSetting);
        ActivityStarter.getInstance().startForResult(activity, intent, 12);
    }

    /**
     * Sends the bill id and the operation type string.
     */
    public static void openCommonOtherInventoryOutOperate(Activity activity, String otherInventoryOutBillId, String type) {
        Intent intent = new Intent(activity, CommonOtherInventoryOutOperateAct.class);
        intent.putExtra("otherInventoryOutBillId", otherInventoryOutBillId);
        intent.putExtra("type", type);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the chain employee screen with no extras.
     */
    public static void openChainEmployee(Activity activity) {
        Intent intent = new Intent(activity, ChainEmployeeAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the purchase, the add-bill request and the inventory-index flag.
     */
    public static void openInventoryIn(Activity activity, PurchaseDetail purchaseDetail, InventoryAddPurchaseBillRequest request, boolean isFromInventoryIndex) {
        Intent intent = new Intent(activity, InventoryInAct.class);
        intent.putExtra("purchaseDetail", purchaseDetail);
        intent.putExtra("InventoryAddPurchaseBillRequest", request);
        intent.putExtra("isFromInventoryIndex", isFromInventoryIndex);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the goods id under "goods_id".
     */
    public static void openMallGoodsDetail(Activity activity, String goodsId) {
        Intent intent = new Intent(activity, MallGoodsDetailAct.class);
        intent.putExtra("goods_id", goodsId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the record and the record and operation type strings.
     */
    public static void openPartnerAccountDetail(Activity activity, PartnerAccountRecordDetail partnerAccountRecordDetail, String recordType, String operationType) {
        Intent intent = new Intent(activity, PartnerAccountDetailAct.class);
        intent.putExtra("PartnerAccountRecordDetail", partnerAccountRecordDetail);
        intent.putExtra("recordType", recordType);
        intent.putExtra("operationType", operationType);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the state string only.
     */
    public static void openRemindingSearch(Activity activity, String state) {
        Intent intent = new Intent(activity, RemindingSearchAct.class);
        intent.putExtra("state", state);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the filter-origin flag and waits under 8888.
     */
    public static void openSelectStoreRoomLocation(Activity activity, boolean isFromCommonFilterSelectGoods) {
        Intent intent = new Intent(activity, SelectStoreRoomLocationAct.class);
        intent.putExtra("isFromCommonFilterSelectGoods", isFromCommonFilterSelectGoods);
        ActivityStarter.getInstance().startForResult(activity, intent, 8888);
    }

    /**
     * Fetches with canEdit true and reports the outcome to the callback.
     */
    public static void bookingDetailWithCallback(Activity activity, String bookingBillId, RequestCallback2 callback) {
        requestBookingDetail(activity, bookingBillId, callback, true);
    }

    /**
     * Reached only through requestBookingDetail, which picks this screen whenever the booking state
     * is not "0".
     */
    private static void openBookingDetail(Activity activity, BookingDetail bookingDetail, boolean canEdit) {
        Intent intent = new Intent(activity, BookingDetailAct.class);
        intent.putExtra("BookingDetail", bookingDetail);
        intent.putExtra("canEdit", canEdit);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the bill id, the operation type and the inventory-index flag.
     */
    public static void openCommonPurchaseOperate(Activity activity, String purchaseBillId, String type, boolean isFromInventoryIndex) {
        Intent intent = new Intent(activity, CommonPurchaseOperateAct.class);
        intent.putExtra("purchaseBillId", purchaseBillId);
        intent.putExtra("type", type);
        intent.putExtra("isFromInventoryIndex", isFromInventoryIndex);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Waits under 1023. openScanDrivingLicense forwards here with the flag false.
     */
    public static void openEtopVinCapture(Activity activity, boolean isFromNormalReception) {
        Intent intent = new Intent(activity, EtopVinCaptureParentAct.class);
        intent.putExtra("isFromNormalReception", isFromNormalReception);
        ActivityStarter.getInstance().startForResult(activity, intent, 1023);
    }

    /**
     * Sends the bill and three flags.
     */
    public static void openInventoryInAndOutBillDetail(Activity activity, InAndOutBillDetail inAndOutBillDetail, boolean isShowEdit, boolean isFromMaterial, boolean isFromStatistics) {
        Intent intent = new Intent(activity, InventoryInAndOutBillDetailAct.class);
        intent.putExtra("InAndOutBillDetail", inAndOutBillDetail);
        intent.putExtra("isShowEdit", isShowEdit);
        intent.putExtra("isFromMaterial", isFromMaterial);
        intent.putExtra("isFromStatistics", isFromStatistics);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the order number and type under "param_order_" keys.
     */
    public static void openOrderDetail(Activity activity, String orderNumber, String orderType) {
        Intent intent = new Intent(activity, OrderDetailAct.class);
        intent.putExtra("param_order_number", orderNumber);
        intent.putExtra("param_order_type", orderType);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the time window only.
     */
    public static void openStatisticBalance(Activity activity, String startTime, String endTime) {
        Intent intent = new Intent(activity, StatisticBalanceAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the reminding settings with no extras.
     */
    public static void openRemindingSetting(Activity activity) {
        Intent intent = new Intent(activity, RemindingSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the current supplier under lower-case "supplierDetail" and waits under 66.
     */
    public static void openSelectSupplier(Activity activity, SupplierDetail supplierDetail) {
        Intent intent = new Intent(activity, SelectSupplierAct.class);
        intent.putExtra("supplierDetail", supplierDetail);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * Runs BookingDetailTask behind a progress dialog, then picks the detail screen from the
     * booking's state. If the task returns null, the toast shows the failure resource text and
     * onFail is called; if success is false, the toast shows the server message.
     */
    public static void requestBookingDetail(final Activity activity, String bookingBillId, final RequestCallback2 callback, final boolean canEdit) {
        BookingRequest request = new BookingRequest();
        request.bookingBillId = bookingBillId;
        BookingDetailTask task = new BookingDetailTask(activity, new TaskCallback<ResponseResult<BookingDetail>>() {
            @Override
            public void onPostExecute(ResponseResult<BookingDetail> result) {
                // The progress dialog is dismissed before either outcome is reported.
                DialogHelper.dismissProgress(activity);
                // This default text remains the message only when the task returns no result
                // object.
                String message = activity.getString(R.string.common_request_failed);
                boolean success = false;
                if (result != null) {
                    // The server message replaces the default even when it is null.
                    message = result.msg;
                    if (result.success) {
                        success = true;
                        BookingDetail bookingDetail = result.resultObject;
                        State bookingBillStateOption;
                        // State "0" is a booking waiting for confirmation
                        if (bookingDetail != null
                                && (bookingBillStateOption = bookingDetail.bookingBillStateOption) != null
                                && "0".equals(bookingBillStateOption.value)) {
                            openBookingDetailDaiQueRen(activity, bookingDetail, canEdit);
                        } else {
                            openBookingDetail(activity, bookingDetail, canEdit);
                        }
                        // onSuccess is called after the screen has been started. A success with a
                        // null detail still opens BookingDetailAct, with a null extra.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }
                // A result with success false falls here too, so the server's message is shown.
                if (!success) {
                    ToastUtils.showSampleToast(activity, message);
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            }

            @Override
            public void onPreExecute() {
                DialogHelper.showProgress(activity);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        // The request must be set before execute, since the task is started right after.
        task.setRequest(request);
        task.execute(new String[0]);
    }

    /**
     * Same extras as openBookingDetail, but a different screen. It is chosen by
     * requestBookingDetail when the booking state is "0".
     */
    public static void openBookingDetailDaiQueRen(Activity activity, BookingDetail
            bookingDetail, boolean canEdit) {
        Intent intent = new Intent(activity, BookingDetailDaiQueRenAct.class);
        intent.putExtra("BookingDetail", bookingDetail);
        intent.putExtra("canEdit", canEdit);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the purchase-out bill id and the operation type string.
     */
    public static void openCommonPurchaseOutOperate(Activity activity, String purchaseOutBillId, String type) {
        Intent intent = new Intent(activity, CommonPurchaseOutOperateAct.class);
        intent.putExtra("purchaseOutBillId", purchaseOutBillId);
        intent.putExtra("type", type);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Same three extras as openIncomeAnalysis.
     */
    public static void openExpenditureAnalysis(Activity activity, int type, String startTime, String endTime) {
        Intent intent = new Intent(activity, ExpenditureAnalysisAct.class);
        intent.putExtra("type", type);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the bill under "InAndOutBillDetail".
     */
    public static void openInventoryInvalidBill(Activity activity, InAndOutBillDetail inAndOutBillDetail) {
        Intent intent = new Intent(activity, InventoryInvalidBillAct.class);
        intent.putExtra("InAndOutBillDetail", inAndOutBillDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the current position and waits under 1001, shared with
     * openMemberNormalServiceDiscountEdit and openScanBarcode.
     */
    public static void openMapAddressSelect(Activity activity, Position position) {
        Intent intent = new Intent(activity, MapAddressSelectAct.class);
        intent.putExtra("Position", position);
        ActivityStarter.getInstance().startForResult(activity, intent, 1001);
    }

    /**
     * Sends the time window only.
     */
    public static void openListReceivableBills(Activity activity, String startTime, String endTime) {
        Intent intent = new Intent(activity, ListReceivableBillsAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends an int period type and the reminding settings.
     */
    public static void openRemindingTimeSetting(Activity activity, RemindingSetting remindingSetting, int isRemindPeriodType) {
        Intent intent = new Intent(activity, RemindingTimeSettingAct.class);
        intent.putExtra("isRemindPeriodType", isRemindPeriodType);
        intent.putExtra("RemindingSetting", remindingSetting);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the current technician selection and waits under 66.
     */
    public static void toSelectTechnician(Activity activity, SelectTechnicianResult selectTechnicianResult) {
        Intent intent = new Intent(activity, SelectTechnicianListRightAct.class);
        intent.putExtra("SelectTechnicianResult", selectTechnicianResult);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * Has the same shape as requestBookingDetail, with no callback. A success without login info
     * opens nothing and shows no toast.
     */
    private static void requestInsuranceLogin(final FragmentActivity activity) {
        new InsuranceLoginInfoTask(activity, new TaskCallback<ResponseResult<InsuranceLoginInfo>>() {
            @Override
            public void onPostExecute(ResponseResult<InsuranceLoginInfo> result) {
                DialogHelper.dismissProgress(activity);
                String message = activity.getString(R.string.common_request_failed);
                boolean success = false;
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        success = true;
                        InsuranceLoginInfo loginInfo = result.resultObject;
                        if (loginInfo != null) {
                            openInsuranceWeb(activity, loginInfo.loginUrl);
                        }
                    }
                }
                if (!success) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPreExecute() {
                DialogHelper.showProgress(activity);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        }).execute(new String[0]);
    }

    /**
     * Sends the time window and the to-be-confirmed flag.
     */
    public static void openBookingListManager(Activity activity, String startTime, String endTime, boolean hasToBeConfirmed) {
        Intent intent = new Intent(activity, BookingListManagerAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("hasToBeConfirmed", hasToBeConfirmed);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Calls startActivityForResult on the activity with code 1111.
     */
    public static void openCommonSelectPayType(Activity activity, PayTypeInfo payTypeInfo, String type) {
        Intent intent = new Intent(activity, CommonSelectPayTypeAct.class);
        intent.putExtra("type", type);
        intent.putExtra("PayTypeInfo", payTypeInfo);
        activity.startActivityForResult(intent, 1111);
    }

    /**
     * Starts the feedback screen with no extras.
     */
    public static void openFeedback(Activity activity) {
        Intent intent = new Intent(activity, FeedbackAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the all-goods inventory list with no extras.
     */
    public static void openInventoryListAllGoods(Activity activity) {
        Intent intent = new Intent(activity, InventoryListAllGoodsAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Opens MemberAddAct2 with the client and waits under 1010.
     */
    public static void openMemberAdd(Activity activity, Client client) {
        Intent intent = new Intent(activity, MemberAddAct2.class);
        intent.putExtra("Client", client);
        ActivityStarter.getInstance().startForResult(activity, intent, 1010);
    }

    /**
     * Sends the bill code.
     */
    public static void openPayResult(Activity activity, String billCode) {
        Intent intent = new Intent(activity, PayResultAct.class);
        intent.putExtra("billCode", billCode);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the rescue history list with no extras.
     */
    public static void openRescueListHistory(Activity activity) {
        Intent intent = new Intent(activity, RescueListHistoryAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * The request code is EditDispatchAct.REQUEST_SELECT_TECHNICIAN, though the screen is
     * SelectTechniciansAct.
     */
    public static void openSelectTechnicians(Activity activity, int position, SelectTechnicianResult selectTechnicianResult) {
        Intent intent = new Intent(activity, SelectTechniciansAct.class);
        intent.putExtra("position", position);
        intent.putExtra("SelectTechnicianResult", selectTechnicianResult);
        ActivityStarter.getInstance().startForResult(activity, intent, EditDispatchAct.REQUEST_SELECT_TECHNICIAN);
    }

    /**
     * Mirrors requestInsuranceLogin with a different task and web opener, and it is taken for the
     * state value "2".
     */
    private static void requestSuperCarInsuranceLogin(final FragmentActivity activity) {
        new SuperCarInsuranceLoginInfoTask(activity, new TaskCallback<ResponseResult<InsuranceLoginInfo>>() {
            @Override
            public void onPostExecute(ResponseResult<InsuranceLoginInfo> result) {
                DialogHelper.dismissProgress(activity);
                String message = activity.getString(R.string.common_request_failed);
                boolean success = false;
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        success = true;
                        InsuranceLoginInfo loginInfo = result.resultObject;
                        if (loginInfo != null) {
                            openSuperCarInsuranceWeb(activity, loginInfo.loginUrl);
                        }
                    }
                }
                if (!success) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPreExecute() {
                DialogHelper.showProgress(activity);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        }).execute(new String[0]);
    }

    /**
     * Sends the booking under "BookingDetail".
     */
    public static void openBookingLogList(Activity activity, BookingDetail bookingDetail) {
        Intent intent = new Intent(activity, BookingLogListAct.class);
        intent.putExtra("BookingDetail", bookingDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the state list, the current state and a title under "param_" keys, and waits under
     * 167, a code used only here.
     */
    public static void openCommonSelectStateList(Activity activity, ArrayList<BaseState> stateList, BaseState selectedState, String title) {
        Intent intent = new Intent(activity, CommonSelectStateListAct.class);
        intent.putExtra("param_list_state", stateList);
        intent.putExtra("param_selected_state", selectedState);
        intent.putExtra("param_title", title);
        ActivityStarter.getInstance().startForResult(activity, intent, 167);
    }

    /**
     * Sends the deposit and the client id.
     */
    public static void openRefundDeposit(Activity activity, String clientId, DepositDetail depositDetail) {
        Intent intent = new Intent(activity, RefundDepositAct.class);
        intent.putExtra("DepositDetail", depositDetail);
        intent.putExtra("ClientId", clientId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the list state and the material bill id.
     */
    public static void openInventoryListInAndOutBills(Activity activity, InventoryListInAndOutBillsState state, String materialBillId) {
        Intent intent = new Intent(activity, InventoryListInAndOutBillsAct.class);
        intent.putExtra("InventoryListInAndOutBillsState", state);
        intent.putExtra("materialBillId", materialBillId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends an int type only.
     */
    public static void openMemberAddGoodsOrService(Activity activity, int type) {
        Intent intent = new Intent(activity, MemberAddGoodsOrServiceAct.class);
        intent.putExtra("type", type);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * The request code is PayCheckOutAct2.REQUEST_CODE_CHECKOUT. toCarWashCheckout forwards here
     * unchanged.
     */
    public static void openPayCheckOut(Activity activity, BillDetailResult billDetailResult, boolean isExistMemberItem, CarWashSaveOrUpdateRequest carWashSaveOrUpdateRequest,
                                        boolean isNeedPrintBill, boolean isFromReceptionDetail, boolean isCarWashDirectOrder) {
        Intent intent = new Intent(activity, PayCheckOutAct2.class);
        intent.putExtra("BillDetailResult", billDetailResult);
        intent.putExtra("isExistMemberItem", isExistMemberItem);
        intent.putExtra("isNeedPrintBill", isNeedPrintBill);
        intent.putExtra("CarWashSaveOrUpdateRequest", carWashSaveOrUpdateRequest);
        intent.putExtra("isFromReceptionDetail", isFromReceptionDetail);
        intent.putExtra("isCarWashDirectOrder", isCarWashDirectOrder);
        ActivityStarter.getInstance().startForResult(activity, intent, PayCheckOutAct2.REQUEST_CODE_CHECKOUT);
    }

    /**
     * Starts the rescue manager list with no extras.
     */
    public static void openRescueManagerList(Activity activity) {
        Intent intent = new Intent(activity, RescueManagerListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Calls startActivityForResult on the activity with code 6666. startSelectEmployee and
     * toSelectEmployee both forward here.
     */
    public static void openSelectUserList(Activity activity, Employee employee, int fromType) {
        Intent intent = new Intent(activity, SelectUserListAct.class);
        intent.putExtra("Employee", employee);
        intent.putExtra("fromType", fromType);
        activity.startActivityForResult(intent, 6666);
    }

    /**
     * No duplicate check: a screen added twice gets finish called twice, and one removeActivity
     * drops only the first copy.
     */
    public static void addActivity(BaseFragAct act) {
        activityStack.add(act);
    }

    /**
     * Starts BookingSearchAct directly on the activity with no extras.
     */
    public static void openBookingSearch(Activity activity) {
        activity.startActivity(new Intent(activity, BookingSearchAct.class));
    }

    /**
     * Sends the bill id under "inventoryStocktakingBillId" and a type string.
     */
    public static void openCommonStockTakingBillOperate(Activity activity, String inventoryStocktakingBillId, String type) {
        Intent intent = new Intent(activity, CommonStockTakingBillOperateAct.class);
        intent.putExtra("inventoryStocktakingBillId", inventoryStocktakingBillId);
        intent.putExtra("type", type);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the current filter and waits under 666.
     */
    public static void openCommonFilterCloudGoods(Activity activity, CommonFilterCloudGoodsInfo info) {
        Intent intent = new Intent(activity, CommonFilterCloudGoodsAct.class);
        intent.putExtra("CommonFilterCloudGoodsInfo", info);
        ActivityStarter.getInstance().startForResult(activity, intent, 666);
    }

    /**
     * Sends the goods line under "GoodsBillDetail".
     */
    public static void openInventoryListInAndOutBillGoods(Activity activity, GoodsBillDetail goodsBillDetail) {
        Intent intent = new Intent(activity, InventoryListInAndOutBillGoodsAct.class);
        intent.putExtra("GoodsBillDetail", goodsBillDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the time window only.
     */
    public static void openMemberCardBillList(Activity activity, String startTime, String endTime) {
        Intent intent = new Intent(activity, MemberCardBillListAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the record id and a type string.
     */
    public static void openPayableAndReceivableDetail(Activity activity, String id, String type) {
        Intent intent = new Intent(activity, PayableAndReceivableDetailAct.class);
        intent.putExtra("inventoryAllocateReceiptAndPaymentId", id);
        intent.putExtra("type", type);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the phone number to RestorePwdAct.
     */
    public static void openRestorePassword(Activity activity, String phone) {
        Intent intent = new Intent(activity, RestorePwdAct.class);
        intent.putExtra("phone", phone);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the current vehicle type and waits under 1000.
     */
    public static void openSelectVehicleTypeList(Activity activity, String vehicleType) {
        Intent intent = new Intent(activity, SelectVehicleTypeListAct.class);
        intent.putExtra("vehicleType", vehicleType);
        ActivityStarter.getInstance().startForResult(activity, intent, 1000);
    }

    /**
     * ArrayList.remove drops the first equal entry; a screen never added leaves the list
     * unchanged.
     */
    public static void removeActivity(BaseFragAct act) {
        activityStack.remove(act);
    }

    /**
     * Starts the booking settings with no extras.
     */
    public static void openBookingSetting(Activity activity) {
        Intent intent = new Intent(activity, BookingSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Shared by the insurance openers, openWebDetail and others. It starts CommonWebViewAct with
     * only the WebDetail.
     */
    public static void openCommonWebView(Activity activity, WebDetail webDetail) {
        Intent intent = new Intent(activity, CommonWebViewAct.class);
        intent.putExtra("WebDetail", webDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the tag id and waits under 1.
     */
    public static void openFilterGoodsTag(Activity activity, String tagId) {
        Intent intent = new Intent(activity, FilterGoodsTagAct.class);
        intent.putExtra("param_tag_id", tagId);
        ActivityStarter.getInstance().startForResult(activity, intent, 1);
    }

    /**
     * Sends the list State. toPurchaseBillList forwards here.
     */
    public static void openInventoryListPurchaseBill(Activity activity, State state) {
        Intent intent = new Intent(activity, InventoryListPurchaseBillAct.class);
        intent.putExtra("State", state);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the card sort id and waits under 1003.
     */
    public static void openMemberCardSortDetail(Activity activity, String cardSortId) {
        Intent intent = new Intent(activity, MemberCardSortDetailAct.class);
        intent.putExtra("cardSortId", cardSortId);
        ActivityStarter.getInstance().startForResult(activity, intent, 1003);
    }

    /**
     * Sends the supplier debt under its class name.
     */
    public static void openPaymentDetail(Activity activity, CompanySupplierDebtDetail companySupplierDebtDetail) {
        Intent intent = new Intent(activity, PaymentDetailAct.class);
        intent.putExtra("CompanySupplierDebtDetail", companySupplierDebtDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the revenue subtype list with no extras.
     */
    public static void openRevenueSubTypeList(Activity activity) {
        Intent intent = new Intent(activity, RevenueSubTypeListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * The version setting goes in under the key "selectType".
     */
    public static void openSelectVersionSetting(Activity activity, VersionSetting versionSetting) {
        Intent intent = new Intent(activity, SelectVersionSettingAct.class);
        intent.putExtra("selectType", versionSetting);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the about screen with no extras.
     */
    public static void openAbout(Activity activity) {
        Intent intent = new Intent(activity, AboutAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the setting date string and waits under 19, a code used only here.
     */
    public static void openBookingSwitchSetting(Activity activity, String switchSettingDate) {
        Intent intent = new Intent(activity, BookingSwitchSettingAct.class);
        intent.putExtra("switchSettingDate", switchSettingDate);
        ActivityStarter.getInstance().startForResult(activity, intent, 19);
    }

    /**
     * Starts the company group list with no extras.
     */
    public static void openCompanyGroupList(Activity activity) {
        Intent intent = new Intent(activity, CompanyGroupListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the current filter and waits under 66.
     */
    public static void openFilterSelectStockTakingBill(Activity activity, FilterSelectListStockTakingBillInfo info) {
        Intent intent = new Intent(activity, FilterSelectListStockTakingBillAct.class);
        intent.putExtra("FilterSelectListStockTakingBillInfo", info);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * Sends the list State under "State".
     */
    public static void openInventoryListPurchaseOutBill(Activity activity, State state) {
        Intent intent = new Intent(activity, InventoryListPurchaseOutBillAct.class);
        intent.putExtra("State", state);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts directly on the activity with the card sort.
     */
    public static void openMemberCardSortEdit(Activity activity, MemberCardSortDetail memberCardSortDetail) {
        Intent intent = new Intent(activity, MemberCardSortEditAct.class);
        intent.putExtra("MemberCardSortDetail", memberCardSortDetail);
        activity.startActivity(intent);
    }

    /**
     * Sends the user id and the payment record.
     */
    public static void openPersonalPerformanceDetail(Activity activity, String userId, PersonalPayment personalPayment) {
        Intent intent = new Intent(activity, PersonalPerformanceDetailAct.class);
        intent.putExtra("userId", userId);
        intent.putExtra("PersonalPayment", personalPayment);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the role list with no extras.
     */
    public static void openRoleList(Activity activity) {
        Intent intent = new Intent(activity, RoleListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the workplace, the workstation id and the name under "param_selected_" keys, and waits
     * under 1.
     */
    public static void openSelectWorkplace(Activity activity, BaseState selectedWorkplace, String selectedWorkstationId, String selectedWorkplaceName) {
        Intent intent = new Intent(activity, SelectWorkplaceAct.class);
        intent.putExtra("param_selected_workplace", selectedWorkplace);
        intent.putExtra("param_selected_workstation_id", selectedWorkstationId);
        intent.putExtra("param_selected_workplace_name", selectedWorkplaceName);
        ActivityStarter.getInstance().startForResult(activity, intent, 1);
    }

    /**
     * Starts the active workplace list with no extras.
     */
    public static void openActiveWorkplaceList(Activity activity) {
        Intent intent = new Intent(activity, ActiveWorkplaceListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Same four extras as openInventoryPurchase, sent to the business income screen.
     */
    public static void openBusinessIncome(Activity activity, String startTime, String endTime, String statisticType, PayTypeDetail payTypeDetail) {
        Intent intent = new Intent(activity, BusinessIncomeAct.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("statisticType", statisticType);
        intent.putExtra("PayTypeDetail", payTypeDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * No extras, and the chosen parent returns under 55.
     */
    public static void openCompanyGroupListParentGroup(Activity activity) {
        Intent intent = new Intent(activity, CompanyGroupListParentGroupAct.class);
        ActivityStarter.getInstance().startForResult(activity, intent, 55);
    }

    /**
     * Sends the current filter and waits under 26.
     */
    public static void openFilterSelectOtherInventoryOutList(Activity activity, FilterSelectOtherInventoryOutListInfo billInfo) {
        Intent intent = new Intent(activity, FilterSelectOtherInventoryOutListAct.class);
        intent.putExtra("FilterSelectOtherInventoryOutListInfo", billInfo);
        ActivityStarter.getInstance().startForResult(activity, intent, 26);
    }

    /**
     * Starts the stock-taking bill list with no extras.
     */
    public static void openInventoryListStockTakingBills(Activity activity) {
        Intent intent = new Intent(activity, InventoryListStockTakingBillsAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the member card sort list with no extras.
     */
    public static void openMemberCardSortList(Activity activity) {
        Intent intent = new Intent(activity, MemberCardSortListAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the user id and the selected date string.
     */
    public static void openPersonalPerformanceManage(Activity activity, String userId, String selectDate) {
        Intent intent = new Intent(activity, PersonalPerformanceManageAct.class);
        intent.putExtra("userId", userId);
        intent.putExtra("selectDate", selectDate);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sets the target with setClass instead of the constructor, and waits under 1001.
     */
    public static void openScanBarcode(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ScanBarcodeAct.class);
        ActivityStarter.getInstance().startForResult(activity, intent, 1001);
    }

    /**
     * Takes isPurchased as given. The other overload derives it from the cached user.
     */
    public static void openSellVersionsIntroduce(Activity activity, boolean isPurchased) {
        Intent intent = new Intent(activity, SellVersionsIntroduceAct.class);
        intent.putExtra("isPurchased", isPurchased);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Also used by the agreement and privacy pages with isFromBanner false.
     */
    public static void openAdWebView(Activity activity, WebDetail webDetail, boolean isFromBanner) {
        Intent intent = new Intent(activity, AdWebViewAct.class);
        intent.putExtra("WebDetail", webDetail);
        intent.putExtra("isFromBanner", isFromBanner);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the camera recognition record screen with no extras.
     */
    public static void openCameraDiscernRecord(Activity activity) {
        Intent intent = new Intent(activity, CameraDiscernRecordAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the company selection, the tree node and the parent id, and waits under 66.
     */
    public static void openCompanyGroupSelectListCompany(Activity activity, SelectShareCompanyResult selectShareCompanyResult, TreeNode node, String parentId) {
        Intent intent = new Intent(activity, CompanyGroupSelectListCompanyAct.class);
        intent.putExtra("SelectShareCompanyResult", selectShareCompanyResult);
        intent.putExtra("Node", node);
        intent.putExtra("parentId", parentId);
        ActivityStarter.getInstance().startForResult(activity, intent, 66);
    }

    /**
     * Sends the current filter and waits under 666.
     */
    public static void openFilterSelectPickedMaterialList(Activity activity, FilterSelectPickedMaterialListInfo info) {
        Intent intent = new Intent(activity, FilterSelectPickedMaterialListAct.class);
        intent.putExtra("FilterSelectPickedMaterialListInfo", info);
        ActivityStarter.getInstance().startForResult(activity, intent, 666);
    }

    /**
     * Sends the waiting count, the manager flag and the car number.
     */
    public static void openInventoryListWaitPurchaseBill(Activity activity, int waitPurchaseNum, boolean isFromInventoryManager, String carNumber) {
        Intent intent = new Intent(activity, InventoryListWaitPurchaseBillAct.class);
        intent.putExtra("waitPurchaseNum", waitPurchaseNum);
        intent.putExtra("isFromInventoryManager", isFromInventoryManager);
        intent.putExtra("carNumber", carNumber);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the member under "MemberDetail".
     */
    public static void openMemberChangeCardBalance(Activity activity, MemberDetail memberDetail) {
        Intent intent = new Intent(activity, MemberChangeCardBalanceAct.class);
        intent.putExtra("MemberDetail", memberDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the personal settings with no extras.
     */
    public static void openPersonalSetting(Activity activity) {
        Intent intent = new Intent(activity, PersonalSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the pay info and waits under 5, which startShouQianBaPay also uses.
     */
    public static void openScanGathering(Activity activity, ShouQianBaPayInfo info) {
        Intent intent = new Intent(activity, ScanGatheringAct.class);
        intent.putExtra("shou_qian_ba_pay_info", info);
        ActivityStarter.getInstance().startForResult(activity, intent, 5);
    }

    /**
     * Service counterpart of openGoodsCategorySelectGoodsList, without the material-bill flag.
     * toServiceList forwards here.
     */
    public static void openServiceCategorySelectServiceList(Activity activity, int type, boolean showEdit, String cardId, String carId, SelectGoodsOrServicesResult selectGoodsOrServicesResult) {
        Intent intent = new Intent(activity, ServiceCategorySelectServiceListAct.class);
        intent.putExtra("type", type);
        intent.putExtra("showEdit", showEdit);
        intent.putExtra("cardId", cardId);
        intent.putExtra("carId", carId);
        intent.putExtra("SelectGoodsOrServicesResult", selectGoodsOrServicesResult);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the add chain employee screen with no extras.
     */
    public static void openAddChainEmployee(Activity activity) {
        Intent intent = new Intent(activity, AddChainEmployeeAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the pending inventory-in bill under its class name.
     */
    public static void openCancelInventoryInBill(Activity activity, WaitInventoryInBillDetail waitInventoryInBillDetail) {
        Intent intent = new Intent(activity, CancelInventoryInBillAct.class);
        intent.putExtra("WaitInventoryInBillDetail", waitInventoryInBillDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the company info editor with no extras.
     */
    public static void openEditCompanyInfo(Activity activity) {
        Intent intent = new Intent(activity, EditCompanyInfoAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the current filter and waits under 18, a code used only here.
     */
    public static void openFilterSelectPurchaseList(Activity activity, FilterSelectPurchaseListInfo info) {
        Intent intent = new Intent(activity, FilterSelectPurchaseListAct.class);
        intent.putExtra("FilterSelectPurchaseListInfo", info);
        ActivityStarter.getInstance().startForResult(activity, intent, 18);
    }

    /**
     * Sends the store room and the isActive flag.
     */
    public static void openInventoryLocationsList(Activity activity, StoreRoomDetail storeRoomDetail, boolean isActive) {
        Intent intent = new Intent(activity, InventoryLocationsListAct.class);
        intent.putExtra("StoreRoomDetail", storeRoomDetail);
        intent.putExtra("isActive", isActive);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the member under "MemberDetail".
     */
    public static void openMemberChangeCardItem(Activity activity, MemberDetail memberDetail) {
        Intent intent = new Intent(activity, MemberChangeCardItemAct.class);
        intent.putExtra("MemberDetail", memberDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Plate counterpart of openEtopVinCapture, returning under 1021.
     */
    public static void openEtopPlateCapture(Activity activity, boolean isFromNormalReception) {
        Intent intent = new Intent(activity, EtopPlateCaptureParentAct.class);
        intent.putExtra("isFromNormalReception", isFromNormalReception);
        ActivityStarter.getInstance().startForResult(activity, intent, 1021);
    }

    /**
     * Opens ScanGatheringMemberAct with the member pay info and waits under 5.
     */
    public static void startShouQianBaPay(Activity activity, ShouQianBaInfoMember infoMember) {
        Intent intent = new Intent(activity, ScanGatheringMemberAct.class);
        intent.putExtra("shou_qian_ba_member_info", infoMember);
        ActivityStarter.getInstance().startForResult(activity, intent, 5);
    }

    /**
     * Forwards with isSelectMode false.
     */
    public static void openServiceCategoryListDefault(Activity activity) {
        openServiceCategoryList(activity, false);
    }

    /**
     * Goods counterpart of openAddCloudServiceCategory, also under 555 with capitalised keys.
     */
    public static void openAddCloudGoodsCategory(Activity activity, GoodsCategory goodsCategory, GoodsSubCategory goodsSubCategory) {
        Intent intent = new Intent(activity, AddCloudGoodsCategoryAct.class);
        intent.putExtra("GoodsCategory", goodsCategory);
        intent.putExtra("GoodsSubCategory", goodsSubCategory);
        ActivityStarter.getInstance().startForResult(activity, intent, 555);
    }

    /**
     * The request code is CarCheckItemAddAct.REQUEST_CODE.
     */
    public static void openCarCheckItemAdd(Activity activity) {
        Intent intent = new Intent(activity, CarCheckItemAddAct.class);
        ActivityStarter.getInstance().startForResult(activity, intent, CarCheckItemAddAct.REQUEST_CODE);
    }

    /**
     * Starts the company info detail with no extras.
     */
    public static void openCompanyInfoDetail(Activity activity) {
        Intent intent = new Intent(activity, CompanyInfoDetailAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends the current filter and waits under 36, a code used only here.
     */
    public static void openFilterSelectPurchaseOutList(Activity activity, FilterSelectPurchaseOutListInfo info) {
        Intent intent = new Intent(activity, FilterSelectPurchaseOutListAct.class);
        intent.putExtra("FilterSelectPurchaseOutListInfo", info);
        ActivityStarter.getInstance().startForResult(activity, intent, 36);
    }

    /**
     * Sends the bill, the waiting picking bill and the bill-detail flag.
     */
    public static void openInventoryMaterialList(Activity activity, BillDetailResult billDetailResult, WaitPickingBillDetail waitPickingBillDetail, boolean isFromBillDetail) {
        Intent intent = new Intent(activity, InventoryMaterialListAct.class);
        intent.putExtra("BillDetailResult", billDetailResult);
        intent.putExtra("WaitPickingBillDetail", waitPickingBillDetail);
        intent.putExtra("isFromBillDetail", isFromBillDetail);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Sends only the member card bill id.
     */
    public static void openMemberChangeDetail(Activity activity, String memberCardBillId) {
        Intent intent = new Intent(activity, MemberChangeDetailAct.class);
        intent.putExtra("memberCardBillId", memberCardBillId);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Starts the printer settings with no extras.
     */
    public static void openPrinterSetting(Activity activity) {
        Intent intent = new Intent(activity, PrinterSettingAct.class);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Calls startActivityForResult on the activity with ScanIndexAct2 and code 1025.
     */
    public static void openScanIndex(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ScanIndexAct2.class), 1025);
    }

    /**
     * Sends only the select-mode flag.
     */
    public static void openServiceCategoryList(Activity activity, boolean isSelectMode) {
        Intent intent = new Intent(activity, ServiceCategoryListAct.class);
        intent.putExtra("isSelectMode", isSelectMode);
        ActivityStarter.getInstance().start(activity, intent);
    }

    /**
     * Skipped when the activity is already finishing; otherwise the same prompt as
     * showConfirmDialog, whose confirm logs out.
     */
    public static void showConfirmDialogIfAlive(Activity activity, String msg) {
        if (!activity.isFinishing()) {
            showConfirmDialog(activity, msg);
        }
    }

    public static void openActiveWorkplaceList(Activity activity, boolean isFromReception) {
        openActiveWorkplaceList(activity);
    }

    public static void openClientListDefault(Activity activity) {
        // The client search includes car numbers unless told otherwise.
        openClientListWithCarNumber(activity, true);
    }

    /**
     * Forwards to openDispatchDetail with the same id.
     */
    public static void openDispatchBillDetail(Activity activity, String dispatchBillId) {
        openDispatchDetail(activity, dispatchBillId);
    }

    /**
     * Forwards with a null goods id, still under result code 1000.
     */
    public static void openGoodsDetail(Activity activity) {
        openGoodsDetail(activity, null);
    }

    /**
     * Forwards with both categories null.
     */
    public static void openGoodsEditFromList(Activity activity, String content, CloudGoodsInfo cloudGoodsInfo,
                                             boolean isFromEditMaterialList, int position) {
        openGoodsEditByCategory(activity, content, cloudGoodsInfo, null, null, position, isFromEditMaterialList);
    }

    /**
     * Forwards every flag unchanged to openReceptionRecordDetailGoodsServiceList.
     */
    public static void openReceptionRecordDetailGoodsService(Activity activity, BillDetailResult billDetailResult, boolean isQuickAddService,
                                                             boolean isNeedPrintBill, boolean isFromReceptionDetail) {
        openReceptionRecordDetailGoodsServiceList(activity, billDetailResult, isQuickAddService, isNeedPrintBill, isFromReceptionDetail);
    }

    /**
     * Forwards to openAppPermissionSettings, so the result comes back under 33.
     */
    public static void openPermissionSetting(Activity activity) {
        openAppPermissionSettings(activity);
    }

    /**
     * Forwards unchanged to openInventoryPurchaseBillDetail.
     */
    public static void openPurchaseBillDetail(Activity activity, boolean isFromStatistics, String purchaseBillId, boolean isFromInventoryIndex) {
        openInventoryPurchaseBillDetail(activity, isFromStatistics, purchaseBillId, isFromInventoryIndex);
    }

    /**
     * Forwards unchanged to openInventoryPurchaseBillDetail.
     */
    public static void startPurchaseDetail(Activity activity, boolean isFromStatistics, String purchaseBillId, boolean isFromInventoryIndex) {
        openInventoryPurchaseBillDetail(activity, isFromStatistics, purchaseBillId, isFromInventoryIndex);
    }

    /**
     * Forwards with isFromConsumptionList false and isShowEdit true, under result code 1023.
     */
    public static void openReceptionDetail(Activity activity, BillDetailResult billDetailResult, boolean finishToHome) {
        openReceptionRecordDetail(activity, billDetailResult, finishToHome, false, true);
    }

    /**
     * The driving licence is read through the VIN capture screen.
     */
    public static void openScanDrivingLicense(Activity activity) {
        openEtopVinCapture(activity, false);
    }

    /**
     * Forwards to openAutoPartsSearch.
     */
    public static void openSearch(Activity activity) {
        openAutoPartsSearch(activity);
    }

    /**
     * Forwards with isEdit false, like the one-argument openSelectGoodsCategory.
     */
    public static void openSelectGoodsCategoryNotEdit(Activity activity) {
        openSelectGoodsCategory(activity, false);
    }

    /**
     * Forwards unchanged to openSelectShareCompanyList.
     */
    public static void openSelectShareCompany(Activity activity, SelectShareCompanyResult selectShareCompanyResult, int type) {
        openSelectShareCompanyList(activity, selectShareCompanyResult, type);
    }

    /**
     * Forwards unchanged to the boolean openSellVersionsIntroduce overload.
     */
    public static void openSellVersionsIntroduceWithFlag(Activity activity, boolean isPurchased) {
        openSellVersionsIntroduce(activity, isPurchased);
    }

    /**
     * Forwards unchanged to openInventoryStockTakingBillDetail.
     */
    public static void openStockTakingBillDetail(Activity activity, String billId) {
        openInventoryStockTakingBillDetail(activity, billId);
    }

    /**
     * Forwards unchanged to openCommonWebView.
     */
    public static void openWebDetail(Activity activity, WebDetail webDetail) {
        openCommonWebView(activity, webDetail);
    }

    /**
     * Forwards to openSelectInventoryInLocation2, result code 12.
     */
    public static void startBatchStoreLocationSetting(Activity activity) {
        openSelectInventoryInLocation2(activity);
    }

    /**
     * Forwards every argument unchanged to openCommonInputReason.
     */
    public static void startInputActivity(Activity activity, String title, String textInputHint, String textDialogContent, boolean showConfirmDialog,
                                          boolean inputTextNullable, String inputText, int maxInput) {
        openCommonInputReason(activity, title, textInputHint, textDialogContent, showConfirmDialog, inputTextNullable, inputText, maxInput);
    }

    /**
     * Forwards to openSelectUserList.
     */
    public static void startSelectEmployee(Activity activity, Employee employee, int fromType) {
        openSelectUserList(activity, employee, fromType);
    }

    /**
     * Forwards to openSelectUserList, the same as startSelectEmployee.
     */
    public static void toSelectEmployee(Activity activity, Employee employee, int fromType) {
        openSelectUserList(activity, employee, fromType);
    }

    /**
     * Forwards unchanged to openSelectPayTypeList.
     */
    public static void startSelectPayType(Activity activity, String type, String paid, SelectPayTypeResult selectPayTypeResult) {
        openSelectPayTypeList(activity, type, paid, selectPayTypeResult);
    }

    /**
     * Forwards with a null balance.
     */
    public static void startWalletRecharge(Activity activity) {
        openBalanceRecharge(activity, null);
    }

    /**
     * Forwards unchanged to openEditInventoryLocation, result code 10.
     */
    public static void toAddInventoryLocation(Activity activity, StoreRoomDetail storeRoomDetail, Location location) {
        openEditInventoryLocation(activity, storeRoomDetail, location);
    }

    /**
     * Forwards unchanged to openInventoryAddOtherPurchaseBillByInventory.
     */
    public static void toAddPurchaseBill(Activity activity, boolean isFromInventoryIndex) {
        openInventoryAddOtherPurchaseBillByInventory(activity, isFromInventoryIndex);
    }

    /**
     * Forwards unchanged to openInventoryAddPurchaseOutBill.
     */
    public static void toAddPurchaseOutBill(Activity activity, PurchaseOutDetail purchaseOutDetail) {
        openInventoryAddPurchaseOutBill(activity, purchaseOutDetail);
    }

    /**
     * Forwards unchanged to openInventoryAddStockTakingBill.
     */
    public static void toAddStockTakingBill(Activity activity, StockTakingBillDetail stockTakingBillDetail) {
        openInventoryAddStockTakingBill(activity, stockTakingBillDetail);
    }

    /**
     * Forwards to openReceptionRecordDetailDefault.
     */
    public static void toBillDetail(Activity activity, BillDetailResult billDetailResult, boolean finishToHome, boolean isShowEdit) {
        openReceptionRecordDetailDefault(activity, billDetailResult, finishToHome, isShowEdit);
    }

    /**
     * Forwards every flag unchanged to openReceptionRecordDetailWithOptions.
     */
    public static void toCreatedBillDetail(Activity activity, BillDetailResult billDetailResult, boolean finishToHome, boolean isFromConsumptionList,
                                           boolean isNeedPrint, boolean isNeedPrintBill, boolean isShowEdit, boolean isQuickAddService) {
        openReceptionRecordDetailWithOptions(activity, billDetailResult, finishToHome, isFromConsumptionList, isNeedPrint, isNeedPrintBill,
                isShowEdit, isQuickAddService);
    }

    /** 历史单据: the reception bills by state (服务中, 待结算, 已结算), whose search is toReceptionList's screen. */
    public static void toBillHistory(Activity activity) {
        // Builds the intent inline with no extras and waits for no result.
        ActivityStarter.getInstance().start(activity, new Intent(activity, ReceptionCarRecordAct2.class));
    }

    /**
     * Forwards with a null car number.
     */
    public static void toReceptionList(Activity activity) {
        openReceptionListSearch(activity, null);
    }

    /**
     * Forwards the car number to the reception list search.
     */
    public static void toCarBills(Activity activity, String carNumber) {
        openReceptionListSearch(activity, carNumber);
    }

    /**
     * Forwards unchanged to openCarDetailCheck.
     */
    public static void toCarDetail(Activity activity, String carId, String carNumber, boolean isCanDelete) {
        openCarDetailCheck(activity, carId, carNumber, isCanDelete);
    }

    /**
     * Forwards every argument unchanged to openPayCheckOut.
     */
    public static void toCarWashCheckout(Activity activity, BillDetailResult billDetailResult, boolean isExistMemberItem,
                                         CarWashSaveOrUpdateRequest carWashSaveOrUpdateRequest, boolean isNeedPrintBill,
                                         boolean isFromReceptionDetail, boolean isCarWashDirectOrder) {
        openPayCheckOut(activity, billDetailResult, isExistMemberItem, carWashSaveOrUpdateRequest, isNeedPrintBill,
                isFromReceptionDetail, isCarWashDirectOrder);
    }

    /**
     * Dereferences client, so a null client throws here.
     */
    public static void toClientDetail(Activity activity, Client client) {
        openClientDetail(activity, true, client.clientId, null);
    }

    /**
     * Forwards to openEditCustomer, result code 33.
     */
    public static void toEditCustomer(Activity activity, Customer customer) {
        openEditCustomer(activity, customer);
    }

    /**
     * Forwards unchanged to openGoodsCategorySelectGoodsList.
     */
    public static void toGoodsList(Activity activity, int type, boolean showEdit, boolean isFromEditMaterialBill, String cardId, String carId,
                                   SelectGoodsOrServicesResult selectGoodsOrServicesResult) {
        openGoodsCategorySelectGoodsList(activity, type, showEdit, isFromEditMaterialBill, cardId, carId, selectGoodsOrServicesResult);
    }

    /**
     * Forwards unchanged to openServiceCategorySelectServiceList.
     */
    public static void toServiceList(Activity activity, int type, boolean showEdit, String cardId, String carId,
                                     SelectGoodsOrServicesResult selectGoodsOrServicesResult) {
        openServiceCategorySelectServiceList(activity, type, showEdit, cardId, carId, selectGoodsOrServicesResult);
    }

    /**
     * Forwards unchanged to openAddServiceItemSearch.
     */
    public static void toSelectQuickItem(Activity activity, int quickAddItemPos, String cardId, int type, String carId, String itemType,
                                         boolean isFromCarWash) {
        openAddServiceItemSearch(activity, quickAddItemPos, cardId, type, carId, itemType, isFromCarWash);
    }

    /**
     * Forwards to openPrivacyPolicy.
     */
    public static void toPrivacyPolicy(Activity activity) {
        openPrivacyPolicy(activity);
    }

    /**
     * Forwards to openInventoryListPurchaseBill.
     */
    public static void toPurchaseBillList(Activity activity, State state) {
        openInventoryListPurchaseBill(activity, state);
    }

    /**
     * Forwards to openInventoryPurchaseOutBillDetail.
     */
    public static void toPurchaseOutBillDetail(Activity activity, boolean isFromStatistics, String purchaseOutBillId) {
        openInventoryPurchaseOutBillDetail(activity, isFromStatistics, purchaseOutBillId);
    }

    /**
     * Forwards to openRemindingDetail.
     */
    public static void toRemindingDetail(Activity activity, String remindingId) {
        openRemindingDetail(activity, remindingId);
    }

    /**
     * Forwards to openShareHolderList, result code 66.
     */
    public static void toSelectPartner(Activity activity) {
        openShareHolderList(activity);
    }

    /**
     * Forwards to openSelectSourceType, result code 99.
     */
    public static void toSelectSourceType(Activity activity, SourceTypeInfo sourceTypeInfo) {
        openSelectSourceType(activity, sourceTypeInfo);
    }

    /**
     * Forwards to openInventorySupplierManager, result code 8888.
     */
    public static void toSelectSupplier(Activity activity, boolean isCheckDetail) {
        openInventorySupplierManager(activity, isCheckDetail);
    }

    /**
     * The client binds WeChat by scanning the QR code shown for them.
     */
    public static void toWechatBind(Activity activity, Client client) {
        openQrCodeBitmap(activity, client);
    }

    public enum ActivityType {
        InitActivity,
        MainActivity,
        SecondFloorActivity,
        DialogActivity
    }

    /**
     * Each requestBookingDetail call receives exactly one of these. onSuccess comes only after the
     * detail screen has been started.
     */
    public interface RequestCallback2 {
        void onFail();

        void onSuccess();
    }
}
