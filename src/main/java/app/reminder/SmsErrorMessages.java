/*
 * Turns a failed SMS verification-code request into a user-facing message by parsing the
 * throwable's message as JSON into SmsCodeResult, reading its status and looking that status up in
 * a fixed table of known codes.
 */
package app.reminder;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.SmsCodeResult;

import java.util.HashMap;

public class SmsErrorMessages {
    public static String smsErrorMessage(Throwable throwable){
        // Stays 0 when parsing fails for any reason, since the catch swallows the exception, which
        // leads to the generic message ending in (0).
        int status = 0;
        try {
            SmsCodeResult smsCodeResult = JSON.parseObject(throwable.getMessage(), new TypeToken<SmsCodeResult>(){}.getType());
            status = smsCodeResult.status;
        }catch (Exception e){

        }
        HashMap<Integer,String> errorMessages = new HashMap<>();
        errorMessages.put(457,"提交的手机号格式不正确");
        errorMessages.put(458,"手机号码在发送黑名单中");
        errorMessages.put(459,"获取appKey控制发送短信的数据失败，请重试或反馈客服");
        errorMessages.put(460,"无权限发送短信，请反馈客服");
        errorMessages.put(461,"当前未开通给当前地区发送短信的功能，请反馈客服");
        errorMessages.put(462,"每分钟同一手机最多接收1条短信");
        errorMessages.put(463,"手机号在当前APP内每天发送短信的次数超出限制");
        errorMessages.put(464,"每台手机每天发送短信的次数超限");
        errorMessages.put(465,"手机号码在APP中每天发送短信的数量超限");
        errorMessages.put(466,"提交的校验验证码为空");
        errorMessages.put(467,"5分钟内校验错误超过3次，验证码失效，请重新获取");
        errorMessages.put(468,"验证码错误，请确认后重新输入");

        errorMessages.put(477,"当前手机号在SMSSDK平台内每天最多可发送短信10条，已超过限额");
        errorMessages.put(478,"当前手机号码12小时内最多可发送文本验证码5条，已超过限额");
        errorMessages.put(474,"没有打开服务端验证开关，请反馈客服");
        // A known status returns its table entry, e.g. 468 gives the wrong-code message.
        if (errorMessages.containsKey(status)){
            return errorMessages.get(status);
        }
        // Unknown codes fall through to a generic retry message that appends the status, so 500
        // ends in (500).
        return "获取验证码异常，请重试或反馈客服("+status+")";
    }
}
