package com.huawei.ahdp.wi.cs;

/**
* 返回登录后相关的信息
*/
public class LoginRSP
{
	/**
     *错误码 默认成功
     */
	private int resultCode=0;

	/**
     *错误描述信息
     */
	private String resultDesc="";
	
	/**
     * 返回的有效Token
     */
	private String tokenId="";

	private String userName;
	
	/**
	 * 设置返回码
	 * @param resultCode
	 */
	public void setResultCode(int resultCode)
	{
		this.resultCode=resultCode;
	}
	/**
	 * 设置返回详细错误信息
	 * @param resultDesc
	 */
	public void setResultDesc(String resultDesc)
	{
		this.resultDesc=resultDesc;
	}

	/**
	 * 设置返回的有效Token
	 * @param tokenId
	 */
	public void setTokenId(String tokenId)
	{
		this.tokenId=tokenId;
	}
	

	/**
	 * 获取返回的有效Token
	 * @return tokenId
	 */
	public String getTokenId()
	{
		return this.tokenId;
	}
	

	/**
	 * 获取返回错误描述
	 * @return resultDesc
	 */
	public String getResultDesc()
	{
		return this.resultDesc;
	}

	/**
	 * 获取返回错误码
	 * @return resultCode
	 */
	public int getResultCode()
	{
		return this.resultCode;
	}

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

}
