package com.huawei.ahdp.wi.cs;

/**
 * A remote application of the session as the app menu and the rail windows list it: its
 * AppModel and how many windows of it are open.
 */
public class App
{
    private AppModel appinfo;
    
    private int count;
    
    public AppModel getAppinfo()
    {
        return appinfo;
    }
    
    public void setAppinfo(AppModel appinfo)
    {
        this.appinfo = appinfo;
    }
    
    public void setCount(int count)
    {
        this.count = count;
    }
}
