/*
 * Starts the demo activity so the proxy has a statistic to hand out, then makes every statistic
 * call once and checks the lines they leave under the AppLog tag. Each event is logged as its name
 * and its JSON parameters, and most events also carry the user info that was set first, as a
 * header.
 */
package com.calrevia.sdk.oceanengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrevia.sdk.CalreviaProxy;
import com.calrevia.sdkbase.define.IStatistic;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.stream.Collectors;

import demo.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class OceanengineStatisticImplTest {

    @Test
    public void eachCallReachesTheClientWithItsParameters() throws Exception {
        // The activity must be set up before the proxy is asked, since the implementation checked
        // below comes out of that start.
        Robolectric.buildActivity(MainActivity.class).setup();
        IStatistic statistic = CalreviaProxy.getInstance().getCalreviaStatistic();
        assertTrue(statistic instanceof OceanengineStatisticImpl);
        HashMap<String, Object> user = new HashMap<>();
        user.put("vip", 3);
        statistic.setUserInfo(user);
        statistic.onEventLogin("guest", true);
        statistic.onEventRegister("phone", false);
        statistic.onEventPurchase("AP1", "gem_60", "CNY", 600, "k", "role=7", true, 18);
        statistic.onEventUpdateLevel(12);
        statistic.onEventCreateGameRole("u9");
        statistic.onEventViewContent("shop", "A1", "crown");
        statistic.onEventCustomize("boss_killed", new JSONObject().put("boss", "dragon"));
        String logs = ShadowLog.getLogsForTag("AppLog").stream().map(l -> l.msg)
                .collect(Collectors.joining("\n"));
        String header = " header={\"vip\":3}";
        // The full log is the failure message, so a wrong count shows every line at once.
        assertEquals(logs, 9, logs.split("\n").length);
        // These five events must end with the header from setUserInfo, which is why setUserInfo
        // runs before any event.
        for (String event : new String[] {
                "login {\"method\":\"guest\",\"is_success\":true}",
                "register {\"method\":\"phone\",\"is_success\":false}",
                "update_level {\"level\":12}",
                "create_gamerole {\"uid\":\"u9\"}",
                "boss_killed {\"boss\":\"dragon\"}"}) {
            assertTrue(logs, logs.contains(event + header));
        }
        // Purchase and view-content are checked only by a run of their parameters, not by the
        // header.
        assertTrue(logs, logs.contains("purchase {\"order_id\":\"AP1\",\"product_id\":\"gem_60\""));
        assertTrue(logs, logs.contains("\"content_type\":\"shop\",\"content_id\":\"A1\",\"content_name\":\"crown\""));
    }
}
