/*
 * Builds the app's canned JSON error replies, each with success false, a code, and a message.
 * toJson serializes any object with fastjson, applying BooleanFieldNameFilter.
 */
package app.util3;

import com.alibaba.fastjson.JSON;
import com.jalvonex.supercarstore.ScsApplication;

public class JsonResponses {

    public static String networkErrorJson() {
        String n = NetworkUtils.getNetworkTypeName(ScsApplication.instance);
        // An unknown network type is dropped, so the message reads without a type name.
        if ("unknown".equals(n))
            n = "";
        return "{\"success\":false,\"code\":\"1001\",\"msg\":\"当前" + n
                + "网络状态较差，请确认网络或再试一次\"}\n";
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object, new BooleanFieldNameFilter());
    }

    public static String phonePermissionErrorJson() {
        return "{\"success\":false,\"code\":\"1002\",\"msg\":\"电话权限未允许，请在设置-应用-超级车店-权限中开启电话权限，以正常使用超级车店\"}\n";
    }

    public static String loadFailedJson() {
        return "{\"success\":false,\"code\":\"1001\",\"msg\":\"系统加载不成功，请再试一次\"}\n";
    }
}
