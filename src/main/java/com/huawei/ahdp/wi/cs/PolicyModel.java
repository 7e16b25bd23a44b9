package com.huawei.ahdp.wi.cs;

/**
 * One policy group: the platform it applies to ("ANDROID"), its type ("AUTH-LOCAL-REST") and its
 * rule (Base64 of a JSON object).
 */
public class PolicyModel
{
    private String apply;
    
    private String type;
    
    private String rule;
    
    public String getApply()
    {
        return apply;
    }
    
    public String getType()
    {
        return type;
    }
    
    public String getRule()
    {
        return rule;
    }
}
