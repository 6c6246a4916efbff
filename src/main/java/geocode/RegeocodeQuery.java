/*
 * Holds the parameters of a reverse-geocode request: the point, the search radius and the
 * coordinate type. It defines equality over all three so that equal queries hash alike. The
 * coordinate type passes through setCoordType, so it is always "autonavi" or "gps".
 */
package geocode;

import com.amap.api.services.core.LatLonPoint;

/**
 * 逆地理编码查询条件。
 * 
 */

public class RegeocodeQuery {
	private LatLonPoint point;
	private float radius;
	private String coordType = "autonavi";

	/**
	 * 逆地理编码查询参数。
	 * 
	 * @param point
	 *            逆地理编码反查点。
	 * @param radius
	 *            查询范围。
	 * @param latLonType
	 *            坐标类型，只接受 autonavi 或 gps。
	 */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
		// An unsupported type such as "wgs84", or null, is ignored and leaves the default
		// "autonavi".
		setCoordType(latLonType);
	}

	/**
	 * 返回查询的坐标类型（autonavi 或 gps）。
	 * 
	 */
	public String getCoordType() {
		return coordType;
	}

	/**
	 * 返回逆地址编码查询的地理坐标。
	 * 
	 * @return {@link LatLonPoint}
	 */
	public LatLonPoint getPoint() {
		return point;
	}

	/**
	 * 返回查询范围。
	 * 
	 */
	public float getRadius() {
		return radius;
	}


	/**
	 * 设置该逆地理编码查询的坐标类型，只接受 autonavi 或 gps，其他值被忽略。
	 * 
	 */
	public void setCoordType(String coordType) {
		if (coordType != null
				&& (coordType.equals("autonavi") || coordType.equals("gps"))) {
			this.coordType = coordType;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		RegeocodeQuery other = (RegeocodeQuery) obj;
		if (coordType == null) {
			if (other.coordType != null) {
				return false;
			}
		} else if (!coordType.equals(other.coordType)) {
			return false;
		}
		if (point == null) {
			if (other.point != null) {
				return false;
			}
		} else if (!point.equals(other.point)) {
			return false;
		}
		// Comparing bit patterns makes NaN radii equal and keeps 0.0f and -0.0f distinct, which
		// matches the value hashCode uses.
		if (Float.floatToIntBits(radius) != Float.floatToIntBits(other.radius)) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the same three fields as equals with multiplier 31, so equal queries give equal
		// hashes.
		result = prime * result
				+ ((coordType == null) ? 0 : coordType.hashCode());
		result = prime * result + ((point == null) ? 0 : point.hashCode());
		result = prime * result + Float.floatToIntBits(radius);
		return result;
	}

}
