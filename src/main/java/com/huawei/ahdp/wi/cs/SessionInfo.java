/*
 * Carries one session's fields as plain values, which its getters and setters store and return
 * without validating, copying or deriving anything, so nulls pass through unchanged.
 */
package com.huawei.ahdp.wi.cs;

/**
 * Holds one session entry. The fields are package-private, so code in this package can set them
 * without the setters. sessionType reads 0 until set.
 */
public class SessionInfo
{
    /**
     * Primitive int, so unlike the String fields below it can never be null; every String field
     * starts as null until set.
     */
    int sessionType;
    String farmId;
    String sessionState;
    String sessionInfoId;
    String loginUser;
    String desktopGroupId;
    String appName;

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getDesktopGroupId()
    {
        return desktopGroupId;
    }

    public void setDesktopGroupId(String desktopGroupId)
    {
        this.desktopGroupId = desktopGroupId;
    }

    public String getFarmId()
    {
        return farmId;
    }

    public void setFarmId(String farmId)
    {
        this.farmId = farmId;
    }

    public String getLoginUser()
    {
        return loginUser;
    }

    public void setLoginUser(String loginUser)
    {
        this.loginUser = loginUser;
    }

    public String getSessionInfoId()
    {
        return sessionInfoId;
    }

    public void setSessionInfoId(String sessionInfoId)
    {
        this.sessionInfoId = sessionInfoId;
    }

    public String getSessionState()
    {
        return sessionState;
    }

    /**
     * Any text is accepted here, including null or empty, because no state values are checked.
     */
    public void setSessionState(String sessionState)
    {
        this.sessionState = sessionState;
    }

    public int getSessionType()
    {
        return sessionType;
    }

    /**
     * Stores any int without a range check, negative values included.
     */
    public void setSessionType(int sessionType)
    {
        this.sessionType = sessionType;
    }

}
