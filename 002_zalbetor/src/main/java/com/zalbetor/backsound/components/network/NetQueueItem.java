/*
 * Queue entry pairing a raw parameter map with an optional listener, a 3-second default timeout, a
 * creation time and a unique id. toJSON and jsonToMap convert between the map and a JSON object
 * that carries the id under "NQIID". isEqualTo treats two items as the same request when their ids
 * or their "command" values match.
 */
package com.zalbetor.backsound.components.network;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class NetQueueItem {
    private static final int INTERNET_TIMEOUT_MILLIS = 3000;
    private long id;
    private Map mp;
    private NetQueueListener raiser;
    private int timeout;
    private long timestamp;
    private static long lastId = 0;

    /**
     * Clock-based ids that stay strictly increasing: with lastId 999, two items made at 1000 ms
     * get 1000 and then 1001. Static synchronization keeps concurrent constructors from sharing an
     * id.
     */
    private static synchronized long nextId() {
        long now = System.currentTimeMillis();
        if (now <= lastId) {
            now = lastId + 1;
        }
        lastId = now;
        return now;
    }

    /** Creates a new instance of NetQueueItem */
    public NetQueueItem() {
        mp = null;
        raiser = null;
        timeout = INTERNET_TIMEOUT_MILLIS;
        timestamp = System.currentTimeMillis();
        id = nextId();
    }

    public NetQueueItem(Map mp) {
        this.mp = mp;
        raiser = null;
        timeout = INTERNET_TIMEOUT_MILLIS;
        timestamp = System.currentTimeMillis();
        id = nextId();
    }

    public NetQueueItem(Map mp, NetQueueListener rz) {
        this.mp = mp;
        raiser = rz;
        timeout = INTERNET_TIMEOUT_MILLIS;
        timestamp = System.currentTimeMillis();
        id = nextId();
    }

    public Map getMp() {
        return mp;
    }

    public void setMp(Map mp) {
        this.mp = mp;
    }

    public NetQueueListener getRaiser() {
        return raiser;
    }

    public void setRaiser(NetQueueListener raiser) {
        this.raiser = raiser;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Keys are stringified and null keys skipped; a map key named "NQIID" would overwrite the id.
     */
    public JSONObject toJSON(){
        JSONObject rez = new JSONObject();
        rez.put("NQIID", getId());
        if (mp != null){
            for (Object k: mp.keySet()){
                if (k != null){
                    String cheia = k.toString();
                    rez.put(cheia, mp.get(k));
                }
            }
        }
        return rez;
    }

    public static Map jsonToMap(JSONObject json){
        Map rez = new HashMap();
        if (json != null){
            if (json.has("NQIID")){
                // Removes "NQIID" from the caller's JSON object itself before copying the
                // remaining entries into the new map.
                json.remove("NQIID");
            }
            for (String k: json.keySet()){
                Object val = json.get(k);
                if (val != null){
                    rez.put(k, val);
                }
            }
        }
        return rez;
    }

    public boolean isEqualTo(NetQueueItem nqi){
        if (nqi == null) return false;
        // Equal ids match at once; otherwise both maps must hold a "command" key and the two
        // values must be equal.
        if (this.id == nqi.getId()) return true;
        if (this.mp != null && nqi.getMp() != null && this.mp.containsKey("command") && nqi.getMp().containsKey("command")){
            return mp.get("command").equals(nqi.getMp().get("command"));
        }else{
            return false;
        }
    }
}
