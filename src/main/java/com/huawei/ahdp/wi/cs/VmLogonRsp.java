/*
 * Holds the fields of a VM logon response as a bean, and toCmd joins them into one
 * ampersand-separated key=value string. linkType must be non-null before toCmd is called, because
 * it sets the useGw flag and chooses whether the VM address or the gateway address is split into
 * host and port. Null string fields are concatenated as the text "null".
 */
package com.huawei.ahdp.wi.cs;

public class VmLogonRsp
{
    private int resultCode;
    private String resultDesc;
    private String loginTicket;
    private String address;
    private String linkType;
    private String gwIp;
    private String gwIps;
    private int sessionType;
    private String addressTicket;
    private String clientAuth;
    
    public int getResultCode()
    {
        return resultCode;
    }
    public void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }
    public String getResultDesc()
    {
        return resultDesc;
    }
    public void setResultDesc(String resultDesc)
    {
        this.resultDesc = resultDesc;
    }
    public String getLoginTicket()
    {
        return loginTicket;
    }
    public void setLoginTicket(String loginTicket)
    {
        this.loginTicket = loginTicket;
    }
    public String getAddress()
    {
        return address;
    }
    public void setAddress(String address)
    {
        this.address = address;
    }
    public String getLinkType()
    {
        return linkType;
    }
    public void setLinkType(String linkType)
    {
        this.linkType = linkType;
    }
    public String getGwIp()
    {
        return gwIp;
    }
    public void setGwIp(String gwIp)
    {
        this.gwIp = gwIp;
    }
    
    public String getGwIps()
    {
        return gwIps;
    }
    public void setGwIps(String gwIps)
    {
        this.gwIps = gwIps;
    }
    
    
    public int getSessionType()
    {
        return sessionType;
    }
    public void setSessionType(int sessionType)
    {
        this.sessionType = sessionType;
    }
    public String getAddressTicket()
    {
        return addressTicket;
    }
    public void setAddressTicket(String addressTicket)
    {
        this.addressTicket = addressTicket;
    }
    public String getClientAuth()
    {
        return clientAuth;
    }
    public void setClientAuth(String clientAuth)
    {
        this.clientAuth = clientAuth;
    }
    
    public String toCmd(String farmId)
    {
        String cmd = "useGw=";
        // The match ignores case, and only "direct" gives 0; any other value, "gw" included, gives
        // 1.
        cmd += linkType.equalsIgnoreCase("direct")?"0":"1";
        cmd += "&loginTicket=";
        cmd += loginTicket;
        cmd += "&clientAuth=";
        cmd += clientAuth;
        // This check uses case-sensitive equals, unlike the useGw test, so "GW" yields useGw=1
        // together with VM address fields.
        if(!linkType.equals("gw") && address!=null)
        {
            String[] address_arr = address.split(":");
            // Only the first two colon parts are used, so "a:b:c" gives vmIp=a and vmPort=b. A
            // value with no colon keeps both keys with empty values.
            if(address_arr.length >= 2)
            {
                cmd += "&vmIp=";
                cmd += address_arr[0];
                cmd += "&vmPort=";
                cmd += address_arr[1];
            }else
            {
                cmd += "&vmIp=";
                cmd += "&vmPort=";
            }
        }
        if(linkType.equals("gw") && gwIp!=null)
        {
            // The gateway address is split the same way into gwIp and gwPort.
            String[] gwIp_arr = gwIp.split(":");
            if(gwIp_arr.length >= 2)
            {
                cmd += "&gwIp=";
                cmd += gwIp_arr[0];
                cmd += "&gwPort=";
                cmd += gwIp_arr[1];
            }else
            {
                cmd += "&gwIp=";
                cmd += "&gwPort=";
            }
        }
        cmd += "&addressTicket=" + addressTicket;
        // vmName, domain and transactionId are always sent with empty values.
        cmd += "&vmName=";
        cmd += "&domain=";
        cmd += "&transactionId=";
        cmd += "&sessionType=" + sessionType;
        cmd += "&farmId=" + farmId;
        cmd += "&gwIps=" + gwIps;
        return cmd;
    }

}
