/*
 * Keeps an order of idiom ids plus the id last shown, either built from a repository and randomly
 * permuted or restored from JSON. parse and toJson mirror each other on the keys "last_id" and
 * "array", and a missing "last_id" reads back as -1, the value a fresh order also starts with.
 * getIds hands out the live array, so reshuffle reorders what callers already hold.
 */
package app.data;

import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shuffled order of idiom ids with the id last shown, saved per list name.
 */
public class ShuffledIds {
    private static final Random random = new Random();

    int lastId;
    int[] ids;

    public ShuffledIds(int lastId, int[] ids) {
        this.lastId = lastId;
        this.ids = ids;
    }

    /**
     * Returns null when the object or its "array" is absent, so the caller sees "nothing saved";
     * entries that are not numbers read as 0.
     */
    static ShuffledIds parse(JSONObject json) {
        JSONArray array = json == null ? null : json.optJSONArray("array");
        if (array == null) {
            return null;
        }
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.optInt(i);
        }
        return new ShuffledIds(json.optInt("last_id", -1), ids);
    }

    /**
     * All ids of the repository, in a random order.
     */
    public static ShuffledIds of(IdiomRepository repository) {
        int[] ids = new int[repository.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = repository.getByIndex(i).id;
        }
        shuffle(ids);
        return new ShuffledIds(-1, ids);
    }

    /**
     * Fisher-Yates in place: i walks down from the end and swaps with a random j in 0..i, so three
     * ids swap at i=2 (j in 0..2), then at i=1 (j in 0..1); arrays of length 0 or 1 are left as
     * they are.
     */
    public static void shuffle(int[] ids) {
        for (int i = ids.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int tmp = ids[i];
            ids[i] = ids[j];
            ids[j] = tmp;
        }
    }

    public void reshuffle() {
        shuffle(ids);
    }

    public int[] getIds() {
        return ids;
    }

    public int getLastId() {
        return lastId;
    }

    /**
     * A copy capped at the array's length: asking for 5 of 3 ids gives all 3.
     */
    public int[] firstIds(int count) {
        return Arrays.copyOf(ids, Math.min(count, ids.length));
    }

    /**
     * A null result makes DataRepository.writeFile skip the save and keep the old file.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (int id : ids) {
            array.put(id);
        }
        try {
            json.put("last_id", lastId);
            json.put("array", array);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }
}
