package com.huawei.ahdp.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HwCloudParamTest {
    @BeforeClass
    public static void loadLogNatives() {
        System.loadLibrary("AhdpBase"); // loaded by the app before anything logs
    }

    @Test
    public void portalLinkGivesTheDesktopParameters() {
        // The link's domain value, a=b, holds a second '=', and the asserts expect that pair to
        // leave domain null rather than split it oddly.
        HwCloudParam p = HwCloudParam.fromUrl("https://portal.example",
                "hwcloud://localhost/vmName=desk1&loginTime=1&chargingMode=4&sessionType=1"
                        + "&agentVersion=1.8.10001&domain=a=b");
        assertEquals("desk1", p.vmName);
        // The link passes loginTime=1, yet the parsed value asserted here is 3.
        assertEquals(3, p.loginTime);
        assertTrue(p.onDemandVm);
        assertNull(p.domain);
        assertEquals("hpd_2.0", p.getHpdVersion());
        // Version 1.8.10001 above maps to hpd_2.0 and 1.8.9 here maps to hpd_1.0. Calling
        // getHpdVersion on the result also shows fromUrl accepts "s" as the portal argument.
        assertEquals("hpd_1.0", HwCloudParam.fromUrl("s", "hwcloud://localhost/sessionType=1&agentVersion=1.8.9")
                .getHpdVersion());
    }

    @Test
    public void malformedLinksGiveNull() {
        // The three null cases are a non-hwcloud scheme, no link at all, and a path with no
        // key=value pairs.
        assertNull(HwCloudParam.fromUrl("https://portal.example", "http://localhost/vmName=desk1"));
        assertNull(HwCloudParam.fromUrl("https://portal.example", null));
        assertNull(HwCloudParam.fromUrl("https://portal.example", "hwcloud://localhost/&&&"));
    }
}
