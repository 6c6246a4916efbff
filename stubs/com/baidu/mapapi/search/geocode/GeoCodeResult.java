// Stand-in for the Baidu search SDK's GeoCodeResult (address to point; the app asks for none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
