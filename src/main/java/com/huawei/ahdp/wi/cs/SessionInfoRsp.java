/*
 * Holds a result code and a list of SessionInfo entries. The list is stored and returned as the
 * same reference and stays null until it is set.
 */
package com.huawei.ahdp.wi.cs;

import java.util.ArrayList;

public class SessionInfoRsp
{
    private int resultCode;
    private ArrayList<SessionInfo> sessionInfoList;

    public int getResultCode()
    {
        return resultCode;
    }

    public void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }

    public ArrayList<SessionInfo> getSessionInfoList()
    {
        return sessionInfoList;
    }

    public void setSessionInfoList(ArrayList<SessionInfo> sessionInfoList)
    {
        this.sessionInfoList = sessionInfoList;
    }
}
