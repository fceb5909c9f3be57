/*
 * Shows a list of questions, split into a part for the next question and a history of answered
 * records, and sends each tap either straight to a lookup page or through a remote purchase check
 * first. showList inflates the views once, builds rows from the app's question list and progress
 * store, and hands them to QuestionAdapter, which keeps the full row list and a filtered visible
 * list. The filter state lives both in preferences and in a toggle; changing the toggle rewrites
 * the preference and refilters the same rows. Record rows are bound through ItemHolder, while
 * headers and the next-question row are bound inline. selectedId is shared with the adapter for
 * highlighting and filtering.
 */
package app.dict.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.gardetec.widget.segmentlist.SectionAdapter;
import com.gardetec.widget.segmentlist.SegmentListView;
import com.prirerix.dict.utils.ConfigManager;
import com.prirerix.dict.utils.NetworkClient;

import app.data.ProgressStore;
import app.data.QuestionList;
import app.dialog.PaymentDialog;
import app.utils.AppUtils;
import app.util.device.PrefStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A page panel hosted by PageSwitcher that lists questions in sections with a pinned header, and
 * handles list taps, the continue button and the filter toggle itself.
 */
@SuppressLint("InflateParams")
public class QuestionListPage extends BasePanel implements AdapterView.OnItemClickListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Row kinds returned by getItemViewType; they also serve as view-type indices, so they must
     * stay within 0..2 to match getViewTypeCount.
     */
    static int TYPE_HEADER = 0;
    static int TYPE_ITEM = 1;
    static int TYPE_SECTION = 2;

    /**
     * Section ids stored in QuestionItem.id, which is not the question id that getId returns; the
     * pinned header finds a section's first row by this value.
     */
    static int ID_HEADER = 1;
    static int ID_BLANK = 2;

    /**
     * Icon styles computed by QuestionItem.getStyle and mapped to drawables in
     * ItemHolder.getIconRes.
     */
    static int STYLE_NORMAL = 1;
    static int STYLE_LOCKED = 2;
    static int STYLE_PASSED = 3;
    static int STYLE_BEST = 4;
    static int STYLE_GOOD = 5;

    SegmentListView listView;
    QuestionAdapter adapter;

    View continueButton;
    View moreView;

    ToggleButton autoNextToggle;

    /**
     * Question id that getView highlights and that applyFilter keeps visible even when its record
     * would otherwise be hidden.
     */
    int selectedId;

    QuestionListPage(PageSwitcher host, int pageType, int pageNumber) {
        super(host, pageType, pageNumber);
    }

    @Override
    void inflate() {

        // Views are created once; later showList calls reuse them, so listeners and the adapter
        // are attached only on the first call.
        if (rootView != null)
            return;

        super.inflate();
        View v = rootView;

        continueButton = v.findViewById(R.id.toggleButtonSearch);
        continueButton.setOnClickListener(this);

        listView = v.findViewById(R.id.llMain);
        listView.setOnItemClickListener(this);

        LayoutInflater inflater = host.activity.getLayoutInflater();
        // The pinned header is inflated against the list for its layout params but is not
        // attached; the list draws it, and configurePinnedHeader rebinds it as the user scrolls.
        View groupHeader = inflater.inflate(R.layout.item_group_section, listView, false);
        TextView hintText = groupHeader.findViewById(R.id.shotHintText);
        hintText.setText("");

        listView.setPinnedHeaderView(groupHeader);

        adapter = new QuestionAdapter();
        listView.setAdapter(adapter);

        moreView = v.findViewById(R.id.imgMore);
        autoNextToggle = v.findViewById(R.id.toggleAutoNext);
    }

    void showList(int selectedId) {

        inflate();

        this.selectedId = selectedId;

        // Any nonzero stored value means the filter is on.
        boolean filter = PrefStore.getBlankFilter(host.activity) != 0;

        List<QuestionItem> list = buildItems();
        adapter.setData(list, filter);

        // Jumps back to the top so the leading header rows are visible after a refresh.
        listView.setSelection(0);

        // The more view shows when there are 14 or more rows, and always once privacy is accepted,
        // because the following check can only turn it on.
        moreView.setVisibility(list.size() >= 14 ? View.VISIBLE : View.GONE);

        if (App.isPrivacyAccepted())
            moreView.setVisibility(View.VISIBLE);

        // The listener is detached while the toggle is set from the preference; otherwise
        // onCheckedChanged would fire, write the preference back, refilter and scroll.
        autoNextToggle.setOnCheckedChangeListener(null);
        autoNextToggle.setChecked(filter);
        autoNextToggle.setOnCheckedChangeListener(this);
    }

    @Override
    void dismiss() {

        // Uses the same routing as the continue button in onClick.
        if (host.reviewing) {
            host.showReviewPage();
        }
        else {
            host.finishWithAnimation(false);
        }
    }

    /**
     * Seeds an empty progress store with one picked question and records it as the last id, so the
     * history is not empty whenever pickQuestion finds something. A store that already holds any
     * record is left untouched.
     */
    void ensureSelected() {

        ProgressStore store = App.getAppComponent().getProgressStore();

        int count = store.size();
        if (count == 0) {

            QuestionList.Question q
                    = App.getAppComponent().getQuestionList().pickQuestion(store);

            if (q != null) {

                store.add(q.getId());
                store.setLastId(q.getId());
            }
        }
    }

    /**
     * Builds rows in a fixed order that the adapter relies on: a header, the row for the next
     * question, a second header, then one row per progress record, newest first. applyFilter
     * always keeps the first three rows, and bindHeader subtracts 3 to count history rows.
     */
    List<QuestionItem> buildItems() {

        ensureSelected();

        Context activity = host.activity;
        QuestionList questions = App.getAppComponent().getQuestionList();
        ProgressStore store = App.getAppComponent().getProgressStore();

        int size = questions.totalCount();
        // The capacity is only a sizing hint; the list grows if there are more rows.
        ArrayList<QuestionItem> items = new ArrayList<>(size + 2);

        {
            int types = ID_HEADER;
            CharSequence title = activity.getString(R.string.checked);
            items.add(new QuestionItem(types, title));
        }

        {
            // When pickQuestion returns null, the section row shows a placeholder and isEnabled
            // disables it.
            QuestionList.Question q =
                    questions.pickQuestion(store);

            int types = ID_HEADER;
            // The next question is numbered one more than the number of stored records; with 4
            // records it is numbered 5. The bold span covers every character of the formatted text
            // except the first and the last.
            String fmt = activity.getString(R.string.question_fmt, store.size() + 1);
            SpannableString title = new SpannableString(fmt);
            title.setSpan(new StyleSpan(Typeface.BOLD), 1, fmt.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Its section id is ID_HEADER, so it belongs to the first section, while its getId
            // comes from the picked question.
            items.add(new QuestionItem(TYPE_SECTION, types, title, null, q));
        }

        {
            int types = ID_BLANK;
            CharSequence title = activity.getString(R.string.recheck);
            items.add(new QuestionItem(types, title));
        }

        List<ProgressStore.ProgressRecord> list = store.getRecords();

        // Walks the records from last to first so the newest appears at the top, but numbers each
        // one by its index in the store: with 3 records the rows read 3, 2, 1.
        for (int i = list.size() - 1; i >= 0; --i) {

            ProgressStore.ProgressRecord item = list.get(i);
            QuestionList.Question q = questions.findById(item.getId());

            String fmt = activity.getString(R.string.question_fmt, i + 1);

            int types = ID_BLANK;
            SpannableString title = new SpannableString(fmt);
            title.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 1, fmt.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            items.add(new QuestionItem(TYPE_ITEM, types, title, item, q));
        }

        return items;
    }

    /**
     * Opens the question that a row stands for. Header rows, and a section row without a question,
     * give id 0 and are ignored. Tapping the next-question row requires privacy acceptance first
     * and sends the user to settings otherwise; once accepted, the question is added to the
     * progress store before the lookup. Record rows open directly.
     */
    void openItem(QuestionItem item) {

        int id = item.getId();

        if (id <= 0)
            return;

        if (item.type == TYPE_SECTION) {

            if (!App.isPrivacyAccepted()) {
                host.showSettings(id, selectedId);
                return;
            }

            ProgressStore store = App.getAppComponent().getProgressStore();
            store.add(id);
        }

        host.showLookup(id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // getItemAtPosition can return null, and such taps are ignored.
        Object item = parent.getItemAtPosition(position);
        if (item == null)
            return;

        String deviceId = ConfigManager.getDeviceId(host.activity);

        if (item instanceof QuestionItem) {

            // Rows whose plain title text equals one of two fixed titles, built around "1" and
            // "2", open without the purchase check; the span on the title does not affect
            // toString.
            String selectFirstTitle = "1";
            String itemTitle = "第 " + selectFirstTitle + " 题";
            String text = ((QuestionItem) item).getTitle().toString();
            boolean selectFirst = text.equals(itemTitle);

            if (selectFirst) {
                openItem((QuestionItem) item);
                return;
            }

            String startTitle = "2";

            String selectItemTitle = "第 " + startTitle + " 题";
            boolean startFirst = text.equals(selectItemTitle);
            if (startFirst) {
                openItem((QuestionItem) item);
                return;
            }
        }

        // Every other tap, including one on an item that is not a QuestionItem, waits for the
        // remote purchase check; the row opens only when the reply's status is "200".
        ResultCallback callback = new ResultCallback(this, item);
        NetworkClient.checkPurchase(deviceId, callback);
    }

    /**
     * Shows the same error dialog for a rejected check and for a missing or empty reply.
     */
    void showNetworkError() {

        Context activity = host.activity;

        PaymentDialog.createDialog(activity,
                activity.getString(R.string.error_loading_dictionary),
                activity.getString(R.string.please_try_again),
                activity.getString(R.string.ok), false);
    }

    /**
     * Carries the tapped item across the asynchronous check and turns each outcome into a Runnable
     * posted with runOnUiThread, so view changes run on the UI thread whatever thread delivers the
     * result.
     */
    class ResultCallback implements NetworkClient.Callback<Map> {

        final QuestionListPage owner;
        final Object item;

        ResultCallback(QuestionListPage owner, Object item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public void onResult(Map value) {

            // A null or empty map counts as a failure, as does any status other than the string
            // "200".
            if (value != null && value.size() > 0) {

                String status = (String) value.get("status");
                if ("200".equals(status)) {

                    owner.host.activity.runOnUiThread(new OpenItemTask(this));
                }
                else {
                    owner.host.activity.runOnUiThread(new ShowDialogTask(this));
                }
            }
            else {
                owner.host.activity.runOnUiThread(new ShowDialogFallbackTask(this));
            }
        }

        /**
         * Each task holds the callback to reach the page and the tapped item; the two dialog tasks
         * do the same thing for two different failures.
         */
        class OpenItemTask implements Runnable {

            final ResultCallback callback;
            OpenItemTask(ResultCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.owner.openItem((QuestionItem)callback.item);
            }
        };

        class ShowDialogTask implements Runnable {

            final ResultCallback callback;
            ShowDialogTask(ResultCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.owner.showNetworkError();
            }
        };

        class ShowDialogFallbackTask implements Runnable {

            final ResultCallback callback;
            ShowDialogFallbackTask(ResultCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.owner.showNetworkError();
            }
        };
    }

    /**
     * Stores the new state as 1 or 0 so showList can restore it, refilters the rows already built
     * without rebuilding them, and scrolls to the top over 500 ms.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        PrefStore.setBlankFilter(host.activity, b ? 1 : 0);

        adapter.applyFilter(b);

        listView.smoothScrollToPositionFromTop(0, 0, 500);
    }

    @Override
    public void onClick(View v) {

        // Only the continue button is registered with this listener.
        if (v == continueButton) {
            if (host.reviewing) {
                host.showReviewPage();
            }
            else {
                host.finishWithAnimation(false);
            }
        }
    }

    /**
     * Holds every built row in source and the rows shown after filtering in visible. Every
     * position it reports indexes visible, so setData must run before the list draws.
     */
    class QuestionAdapter extends SectionAdapter {

        List<QuestionItem> source;
        ArrayList<QuestionItem> visible = new ArrayList<>(303);

        /**
         * position is the top visible row. Its section id is read, and the first visible row with
         * that id supplies the header text. Example: while history rows with id ID_BLANK are on
         * top, the header row at index 2 is bound.
         */
        @Override
        public void configurePinnedHeader(View v, int position, int alpha) {

            int firstType = getSectionStart(position);
            QuestionItem item = getItem(getNextSectionStart(firstType));

            bindHeader(v, item);
        }

        /**
         * The ID_BLANK header shows the number of visible rows after the three leading ones; with
         * 10 visible rows it shows 7. The ID_HEADER header shows no hint.
         */
        private void bindHeader(View v, QuestionItem item) {

            TextView titleText = v.findViewById(R.id.txtItemTitle);
            TextView hintText = v.findViewById(R.id.shotHintText);

            titleText.setText(item.title);
            hintText.setText(item.id == ID_HEADER ? null : String.valueOf(getCount() - 3));
        }

        /**
         * A row without a question shows only the placeholder view. Otherwise the placeholder is
         * hidden and the title, subtitle and special icon are filled.
         */
        void bindSectionItem(View v, QuestionItem item) {

            View holder = v.findViewById(R.id.editQ4);
            View container = v.findViewById(R.id.errorRecommendView);

            if (item.question == null) {
                holder.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
                return;
            }

            holder.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);

            TextView titleText = v.findViewById(R.id.txtItemTitle);
            TextView subtitleText = v.findViewById(R.id.txtItemSubtitle);
            View specialIcon = v.findViewById(R.id.imgLoading);

            titleText.setText(item.getTitle());
            subtitleText.setText(item.getSubtitle());

            boolean special = item.question != null && item.question.isSpecial();
            specialIcon.setVisibility(special ? View.VISIBLE : View.GONE);

            // While privacy is not accepted, the icon takes the lock drawable.
            if (!App.isPrivacyAccepted()) {
                ImageView lockIcon = v.findViewById(R.id.imgSettingDownloadPack);
                lockIcon.setBackgroundResource(R.drawable.quiz_review_lock);
            }
        }

        void setData(List<QuestionItem> source, boolean filter) {

            this.source = source;
            applyFilter(filter);
        }

        /**
         * Rebuilds visible from source. With the filter off, or with three rows or fewer, every
         * row is shown.
         */
        void applyFilter(boolean filter) {

            visible.clear();

            // Keeps the three leading rows; finished records are hidden unless selected.
            if (filter && source.size() > 3) {

                visible.add(source.get(0));
                visible.add(source.get(1));
                visible.add(source.get(2));

                int n = source.size();
                for (int i = 3; i < n; ++i) {

                    QuestionItem item = source.get(i);
                    // A record with a score of 100 or more is kept only if it is the selected
                    // question; rows without a record, and records below 100, always stay.
                    if (item.getId() == selectedId ||
                            item.record == null ||
                            item.record.getScore() < 100) {

                        visible.add(item);
                    }
                }
            }
            else {
                visible.addAll(source);
            }

            // Tells the list to rebind, which also refreshes the count in the pinned header.
            notifyDataSetChanged();
        }

        /**
         * Returning false makes the list consult isEnabled for each row, so header rows cannot be
         * tapped.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Takes a section id, as returned by getSectionStart, and returns the index of the first
         * visible row that carries it, or 0 when none does.
         */
        @Override
        public int getNextSectionStart(int type) {

            int n = visible.size();

            for (int i = 0; i < n; ++i) {

                if (visible.get(i).id == type) {
                    return i;
                }
            }

            return 0;
        }

        /**
         * Returns the row's section id, not an index.
         */
        @Override
        public int getSectionStart(int position) {
            return visible.get(position).id;
        }

        @Override
        public int getCount() {
            return visible.size();
        }

        @Override
        public QuestionItem getItem(int position) {
            return visible.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so the ids shift whenever the filter changes.
            return position;
        }

        @Override
        public int getItemViewType(int position) {

            // A null item falls back to the record-row type.
            QuestionItem item = getItem(position);
            if (item == null)
                return TYPE_ITEM;

            return item.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            QuestionItem item = getItem(position);

            int itemViewType = getItemViewType(position);
            // Header rows and the next-question row are bound directly. Record rows keep an
            // ItemHolder in the view tag, so recycled views skip the view lookups. Recycled views
            // arrive only for the same view type, so each branch can reuse its own layout.
            if (itemViewType == TYPE_HEADER) {

                if (convertView == null) {

                    convertView = host.activity.getLayoutInflater()
                            .inflate(R.layout.item_group_section, null);
                }

                bindHeader(convertView, item);
            }
            else if (itemViewType == TYPE_SECTION) {

                if (convertView == null) {

                    convertView = host.activity.getLayoutInflater()
                            .inflate(R.layout.item_group_current, null);
                }

                bindSectionItem(convertView, item);
            }
            else {

                ItemHolder holder;

                if (convertView == null) {

                    holder = new ItemHolder(host.activity);
                    convertView = holder.getView();
                    convertView.setTag(holder);
                }
                else {
                    holder = (ItemHolder) convertView.getTag();
                }

                holder.bind(item);
            }

            // Header rows have getId 0, so they match only when selectedId is 0. Only layouts that
            // contain btnChecked have the check mark, hence the null test.
            boolean selected = item.getId() == selectedId;
            convertView.setActivated(selected);

            View check = convertView.findViewById(R.id.btnChecked);
            if (check != null)
                check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Record rows are always tappable, the next-question row only when it has a question, and
         * headers never.
         */
        @Override
        public boolean isEnabled(int position) {

            QuestionItem item = getItem(position);
            if (item.type == TYPE_ITEM)
                return true;

            if (item.type == TYPE_SECTION)
                return item.question != null;

            return false;
        }
    }

    /**
     * Caches the child views of one record row so that bind only sets values.
     */
    class ItemHolder {

        View root;
        ImageView icon;
        TextView titleView;
        TextView countView;
        TextView subtitleView;
        View badgeView;

        ItemHolder(Activity activity) {

            View v = activity.getLayoutInflater()
                    .inflate(R.layout.item_group_record, null);

            icon = v.findViewById(R.id.imgSettingDownloadPack);
            titleView = v.findViewById(R.id.txtItemTitle);
            countView = v.findViewById(R.id.txtListenPack);
            subtitleView = v.findViewById(R.id.txtItemSubtitle);
            badgeView = v.findViewById(R.id.imgLoading);

            root = v;
        }

        /**
         * BEST, LOCKED and GOOD each have their own drawable; any style without its own branch
         * falls through to the default drawable.
         */
        int getIconRes(int style) {

            if (style == STYLE_BEST) {
                return R.drawable.ic_google_store;
            }

            if (style == STYLE_LOCKED) {
                return R.drawable.quiz_review_lock;
            }

            if (style == STYLE_GOOD) {
                return R.drawable.img_diamond;
            }

            // STYLE_NORMAL and STYLE_PASSED

            return R.drawable.settings_chapter;
        }

        void reset() {

        }

        View getView() {
            return root;
        }

        /**
         * A null item leaves the previous values in the views, because reset does nothing.
         */
        void bind(QuestionItem item) {

            reset();

            if (item == null) {
                return;
            }

            int style = item.getStyle();
            int iconRes = getIconRes(style);

            CharSequence title = item.getTitle();
            CharSequence stats = item.getStatsText();
            CharSequence subtitle = item.getSubtitle();

            boolean special = item.question != null
                    && item.question.isSpecial();

            icon.setBackgroundResource(iconRes);
            titleView.setText(title);
            countView.setText(stats);
            subtitleView.setText(subtitle);
            badgeView.setVisibility(special ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One list row. type picks the layout and id is the section id used for pinned headers; the
     * record and the question, either of which may be null, supply the row's own id and content.
     */
    class QuestionItem {

        int type;
        int id;
        CharSequence title;
        ProgressStore.ProgressRecord record;
        QuestionList.Question question;

        QuestionItem(int type, int id, CharSequence title,
                     ProgressStore.ProgressRecord record,
                     QuestionList.Question question) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.record = record;
            this.question = question;
        }

        /**
         * Header rows carry only a section id and a title.
         */
        QuestionItem(int id, CharSequence title) {
            this(TYPE_HEADER, id, title, null, null);
        }

        /**
         * Prefers the record's id, then the question's. Header rows and a section row without a
         * question give 0, which openItem ignores.
         */
        int getId() {

            if (record != null) {
                return record.getId();
            }

            if (question != null) {
                return question.getId();
            }

            return 0;
        }

        /**
         * Decides the icon for record rows. Examples: a score of 80 with a best of 100 and a first
         * time set gives GOOD; a score of 100 gives BEST regardless of the best; no record, or a
         * first time of 0 or less, gives LOCKED.
         */
        int getStyle() {

            if (type != TYPE_ITEM) {
                return STYLE_NORMAL;
            }

            if (record == null) {
                return STYLE_LOCKED;
            }

            long time = record.getFirstTime();
            int score = record.getScore();
            int best = record.getBest();

            if (time <= 0) {
                return STYLE_LOCKED;
            }

            if (score >= 100) {
                return STYLE_BEST;
            }

            if (best >= 100) {
                return STYLE_GOOD;
            }

            return STYLE_PASSED;
        }

        CharSequence getSubtitle() {
            return PageSwitcher.buildDisplayText(host.activity, question, 4);
        }

        /**
         * With no record the result is null; a time of 0 or less gives empty text; otherwise it is
         * a date label built from that time.
         */
        CharSequence getStatsText() {

            if (record == null)
                return null;

            if (record.getTime() <= 0)
                return "";

            long time = record.getTime();
            return AppUtils.getDateLabel(host.activity, time);
        }

        CharSequence getTitle() {
            return title;
        }
    }
}
