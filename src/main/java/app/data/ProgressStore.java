/*
 * Tracks, per question id, the latest score, the best score, the latest attempt time and the first
 * attempt time, plus the last shown id. update records attempts, add registers ids with
 * placeholder -1 values, and the counting and navigation methods read the records in insertion
 * order, where a score of 100 counts as done. The state is saved by toJson and restored by the
 * JSON constructor under "last_id" and "list".
 */
package app.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进度表。
 */
public class ProgressStore {

    /**
     * Each field uses -1 for "not set"; ids stay unique within a store because update and add look
     * up an existing record first.
     */
    public static class ProgressRecord {
        int id;
        long time;
        int score;
        int best;
        long firstTime;

        ProgressRecord(int id) {
            this.id = id;
            this.time = -1;
            this.score = -1;
            this.best = -1;
            this.firstTime = -1;
        }

        ProgressRecord(int id, int score) {
            this.id = id;
            this.time = System.currentTimeMillis();
            this.score = score;
            this.best = score;
            // The field firstTime is still its default 0 when this line runs, so it always becomes
            // the attempt time.
            this.firstTime = firstTime > 0 ? firstTime : this.time;
        }

        ProgressRecord(JSONObject node) {
            // A missing id becomes 0; the other missing fields become -1.
            id = node.optInt("id", 0);
            time = node.optLong("time", -1);
            score = node.optInt("score", -1);
            best = node.optInt("best", -1);
            firstTime = node.optLong("first", -1);
        }

        static ProgressRecord parse(JSONObject node) {
            if (node == null) return null;
            return new ProgressRecord(node);
        }

        public int getBest() {
            return best;
        }

        public long getFirstTime() {
            return firstTime;
        }

        public int getScore() {
            return score;
        }

        public long getTime() {
            return time;
        }

        public int getId() {
            return id;
        }

        JSONObject toJson() throws JSONException {
            JSONObject track = new JSONObject();
            track.put("id", id);
            track.put("time", time);
            track.put("score", score);
            track.put("best", best);
            track.put("first", firstTime);
            return track;
        }
    }

    int lastId;
    ArrayList<ProgressRecord> records;

    ProgressStore() {
        lastId = -1;
        records = new ArrayList<>(31);
    }

    ProgressStore(JSONObject root) {
        lastId = root.optInt("last_id", -1);

        JSONArray array = root.optJSONArray("list");
        int size = array == null ? 0 : array.length();
        ArrayList<ProgressRecord> list = new ArrayList<>(11+size);

        for (int i = 0; i < size; i++) {
            ProgressRecord record = ProgressRecord.parse(array.optJSONObject(i));
            if (record != null) {
                list.add(record);
            }
        }
        records = list;
    }

    static ProgressStore parse(JSONObject root) {
        if (root == null) {
            return new ProgressStore();
        }
        return new ProgressStore(root);
    }

    public int getLastId() {
        return lastId;
    }

    public int indexOfId(int id) {
        for (int i = 0, len = records.size(); i < len; i++) {
            if (records.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    public ProgressRecord findRecord(int id) {
        for (ProgressRecord rec : records) {
            if (rec.id == id) {
                return rec;
            }
        }
        return null;
    }

    public List<ProgressRecord> getRecords() {
        return records;
    }

    /**
     * 更新记录。
     * @param problem 题号
     * @param score 得分
     */
    public void update(int problem, int score) {
        // A new id gets a record whose score and best both equal this score. An existing record
        // keeps the higher best, so scores of 80 then 60 leave best at 80 and score at 60.
        ProgressRecord record = findRecord(problem);
        if (record == null) {
            record = new ProgressRecord(problem, score);
            records.add(record);
        } else {
            record.time = System.currentTimeMillis();
            record.score = score;
            record.best = record.best < score ? score : record.best;
            // Fills in firstTime for records created by add, which start with -1.
            record.firstTime = record.firstTime > 0 ? record.firstTime : record.time;
        }
    }

    /**
     * Uses best, so an id that once scored 100 stays mastered after a lower later score;
     * countIncomplete uses the latest score instead.
     */
    public int countNotMastered() {
        int c = 0;
        for (ProgressRecord rec : records) {
            if (rec.best < 100) c += 1;
        }
        return c;
    }

    /**
     * 下一个未完成的题号。
     */
    public int nextAfter(int id) {
        // Starts just after the position of id, or at index 0 when id is unknown because indexOfId
        // gives -1. It wraps around and checks each record once, ending with the record for id
        // itself. For example, with scores 100, 50 and 100 and id at index 2, it checks index 0
        // and then returns the id at index 1.
        int ix = indexOfId(id);
        int size = records.size();
        for (int i = 0; i < size; i++) {
            ix += 1;
            ix = ix % size;
            ProgressRecord rec = records.get(ix);
            if (rec.score < 100) {
                return rec.id;
            }
        }
        // Reached when no record has a latest score below 100, or when the store is empty; in that
        // case the modulo never runs with size 0.
        return id;
    }

    public int countIncomplete() {
        int c = 0;
        for (ProgressRecord rec : records) {
            if (rec.score < 100) c += 1;
        }
        return c;
    }

    /**
     * Counts records whose latest score reached 100.
     */
    public int getDoneCount() {
        return records.size() - countIncomplete();
    }

    /**
     * Placeholder records have score -1, so they count as both incomplete and not mastered.
     */
    public void add(int id) {
        ProgressRecord rec = findRecord(id);
        if (rec != null) return;
        rec = new ProgressRecord(id);
        records.add(rec);
    }

    public int randomId() {
        if (records.isEmpty()) {
            return 0;
        }
        Random rand = new Random(System.currentTimeMillis());
        int ix = rand.nextInt(records.size());
        return records.get(ix).id;
    }

    public void setLastId(int id) {
        lastId = id;
    }

    public int size() {
        return records.size();
    }

    /**
     * Returns null when any record fails to serialize.
     */
    JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("last_id", lastId);

            JSONArray array = new JSONArray();
            for (ProgressRecord rec : records) {
                array.put(rec.toJson());
            }

            root.put("list", array);
            return root;
        } catch (JSONException ignore) {
        }
        return null;
    }

}
