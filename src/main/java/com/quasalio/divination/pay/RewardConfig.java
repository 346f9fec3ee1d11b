package com.quasalio.divination.pay;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The remote config's "reward" block: the reward count of each item, keyed by the item's
 * category, e.g. {"1001": 3, "2001": 5}.
 */
public class RewardConfig {
    private HashMap<String, Integer> counts = new HashMap<>();

    /**
     * Replaces the counts with the block's; a null block leaves none.
     */
    public void parse(JSONObject json) {
        HashMap<String, Integer> parsed = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                parsed.put(key, json.optInt(key));
            }
        }
        counts = parsed;
    }

    public JSONObject toJson() {
        return new JSONObject(counts);
    }

    public int getCount(int category) {
        Integer count = counts.get(String.valueOf(category));
        return count == null ? 0 : count;
    }
}
