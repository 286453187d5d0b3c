/*
 * Checks that requests to the local stub server fill the shared ServerInfoManager's table of
 * per-module versions, and that ServerModelParser turns name/version pairs into integer version
 * codes. Each network test first empties the singleton's module map and then polls with
 * OaTestSupport.waitFor until the report module is supported, so the asserts read values written
 * by the request. The parser cases give the expected code for well-formed, long, two-digit,
 * non-numeric, bare, duplicate and empty version strings.
 */
package com.fr.android.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fr.android.platform.utils.http.Callback;
import com.fr.android.platform.utils.http.IFNetworkHelper;
import com.quarotro.oa.OaTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerInfoManagerTest {

    /**
     * One process-wide instance. Whatever one test stores in it is still there in the next, which
     * is why both network tests reset the module map before sending their request.
     */
    private static final ServerInfoManager INFO = ServerInfoManager.getInstance();

    @Test
    public void firstRequestToTheReportServerFeedsItsModuleVersions() {
        // The URLs below are built from server.port() rather than from the 0 passed here.
        StubServer server = StubServer.start(0);
        try {
            INFO.setSupportedModule(new HashMap<>());
            Map<String, String> params = new HashMap<>();
            params.put("sessionID", "none");
            // A one-element array lets the anonymous callback hand its result back, because only
            // effectively final locals can be captured.
            JSONObject[] answer = new JSONObject[1];
            IFNetworkHelper.loadJSONDataAsync("http://localhost:" + server.port() + "/ReportServer", "closesessionid",
                    null, params, new Callback<JSONObject>() {
                        public void load(JSONObject data) {
                            answer[0] = data;
                        }

                        public void loadFail() {
                            fail("request failed");
                        }
                    });
            // Waits for both the callback's answer and the version table, since either may arrive
            // first.
            OaTestSupport.waitFor(() -> answer[0] != null && INFO.support(ServerModel.REPORT));
            // The default of true makes a reply without a "closed" key fail here.
            assertFalse(answer[0].optBoolean("closed", true));
            assertEquals(VersionCodes.Report.V8_0_0, INFO.get(ServerModel.REPORT).getVersionCode());
            assertEquals(VersionCodes.BI.V4_0_2, INFO.get(ServerModel.BI).getVersionCode());
        } finally {
            server.stop();
        }
    }

    @Test
    public void versionsParseAsTheCodeSaysAndAServerWithoutThemIsAnOldOne() throws Exception {
        Map<String, ServerModel> m = ServerModelParser.parse(new JSONArray("[{name:'FMobilePlate',version:'7.1.1'},"
                + "{name:'BIPlate',version:'4.0.2.9'},{name:'a',version:'7.10.0'},{name:'b',version:'7.x.1'},"
                + "{name:'c',version:'8'},{name:'c',version:'9'},{name:'d',version:''}]"));
        assertEquals(711, m.get(ServerModel.REPORT).getVersionCode());
        assertEquals(402, m.get(ServerModel.BI).getVersionCode());
        // Each part is weighted by 100, 10 and 1 before summing, so 7.10.0 gives 700 + 100 + 0 =
        // 800 rather than a code ending in 10.
        assertEquals(800, m.get("a").getVersionCode());
        // A non-numeric part counts as 0, so 7.x.1 gives 701. A single part is the major version,
        // so 8 gives 800.
        assertEquals(701, m.get("b").getVersionCode());
        // Name c appears twice, and the later entry (9, giving 900) is the one kept.
        assertEquals(900, m.get("c").getVersionCode());
        assertEquals(0, m.get("d").getVersionCode());
        assertTrue(ServerModelParser.parse(new JSONArray()).isEmpty());

        // A server that answers server_info without a "support" list (here an OA address) is taken for an old one.
        StubServer server = StubServer.start(0);
        try {
            INFO.setSupportedModule(new HashMap<>());
            // This request only triggers the server_info lookup. All other arguments are null and
            // its own answer is ignored.
            IFNetworkHelper.getStringData(server.baseUrl() + "app/update", null, null, null, null);
            OaTestSupport.waitFor(() -> INFO.support(ServerModel.REPORT));
            assertEquals(VersionCodes.Report.BELOW_8_0_0, INFO.get(ServerModel.REPORT).getVersionCode());
            assertEquals(VersionCodes.BI.BELOW_4_0_2, INFO.get(ServerModel.BI).getVersionCode());
        } finally {
            server.stop();
        }
    }
}
