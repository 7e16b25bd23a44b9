package com.huawei.ahdp.wi.cs;

/**
 * Reply of /services/api/auth/authConfig. domainNames holds one domain or the JSON text of a list
 * of them; WIInterface splits it into formatDomainNames.
 */
public class GetAuthInfoRsp
{
    private String domainNames;
    
    private String[] formatDomainNames;
    
    public String getDomainNames()
    {
        return domainNames;
    }
    
    public void setFormatDomainNames(String[] formatDomainNames)
    {
        this.formatDomainNames = formatDomainNames;
    }
}
