/*
 * Lets the user write a private memo about one idiom, chosen by the id in the launching intent.
 * onCreate styles the editor from the shared ComposeConfig paragraph, loads any stored memo from
 * MemoRepository and either places the caret at its end or shows the keyboard. The memo is saved
 * on every pause, and on back, where an emptied memo is deleted. A text watcher refreshes the
 * character counter.
 */
package com.prirerix.dict;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.data.IdiomRepository;
import app.utils.KeyboardUtils;
import com.calvera.cidian.App;
import com.prirerix.dict.compose.dataset.MemoEntity;
import com.prirerix.dict.compose.dataset.MemoRepository;
import com.prirerix.pudding.compose.config.ComposeConfig;
import com.prirerix.pudding.compose.config.ParagraphStyle;
import com.prirerix.pudding.span.TextStyler;
import com.prirerix.pudding.widget.PreviewLayout;

public class MemoEditActivity extends AppCompatActivity {

    /**
     * The idiom id is sent as the "id" extra; onCreate falls back to 1 when it is missing, and
     * onBackPressed returns RESULT_OK.
     */
    public static final void start(Fragment sender, int requestCode, int idiomId) {
        FragmentActivity context = sender.getActivity();
        Intent intent = new Intent(context, MemoEditActivity.class);
        intent.putExtra("id", idiomId);
        sender.startActivityForResult(intent, requestCode);
    }

    Toolbar toolbar;

    PreviewLayout previewLayout;
    AutoCompleteTextView editText;

    TextView counterView;

    /**
     * Memo stored for the current idiom, null when none exists; set in onCreate and replaced or
     * cleared by save.
     */
    MemoEntity entry;

    /**
     * Text is saved untrimmed. When it is empty and no memo exists nothing happens; a full save
     * deletes the memo and nulls entry; a partial save writes "" over the existing memo. Otherwise
     * saveMemo's result replaces entry.
     */
    public void save(boolean isFullSave) {
        String text = this.editText.getText().toString();
        MemoRepository manager = MemoRepository.getInstance();
        if (TextUtils.isEmpty(text)) {
            // 空文本且没有存档时不处理
            if (this.entry == null) return;
            // 完整保存时删除空记录
            if (isFullSave) {
                manager.deleteMemo(this.entry);
                this.entry = null;
                return;
            }
        }
        this.entry = manager.saveMemo(this.item.id, this.item.calvera, text);
    }

    /**
     * 成语数据
     */
    IdiomRepository.Idiom item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo_edit);

        int id = getIntent().getIntExtra("id", 1);
        // item.calvera is used a few lines later, so this id must resolve to an idiom.
        item = App.getAppComponent().getIdiomRepository().findById(id);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemoEditActivity.this.onBackPressed();
            }
        });
        toolbar.setTitle(item.calvera);

        previewLayout = findViewById(R.id.previewLayout);
        editText = findViewById(R.id.editText);

        // 应用布局样式
        ParagraphStyle par = ComposeConfig.getInstance().getParagraph();
        TextStyler.apply(this, par, previewLayout, editText, false);

        previewLayout.getFrameDrawable().wrap(null);

        // 混合颜色的效果
        int hintColor = par.getTextColorValue() & 0x4FFFFFFF;
        // ANDing with 0x4FFFFFFF leaves RGB alone and masks the alpha byte, so opaque 0xFF000000
        // becomes 0x4F000000 for a faded hint.
        editText.setHintTextColor(hintColor);

        // 预提示
        String hint = getString(R.string.tip_your_memo, item.calvera);
        editText.setHint(hint);
        // Attached before setText so loading the stored memo already updates the counter once.
        editText.addTextChangedListener(watcher);

        counterView = findViewById(R.id.counter);

        // 恢复存档
        this.entry = MemoRepository.getInstance().getMemo(item.id);
        Editable editable;
        if (this.entry != null) {
            editable = new SpannableStringBuilder(this.entry.getText());
        } else {
            // No stored memo leaves the editor empty, which triggers the keyboard below.
            editable = new SpannableStringBuilder("");
        }
        editText.setText(editable);

        // Applied after the text is set so the styling covers the loaded memo.
        TextStyler.applySpans(this, ComposeConfig.getInstance().getParagraph(), editText);

        int len = editText.length();
        // A loaded memo puts the caret at its end; an empty editor posts a keyboard request to run
        // after the current message on the view's queue.
        if (len != 0) {
            editText.setSelection(len);
        } else {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(MemoEditActivity.this, editText);
                }
            });
        }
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
     * Uses the max of the last LengthFilter. Without one, or with a max of 0 or less, the counter
     * reads e.g. "8"; with max 200 it reads "8 / 200".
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
    public void onBackPressed() {
        // Full save removes an emptied memo before finishing; RESULT_OK is returned whether or not
        // anything changed.
        save(true);
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After a back press the emptied memo's entry is already null, so this save with empty
        // text returns early instead of writing it again.
        save(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
