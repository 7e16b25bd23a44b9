/*
 * Holds the token id and the app list sent in a request for application icons.
 */
package com.huawei.ahdp.wi.cs;

import java.util.ArrayList;

public class GetAppIconReq
{
	/**
	 * 存放获取应用图标请求的参数
	 */
	private String tokenId;
	
	/**
	 * The getter and setter pass the same list object, so later changes made by a caller show up
	 * here.
	 */
	private ArrayList<AppModel> applist;

	/**
	 * 获取applist
	 */
	public ArrayList<AppModel> getApplist()
	{
		return applist;
	}

	/**
	 * 设置applist
	 */
	public void setApplist(ArrayList<AppModel> applist)
	{
		this.applist = applist;
	}

	/**
	 * 获取tokenId
	 */
	public String getTokenId()
	{
		return tokenId;
	}

	/**
	 * 设置tokenId
	 */
	public void setTokenId(String tokenId)
	{
		this.tokenId = tokenId;
	}
	
}
