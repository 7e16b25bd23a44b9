/*
 * A data holder for the server info reply. Only resultCode and resultDesc have setters, so a
 * failure result can be written into it. mobileAutoLogin is only read.
 */
package com.huawei.ahdp.wi.cs;

/**
 * Reply of /services/api/monitor/getServerInfos. A failed request arrives as
 * {"resultCode":-1 or 404,"resultDesc":"time_out"|"ssl_error"|"IOException"} (HttpMethod).
 */
public class GetServerInfoRsp
{
    private int resultCode;
    
    private String resultDesc;
    
    private String mobileAutoLogin;
    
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
    
    public String getMobileAutoLogin()
    {
        return mobileAutoLogin;
    }
}
