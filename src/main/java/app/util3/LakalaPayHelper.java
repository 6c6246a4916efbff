/*
 * Utilities for the POS terminal's payment app, printer and app shop. The pay-type builders create
 * two entries with value "15", which isPosPayType recognizes; their "0" or "1" subtype selects
 * bank card or scan in startLakalaPay. startLakalaPay launches the payment app with request code
 * 1, and handlePayResult accepts only that code, using parsePayResult on success. The file also
 * filters pay-type lists, checks whether the payment app is installed, and opens the app shop.
 * printItems sends receipt lines to an AidlPrinter; formatReceiptLine lays out three-column lines
 * by GB2312 byte width.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.jalvonex.supercarstore.model.LakalaPayResult;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.State;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * 拉卡拉POS支付工具类
 */
public class LakalaPayHelper {

    public static final String LOG_TAG = "e0";

    /**
     * 解析拉卡拉POS支付返回结果
     */
    public static LakalaPayResult parsePayResult(Bundle extras) {
        // Null extras give a null result instead of an exception.
        if (extras == null) {
            return null;
        }
        // The Gson TypeToken is used only to obtain a Type object for fastjson's parseObject.
        Type type = new TypeToken<LakalaPayResult>() {
        }.getType();
        LakalaPayResult stockTransferIns = (LakalaPayResult) JSON.parseObject(extras.getString("txndetail"), type);
        // refernumber and time_stamp come from their own extras and overwrite any same-named
        // values parsed from txndetail.
        stockTransferIns.refernumber = extras.getString("refernumber");
        stockTransferIns.time_stamp = extras.getString("time_stamp");
        return stockTransferIns;
    }

    /**
     * 构建支持拉卡拉的支付方式列表（支付类型设在 payTypeOption 上）
     */
    public static ArrayList<PayTypeInfo> buildPayTypes() {
        // Returns a bank card entry (lakalaPayType "0") and then a scan entry ("1"), both with
        // value "15". Here the subtype is set on the State object.
        ArrayList<PayTypeInfo> datas = new ArrayList<PayTypeInfo>();
        PayTypeInfo payTypeInfo = new PayTypeInfo();
        payTypeInfo.payTypeOption = new State();
        payTypeInfo.payTypeOption.value = "15";
        payTypeInfo.payTypeOption.desc = "POS机支付-银行卡";
        payTypeInfo.payTypeOption.lakalaPayType = "0";
        datas.add(payTypeInfo);
        PayTypeInfo payTypeInfo_saoma = new PayTypeInfo();
        payTypeInfo_saoma.payTypeOption = new State();
        payTypeInfo_saoma.payTypeOption.value = "15";
        payTypeInfo_saoma.payTypeOption.desc = "POS机支付-扫码";
        payTypeInfo_saoma.payTypeOption.lakalaPayType = "1";
        datas.add(payTypeInfo_saoma);
        return datas;
    }

    /**
     * 构建支持拉卡拉的支付方式列表（支付类型设在 PayTypeInfo 上）
     */
    public static List<PayTypeInfo> buildPayTypesWithLakalaType() {
        List<PayTypeInfo> payWayList = new ArrayList<PayTypeInfo>();
        PayTypeInfo payTypeInfo = new PayTypeInfo();
        payTypeInfo.payTypeOption = new State();
        payTypeInfo.payTypeOption.value = "15";
        payTypeInfo.payTypeOption.desc = "POS机支付-银行卡";
        payTypeInfo.lakalaPayType = "0";
        payWayList.add(payTypeInfo);
        PayTypeInfo payTypeInfo_saoma = new PayTypeInfo();
        payTypeInfo_saoma.payTypeOption = new State();
        payTypeInfo_saoma.payTypeOption.value = "15";
        payTypeInfo_saoma.payTypeOption.desc = "POS机支付-扫码";
        payTypeInfo_saoma.lakalaPayType = "1";
        payWayList.add(payTypeInfo_saoma);
        return payWayList;
    }

    /**
     * 启动拉卡拉支付
     */
    public static void startLakalaPay(Activity activity, String lakalaPayType, String orderInfo, String amount) {
        // Without a valid "POS" feature, only a confirm dialog is shown and no intent is sent.
        if (!CarFeatureHelper.hasValidFeature("POS")) {
            DialogHelper.showConfirmDialog(activity);
            return;
        }
        try {
            // Targets the POS payment app explicitly. If it is missing, the
            // ActivityNotFoundException is logged and the user is told by a toast.
            ComponentName cn = new ComponentName("com.lkl.cloudpos.payment",
                    "com.lkl.cloudpos.payment.activity.MainMenuActivity");
            Intent intent = new Intent();
            intent.setComponent(cn);
            Bundle bundle = new Bundle();
            bundle.putString("msg_tp", "0200");
            bundle.putString("proc_tp", "00");
            // "0" sends pay_tp 0 with proc_cd 000000, and "1" sends pay_tp 1 with proc_cd 660000;
            // any other value omits both keys.
            if ("0".equals(lakalaPayType)) {
                bundle.putString("pay_tp", "0");
                bundle.putString("proc_cd", "000000");
            } else if ("1".equals(lakalaPayType)) {
                bundle.putString("pay_tp", "1");
                bundle.putString("proc_cd", "660000");
            }
            bundle.putString("amt", amount);
            // order_no and time_stamp are both generated through DateUtils at launch time.
            bundle.putString("order_no", DateUtils.currentTimestampMillis());
            bundle.putString("appid", "com.jalvonex.supercarstore");
            bundle.putString("time_stamp", DateUtils.currentTimestamp());
            bundle.putString("order_info", orderInfo);
            intent.putExtras(bundle);
            // Request code 1 must stay in step with the check in handlePayResult.
            activity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e1) {
            Logger.debug(LOG_TAG, "@@...scs... ActivityNotFoundException e = " + e1.getMessage());
            ToastUtils.showSampleToast(activity, "未找到POS支付应用，无法发起支付");
        } catch (Exception e) {
            // Any other failure is only passed to Logger.debug; the user sees nothing.
            Logger.debug(LOG_TAG, "@@...scs... Exception e = " + e.getMessage());
        }
    }

    /**
     * 过滤支付方式列表 - 只保留 "0", "2", "3", "14"
     */
    public static List<PayTypeInfo> filterPayTypesById(List<PayTypeInfo> payWayList) {
        // Keeps the input order. Entries whose payTypeOption is null are dropped.
        List<PayTypeInfo> payTypes = new ArrayList<PayTypeInfo>();
        for (PayTypeInfo payTypeInfo : payWayList) {
            if (payTypeInfo.payTypeOption != null) {
                if ("0".equals(payTypeInfo.payTypeOption.getValue())
                        || "2".equals(payTypeInfo.payTypeOption.getValue())
                        || "3".equals(payTypeInfo.payTypeOption.getValue())
                        || "14".equals(payTypeInfo.payTypeOption.getValue())) {
                    payTypes.add(payTypeInfo);
                }
            }
        }
        return payTypes;
    }

    /**
     * 过滤支付方式列表 - 只保留支持的支付方式
     */
    public static List<PayTypeInfo> filterSupportedPayTypes(List<PayTypeInfo> payWayList) {
        // Entries with a null option or with value "53" are always kept; the others survive only
        // as "0" or "14". Example: ["53", "2", "0", null] becomes ["53", "0", null].
        List<PayTypeInfo> lists = new ArrayList<PayTypeInfo>();
        for (PayTypeInfo p : payWayList) {
            if (p.payTypeOption != null && !"53".equals(p.payTypeOption.getValue())) {
                if ("0".equals(p.payTypeOption.value) || "14".equals(p.payTypeOption.value)) {
                    lists.add(p);
                }
            } else {
                lists.add(p);
            }
        }
        return lists;
    }

    /**
     * 启动拉卡拉应用商店
     */
    public static void launchLakalaApp(Context context, String toAppId) {
        // Finds the app shop's launcher activity and starts it with a toAppId extra.
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            // If the app shop is absent, nothing is launched.
            pkgInfo = pm.getPackageInfo("com.centerm.lklapplicationshop", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        String packageName = null;
        if (pkgInfo != null) {
            packageName = pkgInfo.packageName;
        }
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);
        List<ResolveInfo> resolves = pm.queryIntentActivities(mainIntent, 0);
        Iterator<ResolveInfo> iterator = resolves.iterator();
        // Only the first resolved launcher activity is used.
        ResolveInfo info = iterator.next();
        if (info != null) {
            String className = info.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("toAppId", toAppId);
            ComponentName cn = new ComponentName(packageName, className);
            // NEW_TASK lets a non-Activity context start the activity; CLEAR_TASK replaces any
            // existing task of the app shop.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setComponent(cn);
            context.startActivity(intent);
        }
    }

    /**
     * 检查拉卡拉POS应用是否已安装
     */
    public static boolean isLakalaInstalled(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        // Matches the exact payment package name against every installed package.
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains("com.lkl.cloudpos.payment");
    }

    /**
     * 检查是否是拉卡拉POS支付方式
     */
    public static <T> boolean isPosPayType(T payType) {
        // Any other type, including null, is false; a PayTypeInfo counts only when its option
        // value is "15".
        if (payType instanceof PayTypeInfo) {
            PayTypeInfo payTypeInfo = (PayTypeInfo) payType;
            if (payTypeInfo.payTypeOption != null && "15".equals(payTypeInfo.payTypeOption.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理拉卡拉POS支付返回结果
     */
    public static void handlePayResult(PayCallback callback, int requestCode, int resultCode, Intent intent) {
        // Results for other request codes are ignored entirely.
        if (requestCode == 1) {
            if (intent != null && intent.getExtras() != null) {
                String reason = intent.getExtras().getString("reason");
                String txndetail = intent.getExtras().getString("txndetail");
                String refernumber = intent.getExtras().getString("refernumber");
                String time_stamp = intent.getExtras().getString("time_stamp");
                // -1 and 0 match Activity.RESULT_OK and RESULT_CANCELED; any result code other
                // than -1, 0 or -2 fires no callback.
                switch (resultCode) {
                    case -1: // 交易成功
                        callback.onSuccess(LakalaPayHelper.parsePayResult(intent.getExtras()));
                        break;
                    case 0: // 交易取消
                        callback.onCancel(reason);
                        break;
                    case -2: // 交易失败
                        callback.onFail(reason);
                        break;
                }
            } else {
                // Missing intent or extras is reported as a failure, whatever the result code.
                callback.onFail("返回数据为空");
            }
        }
    }

    /** 支付结果回调接口 */
    public interface PayCallback {
        void onSuccess(LakalaPayResult lakalaPayResult);
        void onCancel(String reason);
        void onFail(String reason);
    }

    /**
     * 打印小票
     *
     * @param activity 上下文Activity
     * @param printer  打印机实例
     * @param printlns 打印内容列表
     * @param callback 打印完成回调（可选）
     */
    public static void printItems(final Activity activity, AidlPrinter printer, ArrayList<PrintItemObj> printlns, final PrintCallback callback) {
        try {
            if (printer != null) {
                // Appends to the caller's own list, so reusing the same list adds another blank
                // item on every call.
                printlns.add(new PrintItemObj("\n\n"));
                printer.printText(printlns, new AidlPrinterListener.Stub() {
                    @Override
                    public void onError(int arg0) throws RemoteException {
                        // Printer errors reach the user only as a toast with the code;
                        // PrintCallback is notified only on finish.
                        ToastUtils.showSampleToast(activity, "打印出错，错误码为：" + arg0);
                    }

                    @Override
                    public void onPrintFinish() throws RemoteException {
                        if (callback != null) {
                            callback.onPrintFinish();
                        }
                    }
                });
            } else {
                // With no printer, only a toast is shown and the callback is never called.
                ToastUtils.showSampleToast(activity, "初始化打印机失败");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            ToastUtils.showSampleToast(activity, "打印异常");
        }
    }

    /** 打印完成回调接口 */
    public interface PrintCallback {
        void onPrintFinish();
    }

    private static int byteLength(String text) {
        // In GB2312 a Chinese character takes two bytes and ASCII takes one, so this count
        // approximates printed column width.
        return text.getBytes(Charset.forName("GB2312")).length;
    }

    /**
     * 格式化小票行内容
     *
     * @param col1 第一列内容（超过8个字符时换行）
     * @param col2 第二列内容
     * @param col3 第三列内容
     * @return 格式化后的行列表（可能多行）
     */
    @SuppressLint("NewApi")
    public static ArrayList<String> formatReceiptLine(String col1, String col2, String col3) {
        ArrayList<String> results = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        String col1_8 = col1;
        // Only the first 8 characters go on the first line; the rest are split into follow-up
        // lines below.
        if (col1_8.length() > 8) {
            col1_8 = col1_8.substring(0, 8);
        }

        int strLengthName = byteLength(col1_8);
        int strLengthMoney1 = byteLength(col2);
        int strLengthMoney2 = byteLength(col3);
        sb.append(col1_8);

        // Example: col1 "机油" (4 bytes), col2 "2" (1 byte), col3 "100.00" (6 bytes) give 20-4-0 =
        // 16 spaces here and 12-0-6 = 6 below. A zero or negative count adds no spaces.
        int myrepeat = 20 - strLengthName - strLengthMoney1 / 2;
        for (int k = 0; k < myrepeat; k++) {
            sb.append(" ");
        }
        sb.append(col2);
        int repeat2 = 12 - strLengthMoney1 / 2 - strLengthMoney2;
        for (int l = 0; l < repeat2; l++) {
            sb.append(" ");
        }
        // Removes the last character appended before col3. In the example this leaves 5 spaces
        // between "2" and "100.00".
        sb.delete(sb.length() - 1, sb.length()).append(col3);
        results.add(sb.toString());

        if (col1.length() > 8) {
            // The page count rounds up, so a 20-character name gives 3 chunks: [0,8), [8,16) and
            // [16,20).
            int page = (col1.length() + 7) / 8;
            ArrayList<String> sellName = new ArrayList<String>();
            String newStr;
            for (int i = 0; i < page; i++) {
                if (i == page - 1) {
                    newStr = col1.substring(i * 8, col1.length());
                } else {
                    newStr = col1.substring(i * 8, (i + 1) * 8);
                }
                sellName.add(newStr);
            }
            if (sellName.size() > 0) {
                // The first chunk is already on the first line, so only the remaining chunks
                // become extra lines.
                sellName.remove(0);
            }
            results.addAll(sellName);
        }
        return results;
    }
}
