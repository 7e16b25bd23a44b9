/*
 * Carries the fields of an application logon result and flattens them, through toCmd, into
 * key=value pairs joined by '&'. String fields start as empty strings and resultCode starts as -1,
 * while clientAuth starts as null. Setters store values as given. toCmd uses linkType to choose
 * between the vm keys and the gateway keys, and splits the chosen "host:port" value into two keys.
 */
package com.huawei.ahdp.wi.cs;

public class AppLogonRsp
{
	// 登录返回码
	private int resultCode = -1;
	
	// 登录结果描述
	private String resultDesc = "";
	
	// 登录凭据
	private String loginTicket = "";
	
	// 虚机IP和端口ip:port
	private String address = "";
	
	// 地址凭据
	private String addressTicket = "";
	
	// 连接类型 direct/gw
	private String linkType = "";
	
	// 网关地址和端口
	private String gwIp = "";

	// 网关地址列表
	private String gwIps = "";
	
	// 登录信息凭据
	private String loginInfoTicket = "";
	
	// 虚机名称
	private String vmName = "";
	
	// 所属域
	private String domain = "";
	
	/** 客户端认证信息 */
	private String clientAuth;
	
	/** farmID */
	private String farmId = "";
	
	/** 事务ID */
	private String transactionId = "";
	
	/** 会话类型 */
	private String sessionType = "";
	
	/**  用户名称  */
	private String userName = "";
	
	/**
	 * Stays -1 until setResultCode is called, and toCmd never writes it.
	 */
	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public String getLoginTicket() {
		return loginTicket;
	}

	public void setLoginTicket(String loginTicket) {
		this.loginTicket = loginTicket;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressTicket() {
		return addressTicket;
	}

	public void setAddressTicket(String addressTicket) {
		this.addressTicket = addressTicket;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getGwIp() {
		return gwIp;
	}

	public void setGwIp(String gwIp) {
		this.gwIp = gwIp;
	}

	public String getGwIps() {
		return gwIps;
	}

	public void setGwIps(String gwIps) {
		this.gwIps = gwIps;
	}

	public String getLoginInfoTicket() {
		return loginInfoTicket;
	}

	public void setLoginInfoTicket(String loginInfoTicket) {
		this.loginInfoTicket = loginInfoTicket;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public String getFarmId() {
		return farmId;
	}

	public void setFarmId(String farmId) {
		this.farmId = farmId;
	}
	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	public String getSessionType() {
		return sessionType;
	}

	public void setSessionType(String sessionType) {
		this.sessionType = sessionType;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getClientAuth() {
		return clientAuth;
	}

	public void setClientAuth(String clientAuth) {
		this.clientAuth = clientAuth;
	}

	/**
	 * 转换为传给终端云应用启动串<br>
	 * 
	 * 字段顺序： useGw loginTicket clientAuth vmIp vmPort gwIp gwPort gwIps vmName domain addressTicket transactionId sessionType loginInfoTicket userName farmId<br>
	 */
	public String toCmd()
	{
		String cmd = "";
		cmd += "useGw=";
		// Only a linkType equal to direct, ignoring case, gives 0; "gw", "" or any other value
		// gives 1.
		cmd += linkType.equalsIgnoreCase("direct") ? "0" : "1";

		cmd += "&loginTicket=";
		cmd += loginTicket;

		cmd += "&clientAuth=";
		// clientAuth has no default, so if it was never set the text null is appended here.
		cmd += clientAuth;
		
		// This check is case-sensitive. A linkType of "", "direct" or "GW" emits the vm keys, and
		// only an exact "gw" skips them.
		if(!linkType.equals("gw"))
		{
			if(null != address)
			{
				String[] param = address.split(":");
				if(param.length >= 2)
				{
					cmd += "&vmIp=";
					cmd += param[0];
					cmd += "&vmPort=";
					cmd += param[1];
				}
				else
				{
					cmd += "&vmIp=";
					cmd += "&vmPort=";
				}			
			}
		}	
		
		// 经过网关时才填
		if(linkType.equals("gw"))
		{
			if(null != gwIp)
			{
				String[] param = gwIp.split(":");
				if(param.length >= 2)
				{
					cmd += "&gwIp=";
					cmd += param[0];
					cmd += "&gwPort=";
					cmd += param[1];
				}
				else
				{
					cmd += "&gwIp=";
					cmd += "&gwPort=";
				}
			}
		}
		
		// From here on every key is written whatever the link type, in the order given in the
		// method comment, and a null value appears as the text null.
		cmd += "&gwIps=";
		cmd += gwIps;
		
		cmd += "&vmName=";
		cmd += vmName;
		
		cmd += "&domain=";
		cmd += domain;
		
		cmd += "&addressTicket=";
		cmd += addressTicket;
		
        cmd += "&transactionId=";
        cmd += transactionId;

        cmd += "&sessionType=";
        cmd += sessionType;

		cmd += "&loginInfoTicket=";
		cmd += loginInfoTicket;

		cmd += "&userName=";
		cmd += userName;

		cmd += "&farmId=";
		cmd += farmId;
		return cmd;
	}
}
