/*
 * Runs an idiom search screen that searches again on every edit of the search box. Each edit is
 * trimmed, stripped of spaces and lowercased. CJK or letter input is then cut to its leading run
 * of that kind, and the result is classified by its first character. CJK text is searched as a
 * substring and letters as a pinyin prefix; anything else gives no results. Repository matches are
 * copied into candidateList, and CJK matches are ranked by match offset and sorted. filterResults
 * then copies the subset allowed by the current filter mode into resultList, whose ids are pushed
 * to the IdiomFragment. Changing the radio filter persists the mode through PrefStore and
 * re-filters the existing candidates without searching again.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvera.cidian.App;
import com.prirerix.pudding.compose.QuickBrowseDialog;

import app.data.IdiomRepository.Idiom;
import app.utils.AppUtils;
import app.utils.KeyboardUtils;
import app.util.device.PrefStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchIdiomActivity extends AppCompatActivity
implements
        TextWatcher,
        TextView.OnEditorActionListener,
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        IdiomFragment.Listener {

    private static final int SEARCH_NONE = -1;    // 空数据
    private static final int SEARCH_OTHER = 0;
    private static final int SEARCH_IDIOM = 1;    // 汉字
    private static final int SEARCH_PINYIN = 2;

    /**
     * Filter modes are persisted through PrefStore and mapped to and from the radio buttons by
     * modeToRadioId and radioIdToMode; they only narrow SEARCH_IDIOM results.
     */
    private static final int FILTER_ALL = 0;
    private static final int FILTER_BEGIN = 1;
    private static final int FILTER_INSIDE = 2;
    private static final int FILTER_END = 3;

    /**
     * Orders idioms by ascending rank, so the earliest match offset comes first: for query "心",
     * "心花怒放" (rank 0) sorts before "一心一意" (rank 1). Ranks are non-negative offsets or lengths, so
     * the subtraction cannot overflow.
     */
    private static class MatchOffsetComparator implements Comparator<Idiom> {

        @Override
        public int compare(Idiom rhs, Idiom lhs) {
            return rhs.rank - lhs.rank;
        }
    }

    FrameLayout resultContainer;
    IdiomFragment resultFragment;

    EditText searchInput;
    View backButton;

    RadioGroup filterGroup;
    TextView countView;

    View sentenceButton;
    View poemButton;

    /**
     * Created lazily at the first non-empty ranking and reused after that.
     */
    MatchOffsetComparator matchComparator;

    /**
     * Type of the last search. filterResults and onCheckedChanged read it to decide whether
     * filtering and the count text apply.
     */
    private int queryType;
    private int filterMode;
    /**
     * Holds "" for every type except SEARCH_IDIOM, and is the value the sentence and poem buttons
     * pass on.
     */
    private String query; // 查询出来的值，已经过滤

    /**
     * Also serves as the output buffer handed to the repository in searchIdioms; filterResults
     * then clears it and refills it from candidateList.
     */
    ArrayList<Idiom> resultList;    // 最终显示给用户的结果集合
    /**
     * All results of the last search, ranked and sorted for CJK queries, kept so a filter change
     * can re-filter without querying again.
     */
    ArrayList<Idiom> candidateList;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SearchIdiomActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null Editable is treated as empty text, which searchIdioms turns into the SEARCH_NONE
        // state.
        String text = s == null ? "" : s.toString().trim();
        searchIdioms(text);
    }

    // 过滤掉非法字符（部分）
    String extractQuery(String keyword) {
        // Spaces are removed before lowercasing and classifying, so "Yi Xin" becomes "yixin" and
        // classifies as SEARCH_PINYIN by its first letter.
        String s = stripSpaces(keyword);
        s = s.toLowerCase();
        int type = classifyQuery(s);
        // SEARCH_NONE and SEARCH_OTHER input is returned with spaces removed and lowercased, but
        // not otherwise filtered.
        if (type != SEARCH_IDIOM && type != SEARCH_PINYIN) {
            return s;
        }

        StringBuilder sb = new StringBuilder();
        int length = s.length();

        // The kept prefix stops at the first character of a different kind: "一心yi" keeps "一心" and
        // "yi一" keeps "yi"; digits or punctuation after the prefix are dropped as well.
        if (type == SEARCH_IDIOM) {
            for (int i = 0; i < length; i++) {
                char c = s.charAt(i);
                if (c < 0x4E00 || c > 0x9FA5) {
                    break;
                }
                sb.append(c);
            }
        } else if (type == SEARCH_PINYIN) {
            for (int i = 0; i < length; i++) {
                char c = s.charAt(i);
                if (c < 'a' || c > 'z') {
                    break;
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    void applyResults(int type, String q, List<Idiom> results) {
        queryType = type;
        query = q;

        // In every call from searchIdioms, results is the same object as resultList, so it must be
        // copied into candidateList here before filterResults clears resultList.
        candidateList.clear();
        candidateList.addAll(results);

        // Ranking and sorting happen only for a non-empty q. SEARCH_PINYIN and the empty cases pass
        // "", so their results keep the repository's order and their old rank values.
        if (!TextUtils.isEmpty(q)) {
            for (Idiom idiom : candidateList) {
                // Rank is the first offset of q in the idiom text; for q "一意" and the idiom "一心一意"
                // it is 2.
                int p = idiom.calvera.indexOf(q);
                if (p < 0) {
                    p = idiom.calvera.length(); // 未匹配的按长度排序
                }
                idiom.rank = p;
            }

            matchComparator = matchComparator == null ? new MatchOffsetComparator() : matchComparator;
            Collections.sort(candidateList, matchComparator);
        }

        // Filtering uses the mode stored in the field, so a new search keeps the filter the user
        // last picked.
        filterResults(filterMode);

        final int[] ids = getResultIds();
        // The fragment receives ids in resultList order, so the sort above sets the display order.
        resultFragment.setSearchAndIdioms(query, ids);
    }

    void searchIdioms(String keyword) {
        String s;

        // Both buttons start enabled and the count starts hidden; only the empty-query branch
        // disables the buttons again.
        sentenceButton.setEnabled(true);
        poemButton.setEnabled(true);
        countView.setVisibility(View.INVISIBLE);

        // The cleaned keyword is classified again. Input like "1一" stays SEARCH_OTHER and is not
        // searched, while "一1" is searched as "一".
        keyword = extractQuery(keyword);
        final int type = classifyQuery(keyword);

        switch(type) {
            case SEARCH_NONE: {
                sentenceButton.setEnabled(false);
                poemButton.setEnabled(false);
                resultList.clear();
                applyResults(type, "", resultList);

                countView.setText(R.string.hint_query_empty);
                countView.setVisibility(View.VISIBLE);
            } break;
            case SEARCH_OTHER: {
                resultList.clear();
                applyResults(type, "", resultList);

                countView.setText(R.string.hint_query_result_empty);
                countView.setVisibility(View.VISIBLE);
            } break;
            case SEARCH_IDIOM: {
                // resultList is passed as the output list for the substring matches, which are
                // then ranked against the keyword.
                App.getAppComponent().getIdiomRepository().searchContaining(keyword, resultList);

                applyResults(type, keyword, resultList);

                s = getString(R.string.hint_query_idiom, resultList.size());
                s = resultList.isEmpty() ? getString(R.string.hint_query_result_empty) : s;
                countView.setText(s);
                // The count view is shown only when nothing matched, and then it carries the
                // empty-result hint; otherwise the count text is set but stays hidden.
                countView.setVisibility(resultList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            } break;
            case SEARCH_PINYIN: {
                App.getAppComponent().getIdiomRepository().searchByPinyinPrefix(keyword, resultList);

                // Pinyin matches are not ranked and query becomes "", so the sentence and poem
                // buttons receive an empty string in this state.
                applyResults(type, "", resultList);

                s = getString(R.string.hint_query_idiom, resultList.size());
                s = resultList.isEmpty() ? getString(R.string.hint_query_result_empty) : s;
                countView.setText(s);
                countView.setVisibility(resultList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            } break;
            default:
            break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions, such as the keyboard's search key, to default
        // handling; searching already happens on each text change.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idiom_search);

        // The saved filter is loaded before any search runs, because the setText at the end of
        // onCreate triggers one.
        filterMode = PrefStore.getFilterType(this);
        resultList = new ArrayList<>(2048);
        candidateList = new ArrayList<>(2048);

        resultContainer = findViewById(R.id.container);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        IdiomFragment fragment = new IdiomFragment();
        ft.replace(resultContainer.getId(), fragment, "idiom");
        ft.commit();
        resultFragment = fragment;

        searchInput = findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnClickListener(this);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        filterGroup = findViewById(R.id.filter_group);
        // The saved mode is checked before the listener is attached, so this initial check neither
        // persists it again nor re-filters.
        filterGroup.check(modeToRadioId(PrefStore.getFilterType(this)));
        filterGroup.setOnCheckedChangeListener(this);
        countView = findViewById(R.id.count_view);

        sentenceButton = findViewById(R.id.sentence_button);
        sentenceButton.setOnClickListener(this);
        sentenceButton.setEnabled(false);

        poemButton = findViewById(R.id.poem_button);
        poemButton.setOnClickListener(this);
        poemButton.setEnabled(false);

        // This runs last because the text watcher calls searchIdioms, which needs the views and
        // lists assigned above. The empty text puts the screen into the SEARCH_NONE state with
        // both buttons disabled.
        searchInput.setText("");
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.getHelper().setListener(null);
    }

    /**
     * Any mode other than the three narrowing ones, including FILTER_ALL and unknown values, maps
     * to the all button.
     */
    int modeToRadioId(int mode) {
        switch(mode) {
            case FILTER_BEGIN:  return R.id.filter_begin;
            case FILTER_INSIDE: return R.id.filter_inside;
            case FILTER_END:    return R.id.filter_end;
            default: break;
        }
        return R.id.filter_all;
    }

    /**
     * Unknown ids fall back to FILTER_ALL.
     */
    int radioIdToMode(int radioId) {
        switch(radioId) {
            case R.id.filter_begin:  return FILTER_BEGIN;
            case R.id.filter_inside: return FILTER_INSIDE;
            case R.id.filter_end:    return FILTER_END;
            default: break;
        }
        return FILTER_ALL;
    }

    @Override
    public void onIdiomSelected(int id) {
        openIdiomDetail(id);
    }

    /**
     * An unknown id does nothing; a found idiom has its id and text added to the history list.
     */
    public void openIdiomDetail(int id) {
        Idiom idiom = App.getAppComponent().getIdiomRepository().findById(id);
        if(idiom == null) {
            return;
        }
        App.getAppComponent().getHistoryList().add(id, idiom.calvera);
    }

    @Override
    public boolean hasExtraInfo() {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public long getTimestamp(int id) {
        return 0;
    }

    @Override
    public void onIdiomDeleted(int id) {
    }

    /**
     * Copies ids in resultList order; an empty list gives a zero-length array.
     */
    int[] getResultIds() {
        final int size = resultList.size();
        int[] i = new int[size];
        for (int j = 0; j < size; j++) {
            Idiom idiom = resultList.get(j);
            i[j] = idiom.id;
        }
        return i;
    }

    /**
     * Only the ASCII space is removed; tabs and other whitespace remain. Input without a space is
     * returned as it is, without building a new string.
     */
    String stripSpaces(String s) {
        if (s.indexOf(' ') < 0) {
            return s;
        }

        StringBuilder sb = new StringBuilder();
        final int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c != ' ') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Non-CJK searches pass through unfiltered. For CJK with query length n, FILTER_BEGIN keeps
     * rank 0, FILTER_END keeps idioms where rank + n equals the idiom length, and FILTER_INSIDE
     * keeps those that are neither. For "一意" (n 2) in "一心一意" (length 4, rank 2), the idiom is kept
     * by FILTER_END only.
     */
    void filterResults(int filterMode) {
        resultList.clear();

        if (queryType != SEARCH_IDIOM) {
            resultList.addAll(candidateList);
        }
        else {
            int size = query == null ? 0 : query.length();

            if (filterMode == FILTER_BEGIN) {
                for (Idiom idiom : candidateList) {
                    if (idiom.rank == 0) {
                        resultList.add(idiom);
                    }
                }
            } else if (filterMode == FILTER_INSIDE) {
                for (Idiom idiom : candidateList) {
                    if (idiom.rank == 0) { continue; }
                    if (idiom.rank + size != idiom.calvera.length()) {
                        resultList.add(idiom);
                    }
                }
            } else if (filterMode == FILTER_END) {
                for (Idiom idiom : candidateList) {
                    if (idiom.rank + size == idiom.calvera.length()) {
                        resultList.add(idiom);
                    }
                }
            } else {
                resultList.addAll(candidateList);
            }
        }
    }

    public void setFilterMode(int filterMode) {
        // Re-selecting the current mode does nothing, so no re-filter or fragment update happens.
        if (this.filterMode == filterMode) {
            return;
        }

        this.filterMode = filterMode;

        filterResults(filterMode);
        final int[] ids = getResultIds();
        resultFragment.setSearchAndIdioms(query, ids);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The mode is persisted before it is applied, so it is saved even when it equals the
        // in-memory mode and setFilterMode returns early.
        int type = radioIdToMode(checkedId);
        PrefStore.setFilterType(this, type);
        setFilterMode(type);

        String s;

        // After re-filtering, the count text is rebuilt the same way searchIdioms builds it,
        // except that SEARCH_NONE keeps its empty-query hint.
        countView.setVisibility(View.INVISIBLE);
        if (queryType == SEARCH_NONE) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(R.string.hint_query_empty);
        } else {
            s = getString(R.string.hint_query_idiom, resultList.size());
            s = resultList.isEmpty() ? getString(R.string.hint_query_result_empty) : s;
            countView.setText(s);
            countView.setVisibility(resultList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        }
        // The keyboard is hidden only when the filtered list has something to show.
        if (resultList.size() != 0) {
            KeyboardUtils.hideKeyboard(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        }
        else if (v == sentenceButton) {
            QuickBrowseDialog.show(getSupportFragmentManager(), 11, query);
        }
        else if (v == poemButton) {
            QuickBrowseDialog.show(getSupportFragmentManager(), 31, query);
        }
    }

    int classifyQuery(String q) {
        // Null or empty input is SEARCH_NONE.
        if(TextUtils.isEmpty(q)) {
            return SEARCH_NONE;
        }

        // Only the first character decides the type. Latin letters give SEARCH_PINYIN, CJK
        // characters give SEARCH_IDIOM, and anything else gives SEARCH_OTHER.
        char c = q.charAt(0);
        if((c >= 'a' && c <= 'z')
                || (c >= 'A' && c <= 'Z')) {
            return SEARCH_PINYIN;
        } else if(c >= 0x4E00 && c <= 0x9FA5) {
            return SEARCH_IDIOM;
        }
        return SEARCH_OTHER;
    }
}
