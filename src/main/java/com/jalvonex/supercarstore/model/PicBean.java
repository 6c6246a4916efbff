/*
 * Describes a picture and its kind. picture serves when there is no local cache and path when
 * there is, and type is an int code. Both static helpers accept the codes 0 to 4 and 6 to 10, so
 * the default TYPE_NULL of 5 is left out of both.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PicBean implements Serializable{
    public  String picture;//无本地缓存用此
    public String path;//有本地缓存用此
    public int type=TYPE_NULL;//未定义
    public static final int TYPE_NULL=5;
    /**
     * Returns true only for the ten listed codes. For 5, for negatives or for anything above 10,
     * flag stays false. Keep the case list the same as in getTypeText so that every accepted code
     * has a label.
     */
    public static boolean isConstantType(int type){
        boolean flag=false;
    	switch(type){
    	    case 0:
    			flag=true;
    			break;
    	    case 1:
    			flag=true;
    			break;
    	    case 2:
    			flag=true;
    			break;
    	    case 3:
    			flag=true;
    			break;
    	    case 4:
    			flag=true;
    			break;
    	    case 6:
    			flag=true;
    			break;
    	    case 7:
    			flag=true;
    			break;
    	    case 8:
    			flag=true;
    			break;
    	    case 9:
    			flag=true;
    			break;
    	    case 10:
    			flag=true;
    			break;
    	}
    	return flag;
    }
    /**
     * Maps each accepted code to its label; for example, 0 gives the licence plate label. Any
     * other code, including 5, returns the empty string that text starts with.
     */
    public static String getTypeText(int type){
        String text="";
    	switch(type){
    	    case 0:
    			text="车牌号";
    			break;
    	    case 1:
    			text="车架号";
    			break;
    	    case 2:
    			text="身份证正面";
    			break;
    	    case 3:
    			text="身份证反面";
    			break;
    	    case 4:
    			text="银行卡";
    			break;
    	    case 6:
    			text="驾驶证";
    			break;
    	    case 7:
    			text="行驶证";
    			break;
    	    case 8:
    			text="商业险保单";
    			break;
    	    case 9:
    			text="交强险保单";
    			break;
    	    case 10:
    			text="其他证件";
    			break;
    	}
    	return text;
    }
}
