package com.huawei.ahdp.wi.cs;

/**
 * Reply of /services/api/desktop/getAppIcon. WIInterface parses it and hands it to the
 * caller's callback; no caller reads a field of it.
 */
public class GetAppIconRsp
{
}
