/*
 * Single-method callback through which an AMap district search result is handed to the caller.
 */
package district;

import com.amap.api.services.district.DistrictResult;

public interface DistrictCallback {
    void onResult(DistrictResult result);
}
