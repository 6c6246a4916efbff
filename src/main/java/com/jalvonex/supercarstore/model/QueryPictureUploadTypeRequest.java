/*
 * Carries a picture upload category as an int code and maps each code to its Chinese display
 * label.
 */
package com.jalvonex.supercarstore.model;

public class QueryPictureUploadTypeRequest {

	/**
	 * 图片上传类型，取值见 UPLOAD_TYPE_*
	 */
	public int pictureUploadType;

	//客户
	public static final int UPLOAD_TYPE_CLIENT_INFO = 0;
	//车辆
	public static final int UPLOAD_TYPE_CAR_INFO = 1;
	//商品
	public static final int UPLOAD_TYPE_GOODS_INFO = 2;
	//员工
	public static final int UPLOAD_TYPE_EMPLOYEE_INFO = 3;
	//检车
	public static final int UPLOAD_TYPE_CAR_CHECK = 4;
	//门店
	public static final int UPLOAD_TYPE_SHOP_APPEARANCE = 5;


	/**
	 * Returns the label for one of the six UPLOAD_TYPE_* codes; for example 1 gives 车辆 and 5 gives
	 * 门店.
	 */
	public static String getTypeText(int pictureUploadType) {
		// Starts empty, so any code outside 0 to 5 matches no case and the method returns an empty
		// string, never null.
		String type = "";
		switch (pictureUploadType) {
			case UPLOAD_TYPE_CLIENT_INFO:
				type = "客户";
				break;
			case UPLOAD_TYPE_CAR_INFO:
				type = "车辆";
				break;
			case UPLOAD_TYPE_GOODS_INFO:
				type = "商品";
				break;
			case UPLOAD_TYPE_EMPLOYEE_INFO:
				type = "员工";
				break;
			case UPLOAD_TYPE_CAR_CHECK:
				type = "检车";
				break;
			case UPLOAD_TYPE_SHOP_APPEARANCE:
				type = "门店";
				break;
		}
		return type;
	}
}
