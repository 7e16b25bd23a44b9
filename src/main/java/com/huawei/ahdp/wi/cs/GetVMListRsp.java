/*
 * Holds a response with a result code, a description, the accessible network, the desktop list and
 * the app list. setHanYuPinYin derives a pinyin form of each app name, in which characters with a
 * code above 128 are replaced by PinYinUtil output. The methods that walk appInfos do nothing when
 * it is null or empty.
 */
package com.huawei.ahdp.wi.cs;

import com.huawei.ahdp.utils.PinYinUtil;

import java.util.ArrayList;

public class GetVMListRsp
{

    /**
     * 存放返回信息
     */
    private int resultCode; // 返回结果码
    
    private String resultDesc; // 结果描述
    
    private String accessNetwork; // 可访问网络
    
    private ArrayList<VmModel> vms; // 云桌面信息
    
    private ArrayList<AppModel> appInfos; // 应用信息

    /**
     * 获取resultCode
     */
    public int getResultCode()
    {
        return resultCode;
    }

    /**
     * 设置resultCode
     */
    public void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }

    /**
     * 获取resultDesc
     */
    public String getResultDesc()
    {
        return resultDesc;
    }

    /**
     * 设置resultDesc
     */
    public void setResultDesc(String resultDesc)
    {
        this.resultDesc = resultDesc;
    }

    /**
     * 获取accessNetwork
     */
    public String getAccessNetwork()
    {
        return accessNetwork;
    }

    /**
     * 设置accessNetwork
     */
    public void setAccessNetwork(String accessNetwork)
    {
        this.accessNetwork = accessNetwork;
    }

    /**
     * 获取vms
     */
    public ArrayList<VmModel> getVms()
    {
        return vms;
    }

    /**
     * 设置vms
     */
    public void setVms(ArrayList<VmModel> vms)
    {
        this.vms = vms;
    }

	public ArrayList<AppModel> getAppInfos()
	{
		return appInfos;
	}

	public void setAppInfos(ArrayList<AppModel> appInfos)
	{
		this.appInfos = appInfos;
	}
	/**
	 * 获取应用的中文名称拼音全排
	 */
	public void setHanYuPinYin(){
		// A null or empty appInfos is left alone.
		if(this.appInfos!=null&&appInfos.size()>0){
			for(AppModel app:appInfos){
				String name= app.getName();
				StringBuffer sb=new StringBuffer();
				char[] chars = name.toCharArray();
				// Characters with a code above 128 go through PinYinUtil, and the rest are copied
				// as they are, so "Mail 2" stays "Mail 2" and only non-ASCII characters change.
				for(int i=0;i<chars.length;i++){
					//判断是否是中文,中文大于128
					if(chars[i]>128){
						sb.append(PinYinUtil.getPinYin(chars[i]));
					}else{
						sb.append(chars[i]);
					}
				}
				//设置拼音全排
				app.setHanYuPinYin(sb.toString());
				
			}
		}
	}
	
	/**
	 * 获取应用分类中文名称
	 */
	public void getAppCgyName(){
		if(this.appInfos!=null&&appInfos.size()>0){
			for(AppModel app:appInfos){

				app.getAppCgyName();
				
			}
		}
	}
	
    /**
     * 设置应用分类中文名称
     */
    public void setAppCgyName() {
        if (this.appInfos != null && appInfos.size() > 0) {
            // Each app gets its own category name back through its setter, so any change comes
            // from AppModel's accessors.
            for (AppModel app : appInfos) {
                
                //设置应用分类中文名称
                app.setAppCgyName(app.getAppCgyName());
                
            }
        }
    }
}
