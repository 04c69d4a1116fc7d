package com.zalbetor.backsound.components.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import stubs.StandIns;

/** NetQueue against the stand-in music service: a reply, a server hiccup (HTTP 404) and no server at all. */
class NetQueueTest {

    private static JSONObject ask(String section) {
        JSONObject[] got = new JSONObject[1];
        new NetQueue().ExecuteCommand(new JSONQueueItem(new JSONObject(), new NetQueueListener() {
            @Override
            public void gotResult(PropertyList result) {
            }

            @Override
            public void gotResult(JSONObject result) {
                got[0] = result;
            }
        }, section));
        return got[0];
    }

    @Test
    void repliesHiccupsAndOfflineReachTheListener() throws Exception {
        StandIns.start();
        assertEquals("0003", ask("genres/list").getString("command"));

        JSONObject hiccup = ask("no/such_section");
        assertEquals(0, hiccup.length());
        assertTrue(NetQueue.isInternet(hiccup));
        assertFalse(Main.noNetCheck);

        StandIns.stop();
        try {
            assertFalse(NetQueue.isInternet(ask("genres/list")));
            assertTrue(Main.noNetCheck);
        } finally {
            StandIns.start();
            Main.netOk();
        }
    }
}
