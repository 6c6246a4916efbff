/*
 * Plain bean, not Serializable, holding five icon strings, a dealer name and a brand picture
 * behind getters and setters. The fields are private, so other classes go through the accessors.
 * Each getter returns its field as stored, which is null until the matching setter runs, and each
 * setter overwrites it with no checks.
 */
package com.jalvonex.supercarstore.model;

public class CompanyDealerInfo  
{
	private String workbenchIcon;
	private String messageIcon;
	private String discoverIcon;
	private String storeIcon;
	private String receptionCarIcon;
	private String dealerName;
	private String brandPicture;
	
	
	/**
	 * The getters and setters below match the seven fields one to one and do no conversion.
	 */
	public String getWorkbenchIcon()
	{
		return workbenchIcon;
	}
	public String getMessageIcon()
	{
		return messageIcon;
	}
	public String getDiscoverIcon()
	{
		return discoverIcon;
	}
	public String getStoreIcon()
	{
		return storeIcon;
	}
	public String getReceptionCarIcon()
	{
		return receptionCarIcon;
	}
	public String getDealerName()
	{
		return dealerName;
	}
	public String getBrandPicture()
	{
		return brandPicture;
	}
	public void setWorkbenchIcon(String workbenchIcon)
	{
		this.workbenchIcon = workbenchIcon;
	}
	public void setMessageIcon(String messageIcon)
	{
		this.messageIcon = messageIcon;
	}
	public void setDiscoverIcon(String discoverIcon)
	{
		this.discoverIcon = discoverIcon;
	}
	public void setStoreIcon(String storeIcon)
	{
		this.storeIcon = storeIcon;
	}
	public void setReceptionCarIcon(String receptionCarIcon)
	{
		this.receptionCarIcon = receptionCarIcon;
	}
	public void setDealerName(String dealerName)
	{
		this.dealerName = dealerName;
	}
	public void setBrandPicture(String brandPicture)
	{
		this.brandPicture = brandPicture;
	}
}
