/*
 * Mutable holder for a server-info response: private fields, a public no-argument constructor and
 * matching getter/setter pairs, with no validation or logic between them. Every field starts at
 * the Java default (null, 0 or false) except domainNum, which starts at -1, so -1 means the count
 * was never set or was set to -1. Setters store whatever they are given, including null strings
 * and negative ints.
 */
package com.huawei.ahdp.utils;

public class GetServerInfoCloudRsp
{
    /**
     * Version name as a free-form String; nothing here ties it to versionCode.
     */
    private String versionName;
    
    /**
     * Numeric version, separate from versionName; any int is accepted.
     */
    private int versionCode;
    
    private String clientDownloadPath;
    
    private String cloudComputerVersion; // 云电脑版本号
    
    private String cloudComputerDownloadPath; // 云电脑下载地址
    
    private int logintype;
    
    /**
     * Starts at -1 rather than 0, so an unset domain count differs from a real count of zero.
     */
    private int domainNum = -1;
    
    private String androidClientVersion;
    
    /**
     * Held as an int, not a boolean; setSmsOTPAuth accepts any value and nothing here limits it to
     * 0 or 1.
     */
    private int smsOTPAuth;
    
    // 匿名登陆标识
    private String anonymousFlag;
    
    private String noticeZH;// 公告中文描述
    
    private String noticeEN;// 公告英文描述
    
    private String cloudMode;
    
    /**
     * Int flag with no range check; callers decide which values are meaningful.
     */
    private int downloadFlag;
    
    /**
     * Boolean, so its getter follows the bean naming isHasvcode rather than getHasvcode.
     */
    private boolean hasvcode;
    
    /**
     * Int flag like downloadFlag; defaults to 0 until setCloudComputerFlag is called.
     */
    private int cloudComputerFlag;
    
    /**
     * Leaves every field at its declared default, so domainNum reads -1 until set.
     */
    public GetServerInfoCloudRsp()
    {
    }
    
    /**
     * @return return the versionName
     */
    public String getVersionName()
    {
        return versionName;
    }
    
    /**
     * @param versionName the versionName to set
     */
    public void setVersionName(String versionName)
    {
        this.versionName = versionName;
    }
    
    /**
     * @return return the versionCode
     */
    public int getVersionCode()
    {
        return versionCode;
    }
    
    /**
     * @param versionCode the versionCode to set
     */
    public void setVersionCode(int versionCode)
    {
        this.versionCode = versionCode;
    }
    
    /**
     * @return return the clientDownloadPath
     */
    public String getClientDownloadPath()
    {
        return clientDownloadPath;
    }
    
    /**
     * @param clientDownloadPath the clientDownloadPath to set
     */
    public void setClientDownloadPath(String clientDownloadPath)
    {
        this.clientDownloadPath = clientDownloadPath;
    }
    
    /**
     * @return the logintype
     */
    public int getLogintype()
    {
        return logintype;
    }
    
    /**
     * @param logintype the logintype to set
     */
    public void setLogintype(int logintype)
    {
        this.logintype = logintype;
    }
    
    /**
     * @return the domainNum
     */
    public int getDomainNum()
    {
        return domainNum;
    }
    
    /**
     * @param domainNum the domainNum to set
     */
    public void setDomainNum(int domainNum)
    {
        // Any int is stored; passing -1 returns the object to its initial unset state.
        this.domainNum = domainNum;
    }
    
    public String getAndroidClientVersion()
    {
        return androidClientVersion;
    }
    
    public void setAndroidClientVersion(String androidClientVersion)
    {
        this.androidClientVersion = androidClientVersion;
    }
    
    /**
     * @return the smsOTPAuth
     */
    public int getSmsOTPAuth()
    {
        return smsOTPAuth;
    }
    
    /**
     * @param smsOTPAuth the smsOTPAuth to set
     */
    public void setSmsOTPAuth(int smsOTPAuth)
    {
        this.smsOTPAuth = smsOTPAuth;
    }
    
    public String getAnonymousFlag()
    {
        return anonymousFlag;
    }
    
    public void setAnonymousFlag(String anonymousFlag)
    {
        this.anonymousFlag = anonymousFlag;
    }
    
    public String getNoticeZH()
    {
        return noticeZH;
    }
    
    public void setNoticeZH(String noticeZH)
    {
        this.noticeZH = noticeZH;
    }
    
    public String getNoticeEN()
    {
        return noticeEN;
    }
    
    public void setNoticeEN(String noticeEN)
    {
        this.noticeEN = noticeEN;
    }
    
    public String getCloudMode()
    {
        return cloudMode;
    }
    
    public void setCloudMode(String cloudMode)
    {
        this.cloudMode = cloudMode;
    }
    
    public int getDownloadFlag()
    {
        return downloadFlag;
    }
    
    public void setDownloadFlag(int downloadFlag)
    {
        this.downloadFlag = downloadFlag;
    }
    
    /**
     * Returns false until setHasvcode(true) is called.
     */
    public boolean isHasvcode()
    {
        return hasvcode;
    }
    
    public void setHasvcode(boolean hasvcode)
    {
        this.hasvcode = hasvcode;
    }
    
    public String getCloudComputerVersion()
    {
        return cloudComputerVersion;
    }
    
    public void setCloudComputerVersion(String cloudComputerVersion)
    {
        this.cloudComputerVersion = cloudComputerVersion;
    }
    
    public String getCloudComputerDownloadPath()
    {
        return cloudComputerDownloadPath;
    }
    
    public void setCloudComputerDownloadPath(String cloudComputerDownloadPath)
    {
        this.cloudComputerDownloadPath = cloudComputerDownloadPath;
    }
    
    public int getCloudComputerFlag()
    {
        return cloudComputerFlag;
    }
    
    public void setCloudComputerFlag(int cloudComputerFlag)
    {
        this.cloudComputerFlag = cloudComputerFlag;
    }
    
}
