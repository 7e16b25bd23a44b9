/*
 * Holds one application entry as mutable fields, with a plain getter and setter for each. No
 * method depends on another: each getter returns its field as stored and each setter replaces it,
 * with no check, conversion or default applied. Because name and descriptor are public, code can
 * also write them directly, bypassing setName and setDescriptor.
 */
package com.huawei.ahdp.wi.cs;

import android.graphics.Bitmap;

/**
 * Plain data holder for one application entry. name and descriptor start as empty strings. Every
 * other reference field starts null, and the int fields start at 0.
 */
public class AppModel
{
    /** 应用名称 */
    public String name = "";

    /** 应用描述 */
    public String descriptor = "";

    /**
     * workPath, exePath, version and publisher are kept exactly as given; no setter trims, parses
     * or checks them, so a null passed in comes back as null.
     */
    private String workPath;

    private String exePath;

    private String version;

    private String publisher;

    /**
     * param is held as one string; nothing in this class splits or validates it.
     */
    private String param;

    private String appGroupId;

    /**
     * appType is a raw int to which this class gives no meaning, and an unset model reads 0.
     */
    private int appType;

    private String appId;

    /**
     * appWindowsId and favoriteFlag also read 0 until set, so a stored 0 cannot be told apart from
     * a value that was never set.
     */
    private int appWindowsId;

    private int favoriteFlag;

    /**
     * The bitmap is kept by reference. setIcon stores the caller's object itself, so the caller
     * and this model share the same instance.
     */
    private transient Bitmap icon; // not in any WI reply (icons come by getAppIcon); gson skips it

    private String owner;

    private String state;

    /**
     * farmId here starts null, unlike the farmId of AppLogonRsp in this package, which starts as
     * an empty string.
     */
    private String farmId;

    private String resourcePoolName;

    private String resourcePoolId;

    private String userSid;

    /**
     * hanYuPinYin has no link to name in this class: setName does not update it, so the two must
     * be set separately.
     */
    private String hanYuPinYin;

    private String appCgyName;

    private String productID;

    /**
     * windowHandle is an int that starts at 0, like the other int fields, and is stored without
     * any range check.
     */
    private int windowHandle;

    public String getName()
    {
        return name;
    }

    /**
     * setName accepts null and replaces the empty default with it, after which getName returns
     * null rather than "".
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescriptor()
    {
        return descriptor;
    }

    /**
     * setDescriptor works the same way, so getDescriptor can return null even though the field
     * starts empty.
     */
    public void setDescriptor(String descriptor)
    {
        this.descriptor = descriptor;
    }

    public String getAppId()
    {
        return appId;
    }

    /**
     * The parameter name differs from the field name, but the value is stored straight into appId.
     */
    public void setAppId(String applicationid)
    {
        this.appId = applicationid;
    }

    public String getFarmId()
    {
        return farmId;
    }

    public void setFarmId(String farmId)
    {
        this.farmId = farmId;
    }

    public String getWorkPath()
    {
        return workPath;
    }

    public void setWorkPath(String workPath)
    {
        this.workPath = workPath;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getResourcePoolName()
    {
        return resourcePoolName;
    }

    public void setResourcePoolName(String resourcePoolName)
    {
        this.resourcePoolName = resourcePoolName;
    }

    public String getResourcePoolId()
    {
        return resourcePoolId;
    }

    public void setResourcePoolId(String resourcePoolId)
    {
        this.resourcePoolId = resourcePoolId;
    }

    public String getExePath()
    {
        return exePath;
    }

    public void setExePath(String exePath)
    {
        this.exePath = exePath;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getPublisher()
    {
        return publisher;
    }

    public void setPublisher(String publisher)
    {
        this.publisher = publisher;
    }

    public String getParam()
    {
        return param;
    }

    public void setParam(String param)
    {
        this.param = param;
    }

    public int getFavoriteFlag()
    {
        return favoriteFlag;
    }

    public void setFavoriteFlag(int favoriteFlag)
    {
        this.favoriteFlag = favoriteFlag;
    }

    public String getAppGroupId()
    {
        return appGroupId;
    }

    public void setAppGroupId(String appGroupId)
    {
        this.appGroupId = appGroupId;
    }

    public int getAppType()
    {
        return appType;
    }

    public void setAppType(int appType)
    {
        this.appType = appType;
    }

    public Bitmap getIcon()
    {
        return icon;
    }

    public void setIcon(Bitmap icon)
    {
        this.icon = icon;
    }

    public String getUserSid()
    {
        return userSid;
    }

    public void setUserSid(String userSid)
    {
        this.userSid = userSid;
    }

    public int getAppWindowsId()
    {
        return appWindowsId;
    }

    public void setAppWindowsId(int appWindowsId)
    {
        this.appWindowsId = appWindowsId;
    }

    public String getHanYuPinYin()
    {
        return hanYuPinYin;
    }

    public void setHanYuPinYin(String hanYuPinYin)
    {
        this.hanYuPinYin = hanYuPinYin;
    }

    public String getAppCgyName()
    {
        return appCgyName;
    }

    public void setAppCgyName(String appCgyName)
    {
        this.appCgyName = appCgyName;
    }

    public String getProductID()
    {
        return productID;
    }

    public void setProductID(String productID)
    {
        this.productID = productID;
    }

    public int getWindowHandle()
    {
        return windowHandle;
    }

    public void setWindowHandle(int windowHandle)
    {
        this.windowHandle = windowHandle;
    }

}
