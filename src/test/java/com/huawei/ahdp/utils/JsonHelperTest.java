package com.huawei.ahdp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.huawei.ahdp.wi.cs.GetAuthInfoRsp;
import com.huawei.ahdp.wi.cs.OrderPayInfo;

import org.json.JSONException;
import org.junit.Test;

public class JsonHelperTest {
    @Test
    public void payOrderReplyFillsThePayInfo() throws Exception {
        OrderPayInfo info = JsonHelper.parseObject("{\"pay_info\":{\"productName\":\"Desk\",\"amount\":\"9.90\","
                + "\"sdkChannel\":1,\"tradeType\":\"toSign\",\"applicationID\":\"10\"}}", OrderPayInfo.class);
        assertEquals("Desk", info.getPay_info().getProductName());
        assertEquals("9.90", info.getPay_info().getAmount());
        assertEquals(1, info.getPay_info().getSdkChannel());
        assertEquals("toSign", info.getPay_info().getTradeType());
        assertEquals("10", info.getPay_info().getApplicationID());
    }

    @Test
    public void domainListArrivesAsItsJsonTextAndBadRepliesThrow() throws Exception {
        GetAuthInfoRsp rsp = JsonHelper.parseObject("{\"domainNames\":[\"a.example\",\"b.example\"]}",
                GetAuthInfoRsp.class);
        assertEquals("[\"a.example\",\"b.example\"]", rsp.getDomainNames());
        try {
            JsonHelper.parseObject("time_out", GetAuthInfoRsp.class);
            fail();
        } catch (JSONException expected) {
        }
    }
}
