/*
 * Sends requests through NetQueue.ExecuteCommand, which calls the listener before it returns, to
 * the service StandIns starts. A non-JSON reply gives the listener null, and a listener that
 * throws on a reply is called a second time with null. A 404 gives an empty object that still
 * counts as internet, while a stopped service makes isInternet false and sets Main.noNetCheck. The
 * offline test restarts the service and calls Main.netOk in finally.
 */
package com.zalbetor.backsound.components.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import stubs.StandIns;

/** NetQueue against the stand-in music service: a reply, a server hiccup (HTTP 404) and no server at all. */
class NetQueueTest {

    /**
     * Sends an empty JSON body to the section and returns what the JSON overload of the listener
     * received.
     */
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
        // Read right after ExecuteCommand, because the listener has already run on this thread.
        return got[0];
    }

    @Test
    void aReplyThatIsNotJsonAndAListenerThatFailsGiveNull() throws Exception {
        StandIns.start();
        assertNull(ask("images/genres/Pop.png")); // a picture, not JSON
        List<JSONObject> got = new ArrayList<>();
        new NetQueue().ExecuteCommand(new JSONQueueItem(new JSONObject(), new NetQueueListener() {
            @Override
            public void gotResult(PropertyList result) {
            }

            @Override
            public void gotResult(JSONObject result) {
                got.add(result);
                if (result != null) {
                    throw new IllegalStateException("the listener fails on the reply");
                }
            }
        }, "genres/list"));
        // Two calls: the reply first, then null after the listener threw.
        assertEquals(2, got.size());
        assertEquals("0003", got.get(0).getString("command"));
        assertNull(got.get(1));
    }

    @Test
    void repliesHiccupsAndOfflineReachTheListener() throws Exception {
        // Each test starts the service itself, since the other test may have stopped it.
        StandIns.start();
        assertEquals("0003", ask("genres/list").getString("command"));

        JSONObject hiccup = ask("no/such_section");
        // An unknown section returns an empty object, yet counts as online and leaves noNetCheck
        // false.
        assertEquals(0, hiccup.length());
        assertTrue(NetQueue.isInternet(hiccup));
        assertFalse(Main.noNetCheck);

        // With the service stopped, the reply counts as offline and the offline flag is set.
        StandIns.stop();
        try {
            assertFalse(NetQueue.isInternet(ask("genres/list")));
            assertTrue(Main.noNetCheck);
        } finally {
            StandIns.start();
            // netOk clears the offline flag, so the next test starts online.
            Main.netOk();
        }
    }
}
