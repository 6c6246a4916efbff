/*
 * Supplies the credential-type option list, with a placeholder holding TYPE_NONE first.
 */
package com.jalvonex.supercarstore.model;

import java.util.ArrayList;

public class ClientOtherCard 
{
	/**
	 * "-99" marks the unselected placeholder and differs from every real code, "0" to "6".
	 */
	public static final String TYPE_NONE="-99";
	
	/**
	 * Builds a new list on each call, with the placeholder first and then seven types: driving
	 * licence, military officer, police and soldier IDs, passport, Taiwan compatriot permit and
	 * home-return permit.
	 */
	public static ArrayList<State> getCardTypeList(){
		ArrayList<State> list=new ArrayList<State>();
		list.add(new State(TYPE_NONE, "请选择证件类型"));
		list.add(new State("0", "驾驶证"));
		list.add(new State("1", "军官证"));
		list.add(new State("2", "警官证"));
		list.add(new State("3", "士兵证"));
		list.add(new State("4", "护照"));
		list.add(new State("5", "台胞证"));
		list.add(new State("6", "回乡证"));
		return list;
	}
}
