/*
 * Supplies OSS federation tokens by asking the app server for STS credentials for bucket scs-pic.
 * It stores the returned result in LocalStore and wraps its key id, secret, security token and
 * expiration in an OSSFederationToken.
 */
package app.util3;

import android.app.Activity;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.OssRequest;
import com.jalvonex.supercarstore.model.OssStsResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;

import app.net.ApiClient;

import permission.LocalStore;

import java.lang.reflect.Type;

public class OssCredentialProvider extends OSSFederationCredentialProvider{

	private Activity activity;
	
	public OssCredentialProvider( Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public OSSFederationToken getFederationToken() {
		
		OssRequest ossParam=new OssRequest();
		ossParam.bucket="scs-pic";
		ResponseResult<OssStsResult> result = null;
		try {
			Type resultType=new TypeToken<ResponseResult<OssStsResult>>() {}.getType();
			// The server call runs synchronously inside this method. Any exception is printed and
			// leads to a null return, as does a response without a result object.
			result=ApiClient.post(activity, "/ossService/getSts",ossParam,resultType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result!=null&&result.resultObject!=null) {
			OssStsResult ossStsResultObject=result.resultObject;
			LocalStore.setOssStsResult(ossStsResultObject);
			OSSFederationToken token=new OSSFederationToken(ossStsResultObject.accessKeyId,ossStsResultObject.accessKeySecret
					,ossStsResultObject.securityToken,ossStsResultObject.expiration);
			return token;
		}else {
			return null;
		}
		
	}

}
