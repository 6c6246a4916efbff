/*
 * Runs reverse geocoding through a wrapper chosen once in the constructor. It is a reflectively
 * loaded dynamic implementation when that loads, and otherwise the built-in GeocodeSearchImpl.
 * regeocode delegates to that wrapper, or returns null when neither could be created.
 */
package geocode;

import android.content.Context;

import com.amap.api.services.geocoder.RegeocodeAddress;

import exception.SearchException;
import wrapper.GeocodeSearchWrapper;
import core.GeocodeSearchImpl;
import core.LoadException;
import core.ModuleConfig;
import core.ReflectionHelper;

/**
 * 地理编码,逆地理编码搜索类。
 * 
 */
public final class GeocodeSearch {

	private GeocodeSearchWrapper wrapper;

	/**
	 * 初始化 GeocodeSearch 对象。
	 * 
	 * @param context
	 *            上下文对象
	 */
	public GeocodeSearch(Context context) {
		// A LoadException is only printed, which leaves wrapper null so the fallback below runs.
		try {
			wrapper = (GeocodeSearchWrapper) ReflectionHelper.newInstance(context,
					ModuleConfig.getLoaderPath(true),
					"com.amap.api.services.dynamic.GeocodeSearchWrapper",
					GeocodeSearchImpl.class, new Class[] { Context.class },
					new Object[] { context });
		} catch (LoadException e) {
			e.printStackTrace();
		}
		if (wrapper == null) {
			try {
				wrapper = new GeocodeSearchImpl(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 逆地理编码查询接口
	 * 
	 * @param query
	 *            {@link RegeocodeQuery}
	 * @throws SearchException
	 *             异常错误信息
	 */
	public RegeocodeAddress regeocode(RegeocodeQuery query)
			throws SearchException {
		if (wrapper != null) {
			return wrapper.regeocode(query);
		}
		// Reached only when both constructions failed, so callers must handle null as well as
		// SearchException.
		return null;
	}


	/**
	 * 地理编码和逆地理编码查询回调函数
	 * 
	 */
	public interface GeocodeListener {

		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}
	
}
