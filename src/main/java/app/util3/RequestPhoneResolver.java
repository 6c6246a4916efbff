/*
 * Finds the phone number belonging to one of the eight account request paths listed here. Seven of
 * them have a task class that parks its request object in a static field. consumePendingPhone
 * reads the phone from that field and then clears it, so each parked request yields its phone once
 * and a repeat call gives an empty string. isCachedRequestPath accepts exactly the eight paths
 * that consumePendingPhone handles.
 */
package app.util3;

import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.FetchCode;
import com.jalvonex.supercarstore.model.LoginRequest;
import com.jalvonex.supercarstore.model.ModifyPwdRequest;
import com.jalvonex.supercarstore.model.RegisterRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.ValidateCodeRequest;

import app.task2.RegisterCompanyTask;
import app.task2.RegisterTask;
import app.task2.LoginTask;
import app.task2.FetchSmsCodeTask;
import app.task2.RegisteredCompanyCheckTask;
import app.task2.ResetPasswordTask;
import app.task2.ValidateCodeTask;

import permission.LocalStore;

public class RequestPhoneResolver {

	private static final String PATH_LOGIN = "/user/loginMd5";
	private static final String PATH_LOGOUT = "/user/logout";
	private static final String PATH_FETCH_SMS = "/sms/fetchSmsCodeV6_4_1";
	private static final String PATH_VALIDATE_CODE = "/sms/validateSmsCode";
	private static final String PATH_REG_QUERY = "/user/queryRegisteredCompany";
	private static final String PATH_REGISTER = "/user/registerV8_16_0";
	private static final String PATH_RESET_PWD = "/user/restorePwdV4_2_0";

	public static boolean isCachedRequestPath(String path) {
		return PATH_LOGIN.equals(path)
				|| PATH_LOGOUT.equals(path)
				|| PATH_FETCH_SMS.equals(path)
				|| PATH_VALIDATE_CODE.equals(path)
				|| PATH_REG_QUERY.equals(path)
				|| PATH_REGISTER.equals(path)
				|| RegisterCompanyTask.path.equals(path)
				|| PATH_RESET_PWD.equals(path);
	}


	/**
	 * Unknown paths give an empty string; a parked request whose phone is null gives null.
	 */
	public static String consumePendingPhone(String path) {
		if (PATH_LOGIN.equals(path)) {
			LoginRequest request = LoginTask.request;
			String phone = request != null ? request.phone : "";
			LoginTask.request = null;
			return phone;
		}

		// Logout has no parked request: the phone comes from the stored user info, and nothing is
		// cleared.
		if (PATH_LOGOUT.equals(path)) {
			UserInfo userInfo = LocalStore.getUserInfo();
			String phone = userInfo != null ? userInfo.phone : "";
			return phone;
		}

		if (PATH_FETCH_SMS.equals(path)) {
			FetchCode fetchCode = FetchSmsCodeTask.fetchCode;
			String phone = fetchCode != null ? fetchCode.phone : "";
			FetchSmsCodeTask.fetchCode = null;
			return phone;
		}

		if (PATH_VALIDATE_CODE.equals(path)) {
			ValidateCodeRequest request = ValidateCodeTask.request;
			String phone = request != null ? request.phone : "";
			ValidateCodeTask.request = null;
			return phone;
		}

		if (PATH_REG_QUERY.equals(path)) {
			RegisterRequest request = RegisteredCompanyCheckTask.registerRequest;
			String phone = request != null ? request.phone : "";
			RegisteredCompanyCheckTask.registerRequest = null;
			return phone;
		}

		if (PATH_REGISTER.equals(path)) {
			RegisterRequest request = RegisterTask.request;
			String phone = request != null ? request.phone : "";
			RegisterTask.request = null;
			return phone;
		}

		// This path is matched by the task's own path field rather than a constant here.
		if (RegisterCompanyTask.path.equals(path)) {
			Company company = RegisterCompanyTask.company;
			String phone = company != null ? company.phone : "";
			RegisterCompanyTask.company = null;
			return phone;
		}

		if (PATH_RESET_PWD.equals(path)) {
			ModifyPwdRequest request = ResetPasswordTask.request;
			String phone = request != null ? request.phone : "";
			ResetPasswordTask.request = null;
			return phone;
		}

		return "";
	}
}
