/*
 * Lets the user write a styled text about one idiom, loaded by the id in the launching intent.
 * onCreate styles the editor from the shared ComposeConfig paragraph, restores any draft from
 * ComposeManager and puts the caret at its end or opens the keyboard. The draft is written back on
 * every pause and on back, where an emptied draft is deleted instead. A text watcher keeps the
 * character counter current. Toolbar actions insert the idiom, open AuthorActivity or ask the
 * embedded ShareEditFragment to post. Tapping either hashtag view opens QuickBrowseDialog with
 * that tag.
 */
package com.prirerix.dict;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.data.IdiomRepository;
import app.utils.KeyboardUtils;
import com.calvera.cidian.App;
import com.prirerix.dict.compose.dataset.ComposeEntity;
import com.prirerix.dict.compose.dataset.ComposeManager;
import com.prirerix.dict.edit.ShareEditFragment;
import com.prirerix.pudding.AuthorActivity;
import com.prirerix.pudding.compose.QuickBrowseDialog;
import com.prirerix.pudding.compose.config.ComposeConfig;
import com.prirerix.pudding.compose.config.ParagraphStyle;
import com.prirerix.pudding.span.TextStyler;
import com.prirerix.pudding.widget.PreviewLayout;

public class EditActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * The idiom id travels under the "id" extra, which onCreate reads with a default of 1; the
     * caller receives RESULT_OK from onBackPressed.
     */
    public static final void start(Fragment sender, int requestCode, int idiomId) {
        FragmentActivity context = sender.getActivity();
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("id", idiomId);
        sender.startActivityForResult(intent, requestCode);
    }

    Toolbar toolbar;

    PreviewLayout previewLayout;
    AutoCompleteTextView editText;
    TextView hashtagView;
    TextView hashtagViewAlt;

    TextView counterView;

    View bottomBar;
    View hintView;
    ShareEditFragment shareFragment;

    @Override
    public void onClick(View v) {
        // Only the two hashtag views register this activity as their click listener, so other
        // views never reach this branch.
        if (v == hashtagView || v == hashtagViewAlt) {
            TextView view = (TextView) v;
            insertTag(view.getText().toString());
        }
    }

    void insertTag(String tag) {
        // Wraps the tag in '#' on both sides, so tapping a view showing "abc" passes "#abc#" to
        // the dialog.
        String text = String.format("#%1$s#", tag);
        QuickBrowseDialog.show(getSupportFragmentManager(), 41, text, false);
    }

    /**
     * Draft stored for the current idiom, or null when none exists; set in onCreate and replaced
     * or cleared by save.
     */
    ComposeEntity entry;

    /**
     * Text is not trimmed, so whitespace counts as content and is saved. For empty text, a partial
     * save (onPause) falls through and saves "" over an existing draft, while a full save (back)
     * deletes it. saveEntry's return value becomes the new entry.
     */
    public void save(boolean isFullSave) {
        String text = this.editText.getText().toString();
        ComposeManager manager = ComposeManager.getInstance();
        if (TextUtils.isEmpty(text)) {
            // 空文本且没有存档时不处理
            if (this.entry == null) return;
            // 完整保存时删除空记录
            if (isFullSave) {
                manager.deleteEntry(this.entry);
                this.entry = null;
                return;
            }
        }
        this.entry = manager.saveEntry(this.item.id, this.item.calvera, text);
    }

    /**
     * Returns true only for blank text, and only then shows the dialog; for any other text it
     * returns false at once.
     */
    public boolean showEmptyWarning() {
        boolean isEmpty = isEmptyText();
        if(!isEmpty) return isEmpty;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.empty_share_warn));
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
        return isEmpty;
    }

    /**
     * Returns whether the text contains the idiom; the dialog with R.string.duplicate_share_warn
     * appears only when it does not.
     */
    public boolean showDuplicateWarning(){
        boolean contains = containsIdiom();
        if(contains) return contains;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.duplicate_share_warn, item.calvera);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
        return contains;
    }

    public IdiomRepository.Idiom getItem() {
        return item;
    }

    public String getText() {
        return editText.getText().toString().trim();
    }

    /**
     * Whitespace-only text counts as empty, e.g. "  " trims to "" and returns true.
     */
    boolean isEmptyText() {
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text)) return true;
        return TextUtils.isEmpty(text.trim());
    }

    boolean containsIdiom() {
        String text = editText.getText().toString();
        // Case-sensitive substring test of the raw text against the idiom's text.
        return text.indexOf(item.calvera) >= 0;
    }

    /**
     * With no selection the idiom goes in at the caret, clamped to 0..length, so a caret of -1
     * inserts at the start; a selection is replaced by the idiom.
     */
    void insertIdiom() {
        Editable editable = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start == end) {
            if (start > editable.length()) {
                start = editable.length();
            }
            if (start < 0) {
                start = 0;
            }

            editable.insert(start, item.calvera);
        } else {
            editable.replace(start, end, item.calvera);
        }
    }

    /**
     * 成语数据
     */
    IdiomRepository.Idiom item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // item.calvera is read right away below, so the lookup must find this id.
        int id = getIntent().getIntExtra("id", 1);
        item = App.getAppComponent().getIdiomRepository().findById(id);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.this.onBackPressed();
            }
        });

        toolbar.setTitle(item.calvera);
        toolbar.inflateMenu(R.menu.menu_compose);
        toolbar.setOnMenuItemClickListener(this);

        bottomBar = findViewById(R.id.bottombar);
        hintView = findViewById(R.id.hint);
        previewLayout = findViewById(R.id.previewLayout);
        editText = findViewById(R.id.editText);

        // 应用布局样式
        ParagraphStyle par = ComposeConfig.getInstance().getParagraph();
        TextStyler.apply(this, par, previewLayout, editText, false);

        previewLayout.getFrameDrawable().wrap(null);

        // 混合颜色的效果
        int hintColor = par.getTextColorValue() & 0x4FFFFFFF;
        // The mask keeps the RGB bits and ANDs the alpha byte with 0x4F, so an opaque 0xFF333333
        // becomes 0x4F333333, a faded version of the text color.
        editText.setHintTextColor(hintColor);

        // 预提示
        String hint = getString(R.string.tip_your_description, item.calvera);
        editText.setHint(hint);
        // Added before setText below, so restoring the draft already fires afterTextChanged and
        // fills the counter once.
        editText.addTextChangedListener(watcher);

        hashtagView = findViewById(R.id.hashtag);
        hashtagView.setOnClickListener(this);

        hashtagViewAlt = findViewById(R.id.hashtag_alt);
        // The alternate hashtag shows the idiom itself, so a tap on it opens the dialog with "#" +
        // idiom + "#".
        hashtagViewAlt.setText(item.calvera);
        hashtagViewAlt.setOnClickListener(this);

        counterView = findViewById(R.id.counter);

        // 恢复存档
        this.entry = ComposeManager.getInstance().getEntry(item.id);
        Editable editable;
        if (this.entry != null) {
            editable = new SpannableStringBuilder(this.entry.getText());
        } else {
            // With no draft the editor starts empty, which leads to the keyboard branch below.
            editable = new SpannableStringBuilder("");
        }
        editText.setText(editable);

        // Runs after setText so the paragraph spans land on the restored text.
        TextStyler.applySpans(this, ComposeConfig.getInstance().getParagraph(), editText);

        int len = editText.length();
        // A restored draft gets the caret at its end; an empty editor gets the keyboard, posted so
        // it runs after the current message on the view's queue.
        if (len != 0) {
            editText.setSelection(len);
        } else {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(EditActivity.this, editText);
                }
            });
        }

        FragmentManager fm = getSupportFragmentManager();
        // May be null when the layout holds no such fragment; the post action and onResume check
        // for that.
        shareFragment = (ShareEditFragment) fm.findFragmentById(R.id.share_fragment);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateCounter();
        }
    };

    /**
     * Takes the max of the last LengthFilter found. With no filter or a max of 0 or less it shows
     * just the count, e.g. "12"; with a max of 100 it shows "12 / 100".
     */
    void updateCounter() {
        int total = editText.length();
        int max = -1;
        InputFilter[] filters = editText.getFilters();
        if(filters != null && filters.length !=0){
            InputFilter.LengthFilter lenFilter = null;
            for(InputFilter filter : filters){
                if(filter instanceof InputFilter.LengthFilter){
                    lenFilter = (InputFilter.LengthFilter) filter;
                }
            }
            if(lenFilter != null){
                max = lenFilter.getMax();
            }
        }

        String text;
        if(max <= 0){
            text = String.valueOf(total);
        }
        else{
            text = String.format("%1$d / %2$d", total, max);
        }
        counterView.setText(text);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_writer:
                AuthorActivity.start(this, 1024, "");
                break;
            case R.id.action_insert_idiom:
                insertIdiom();
                break;
            case R.id.action_post:
                if(null != shareFragment){
                    shareFragment.post();
                }
                break;
        }
        // Returns false for every item, handled or not.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The full save deletes an emptied draft first; RESULT_OK is set even when nothing was
        // saved.
        save(true);
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After a back press, save(true) has already cleared an emptied draft's entry, so this
        // later call with empty text returns early and does not recreate it.
        save(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visibility check makes this run only once; after it the hint is gone and the bottom
        // bar's bottom margin is 0.
        if (shareFragment != null && shareFragment.shouldHideHint() && hintView.getVisibility() != View.GONE) {
            hintView.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
            layoutParams.bottomMargin = 0;
        }
    }
}
