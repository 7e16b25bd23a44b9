package com.huawei.ahdp.wi.cs;

/**
 * One desktop of the WI desktop list (GetVMListRsp "vms"); filled by JsonHelper from the keys of
 * the same names.
 */
public class VmModel
{
    private String name; // 桌面名称
    
    private String sid; // 桌面ID
    
    private String state; // 桌面状态
    
    private String osType; // 操作系统类型
    
    private String dgId; // 桌面组ID
    
    private String vmDomain; // 桌面所在域
    
    private String groupId;
    
    public String getName()
    {
        return name;
    }
    
    public String getSid()
    {
        return sid;
    }
    
    public String getState()
    {
        return state;
    }
    
    public String getOsType()
    {
        return osType;
    }
    
    public String getDgId()
    {
        return dgId;
    }
    
    public String getVmDomain()
    {
        return vmDomain;
    }
    
    public String getGroupId()
    {
        return groupId;
    }
}
