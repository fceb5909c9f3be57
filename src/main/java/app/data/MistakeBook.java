/*
 * Collects wrongly answered idioms and turns them, eleven at a time, into review questions of type
 * 1 whose ids start at 10001. addMistake gathers mistakes, buildReviews drains them into reviews,
 * and pickReview hands out reviews that have no progress record yet, optionally only once they are
 * old enough. Both lists are written by toJson and read back by the JSON constructor under
 * "mistake_array" and "review_list".
 */
package app.data;

import android.text.TextUtils;

import app.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错题本。
 * 每累计达到 11 条错误，可组成 1 个复习题。
 * 复习题随机组成。
 */
public class MistakeBook {

    /**
     * Pending idioms not yet placed in a review; addMistake keeps them free of case-insensitive
     * duplicates.
     */
    ArrayList<String> mistakes;
    ArrayList<QuestionList.Question> reviews;

    MistakeBook() {
        mistakes = new ArrayList<>(11);
        reviews = new ArrayList<>(11);
    }

    MistakeBook(JSONObject root) {
        ArrayList<String> mis = new ArrayList<>(11);
        JSONArray array = root.optJSONArray("mistake_array");
        int count = array == null ? 0 : array.length();
        for (int i = 0; i < count; i++) {
            String idiom = array.optString(i);
            // Missing or empty entries are dropped.
            if(TextUtils.isEmpty(idiom)) continue;
            mis.add(idiom);
        }
        mistakes = mis;

        array = root.optJSONArray("review_list");
        count = array == null ? 0 : array.length();
        ArrayList<QuestionList.Question> reviews = new ArrayList<>(11 + count);
        for (int i = 0; i < count; i++) {
            QuestionList.Question review = QuestionList.Question.parse(
                    array.optJSONObject(i));

            // Entries that are not objects or that lack an "array" field parse to null and are
            // skipped.
            if (review == null) continue;
            reviews.add(review);
        }
        this.reviews = reviews;
    }

    static MistakeBook parse(JSONObject root) {
        if (root == null) {
            return new MistakeBook();
        }
        return new MistakeBook(root);
    }

    /**
     * Needs at least 11 pending mistakes; it returns false otherwise, which is how buildReviews
     * knows to stop.
     */
    private boolean buildReviewSet() {
        int size = mistakes.size();
        if (size < 11) return false;

        // 洗牌
        String[] shuffled = mistakes.toArray(new String[size]);
        Random rand = new Random(System.currentTimeMillis());
        // Swaps each slot with a randomly chosen slot; the first 11 entries of the result form the
        // review.
        for (int i = 0; i < size; i++) {
            int ix = rand.nextInt(size);
            String tmp = shuffled[ix];
            shuffled[ix] = shuffled[i];
            shuffled[i] = tmp;
        }

        String[] words = new String[11];
        System.arraycopy(shuffled, 0, words, 0, words.length);

        // Ids follow the review count, so the first review gets 10001 and the second 10002.
        int reviewId = reviews.size() + 10001;
        QuestionList.Question review = new QuestionList.Question(reviewId,
                words, 1 , System.currentTimeMillis());
        reviews.add(review);

        // 清理 mistakes
        for (String idiom : words) {
            // The words came from mistakes and duplicates are blocked on entry, so the pending
            // list shrinks by exactly 11 for each review.
            mistakes.remove(idiom);
        }
        return true;
    }

    /**
     * 找到 ID 所对应的复习题.
     */
    public QuestionList.Question findReview(int id) {
        for (QuestionList.Question r : reviews) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    /**
     * 选择下一个复习题。
     * 返回码需满足以下条件：
     * - 复习题在进度表中不存在。
     * - 如果 dayAge <= 0 则无限制。
     * - 如果 dayAge > 0 则复习题创建时间需不少于 dayAge 天。
     *
     * @param progress 进度表
     *
     * @param dayAge 复习天数。小于等于 0 代表无限制。
     *
     * @return 下一个复习题。
     */
    public QuestionList.Question pickReview(ProgressStore progress, int dayAge) {
        Calendar now = Calendar.getInstance();
        for (QuestionList.Question r : reviews) {
            ProgressStore.ProgressRecord rec = progress.findRecord(r.id);
            // A review that has any progress record counts as already taken and is skipped.
            if (rec != null) continue;
            // With dayAge 0 or less, the first unrecorded review in list order is returned.
            // Otherwise the loop goes on until it finds a review whose age, as counted by
            // AppUtils.daysBetween, reaches dayAge, for example at least 5 days for dayAge 5.
            if (dayAge <= 0) {
                return r;
            }

            // 满足复习周期
            if (AppUtils.daysBetween(now, r.time) >= dayAge) return r;
        }
        return null;
    }

    /**
     * Repeats until fewer than 11 mistakes remain, so 25 pending mistakes give two reviews and
     * leave 3.
     */
    public void buildReviews() {
        while (buildReviewSet());
    }

    /**
     * 将错误的成语加入错题集。
     */
    public boolean addMistake(String idiom) {
        if (TextUtils.isEmpty(idiom)) return false;

        // Rejects strings with no '@' and strings whose first character is '@'.
        int ix = idiom.indexOf('@');
        if (ix <= 0) return false;

        for (String mis : mistakes) {
            if (mis.equalsIgnoreCase(idiom)) {
                return false;
            }
        }
        mistakes.add(idiom);
        return true;
    }

    public int reviewCount() {
        return reviews.size();
    }

    /**
     * Reviews whose own toJson fails are left out; a failure at this level returns null instead of
     * a partial object.
     */
    JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            JSONArray mis = new JSONArray();
            for (String idiom : mistakes) {
                mis.put(idiom);
            }
            root.put("mistake_array", mis);

            JSONArray rArray = new JSONArray();
            for (QuestionList.Question r : reviews) {
                JSONObject exam = r.toJson();
                if (exam != null) {
                    rArray.put(exam);
                }
            }
            root.put("review_list", rArray);
        } catch (JSONException ignore) {
            root = null;
        }
        return root;
    }
}
