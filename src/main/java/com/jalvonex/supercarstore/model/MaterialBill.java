/*
 * Serializable material picking bill for one car, with its goods, state options, picked and
 * waiting quantities, and a flag tied to edit permissions.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class MaterialBill implements Serializable {
	public String carId;
	public String carNumber;
	public String billId;
	public String materialBillId;
	public String materialState;
	public List<MaterialGood> materialGoods;
	public State materialBillStateOption;
	public State billStateOption;
	//领料单权限小于工单权限，只有编辑工单权限，而没有编辑领料单权限的的，不可以编辑领料单
	public boolean onlyCheckEditBillAuth;
	//已领数量
	public float pickedNum;
	//待领料数量
	public float waitPickNum;
}
