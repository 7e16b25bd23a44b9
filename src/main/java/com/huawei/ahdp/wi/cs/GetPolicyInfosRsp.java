package com.huawei.ahdp.wi.cs;

import java.util.ArrayList;

/**
 * Reply of /services/api/monitor/getPolicyInfos: the policy groups that LocalAuth reads.
 */
public class GetPolicyInfosRsp
{
    private ArrayList<PolicyModel> policyGroups;
    
    public ArrayList<PolicyModel> getPolicyGroups()
    {
        return policyGroups;
    }
}
