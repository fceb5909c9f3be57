/*
 * Holds the question bank and picks the next question, merging in review questions from the
 * MistakeBook reached through the App component. pickQuestion checks reviews first, then the bank
 * in list order, then any remaining review, and treats any id with a progress record as used;
 * findById and totalCount also span both sources. Static helpers take the first four characters of
 * an answer string and a zero-based choice from its last character.
 */
package app.data;

import android.text.TextUtils;

import com.calvera.cidian.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionList {

    public static final String firstFour(String idiom) {
        if (TextUtils.isEmpty(idiom)) {
            return idiom;
        }
        // Strings shorter than four characters are returned whole.
        return idiom.substring(0, idiom.length() < 4 ? idiom.length() : 4);
    }

    /**
     * @return offset of the last character from '1', or -1 if empty.
     */
    public static final int choiceIndex(String idiom) {
        if (TextUtils.isEmpty(idiom)) {
            return -1;
        }

        // For example, a final '3' gives 2; a final character below '1' gives a negative value.
        char ch = idiom.charAt(idiom.length() - 1);
        int iInt = (int) ch;
        return iInt - (int)'1';
    }

    public static class Question {

        int id;
        String[] words;

        int type; // 0 = 试卷, 1 = 复习题
        long time; // 复习题创建时间

        Question(int id, String[] words, int type, long time) {
            this.id = id;
            this.words = words;
            this.type = type;
            this.time = time;
        }

        static Question parse(JSONObject node) {
            if (node == null) return null;
            JSONArray words = node.optJSONArray("array");
            // A node without an "array" field is rejected; a missing id becomes -1, a missing type
            // becomes 0 (a test paper) and a missing time becomes 0.
            if (words == null) return null;
            int id = node.optInt("id", -1);
            int count = words == null ? 0 : words.length();
            String[] arr = new String[count];
            for (int i = 0; i < count; i++) {
                arr[i] = words.optString(i, null);
            }
            int type = node.optInt("type", 0);
            long time = node.optLong("time", 0);
            return new Question(id, arr, type, time);
        }

        public int getId() {
            return id;
        }

        public String getWord(int i) {
            return words[i];
        }

        public boolean isSpecial() {
            return type == 1;
        }

        public int getWordCount() {
            return words.length;
        }

        JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", id);

                JSONArray array = new JSONArray();
                for (String word : words) {
                    array.put(word);
                }
                obj.put("array", array);
                obj.put("type", type);
                obj.put("time", time);
            } catch (JSONException e) {
                obj = null;
            }
            return obj;
        }
    }

    ArrayList<Question> questions;

    QuestionList() {
        questions = new ArrayList<>(11);
    }

    QuestionList(JSONObject root) {
        JSONArray array = root.optJSONArray("list");
        int count = array == null ? 0 : array.length();
        ArrayList<Question> list = new ArrayList<>(11+count);

        for (int i = 0; i < count; i++) {
            JSONObject node = array.optJSONObject(i);
            Question question = Question.parse(node);
            if (question != null) {
                list.add(question);
            }
        }
        questions = list;
    }

    static QuestionList parse(JSONObject root) {
        if (root == null) return new QuestionList();
        return new QuestionList(root);
    }

    public int totalCount() {
        // Counts the bank questions plus every review in the MistakeBook, whether or not it has
        // been answered.
        return questions.size() + App.getAppComponent().getMistakeBook().reviewCount();
    }

    public Question findById(int id) {
        for (Question q : questions) {
            if (q.id == id) {
                return q;
            }
        }
        // Bank ids are searched before review ids, so a bank question wins if both share an id.
        Question review = App.getAppComponent().getMistakeBook().findReview(id);
        if (review != null) return review;
        return null;
    }

    /**
     * 获取最新的题目。
     * 数据来源 -> 错题本复习题目 -> 题库
     * @param progress 进度表
     *
     * 关于错题复习题的输出规则：
     *   优先输出未激活复习题目。
     *   如果隐私政策已同意，所有未激活复习题都满足条件。
     *   如果隐私政策未同意，则考虑复习天数为 5 天。
     *
     * @return 最新题目
     */
    public Question pickQuestion(ProgressStore progress) {

        // A value of 0 lets any unrecorded review through at once; 5 means a review must be at
        // least five days old to pass this first check.
        int dayAge = App.isPrivacyAccepted() ? 0 : 5;

        Question review = App.getAppComponent().getMistakeBook().pickReview(progress, dayAge);
        if (review != null) {
            return review;
        }

        // Returns the first bank question that has no progress record, in list order.
        for (Question question : questions) {
            ProgressStore.ProgressRecord rec = progress.findRecord(question.id);
            if (rec == null) return question;
        }

        // Falls back to any unrecorded review regardless of its age, so a review that was too
        // young is still handed out once the bank is used up.
        review = App.getAppComponent().getMistakeBook().pickReview(progress, 0);
        if (review != null) return review;

        return null;
    }

}
