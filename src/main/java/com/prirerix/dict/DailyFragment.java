/*
 * Shows the idiom of the day. onResume fetches today's and tomorrow's entries from
 * DailyWordProvider and styles the title and quote views, and refreshContent formats today's entry
 * into the content view under the shared paragraph style. Before the next draw, a one-shot
 * pre-draw listener calls updateBackground. That method either shows the quote text or hides it
 * behind a blurred snapshot whose radius follows the hour through computeAlpha. lastAlpha, shared
 * by onResume and updateBackground, decides when the blur is rebuilt. The two buttons open the
 * compose and edit screens for today's entry.
 */
package com.prirerix.dict;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvera.cidian.App;
import com.prirerix.dict.daily.model.DailyWordProvider;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.bitmap.BitmapUtils;
import com.prirerix.pudding.compose.config.ComposeConfig;
import com.prirerix.pudding.compose.config.ParagraphStyle;
import com.prirerix.pudding.font.FontManager;
import com.prirerix.pudding.span.IndentTabStop;
import com.prirerix.pudding.span.SpanTextBuilder;
import com.prirerix.pudding.span.TextStyler;
import com.prirerix.pudding.span.WordSpan;
import com.prirerix.pudding.utils.BlurUtils;
import com.prirerix.pudding.widget.PreviewLayout;

import app.data.IdiomRepository;
import app.data.Item;

import java.util.Calendar;

public class DailyFragment extends Fragment implements View.OnClickListener {

    PreviewLayout previewLayout;
    TextView contentView, quoteView, titleView;
    View composeButton, editButton;
    
    ImageView backgroundView;
    
    // 今日成语 指向的词条与下日成语指向的词条
    IdiomRepository.Idiom wordItem, quoteItem;
    int lastAlpha = -1;     // 以避免重新渲染模糊背景
    
    // 在绘制前更新背景
    ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Removing itself first means the background is updated once per registration in
            // onResume, after layout and before the frame is drawn.
            backgroundView.getViewTreeObserver().removeOnPreDrawListener(this);
            updateBackground();
            return true;
        }
    };
    
    /**
     * 计算透明度
     * [0, 100] 整数
     * 0时就不需要再处理模糊图像 */
    int computeAlpha(long millis) {
        // Uses the local hour: from 20 on the result is 0, before 8 it is 100, and in between it
        // drops by 100/12 per hour with integer division, so hour 14 gives 50 and hour 19 gives 9.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        int n;
        if (hour >= 20) n = 0;
        else if(hour >= 8) n = 100 - (hour - 8) * 100 / (20 - 8);
        else n = 100;
        
        return n;
    }
    
    SpanTextBuilder createRenderer(boolean isDark) {
        // 画笔风格
        return SpanTextBuilder.ofSections(getActivity(), false);
    }
    
    /**
     * 根据时间更新背景*/
    void updateBackground() {
        long millis = System.currentTimeMillis();
        int alpha = computeAlpha(millis);

        // At alpha 0 the plain quote text is shown; otherwise the quote is hidden and its blurred
        // copy takes its place.
        if (alpha == 0) {
            quoteView.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.INVISIBLE);
        }
        else {
            quoteView.setVisibility(View.INVISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
        }
        
        // 模糊背景
        if (lastAlpha < 0 || lastAlpha != alpha) {
            // The blur is rebuilt only when alpha changed since the last call or lastAlpha was
            // reset to -1.
            lastAlpha = alpha;
            
            if (alpha != 0) {
                // The radius follows the decelerate curve 1-(1-x)^2 scaled to 25, so alpha 50
                // gives 25*0.75 = 18.75.
                float radius = 25 * new DecelerateInterpolator().getInterpolation(alpha * 1f / 100);
                // The snapshot is taken from quoteView even while it is invisible, so the
                // background is a blur of the quote itself.
                Bitmap srcBitmap = BitmapUtils.snapshotMeasured(quoteView);
                Bitmap dstBitmap = BlurUtils.blur(getActivity(), srcBitmap, radius, true);
                backgroundView.setImageBitmap(dstBitmap);
            }
        }
        
    }
    
    /**
     * Takes only the font, loaded through FontManager, and the text color from the paragraph
     * style.
     */
    void applyStyle(TextView v, ParagraphStyle style) {
        {
            String name = style.getFont();
            Typeface typeface = FontManager.getInstance().loadTypeface(name);
            v.setTypeface(typeface);
        }
        {
            v.setTextColor(style.getTextColorValue());
        }
    }
    
    void refreshContent() {
        // 更新词条数据
        Item item = App.getAppComponent().getIdiomRepository().lookupWord(wordItem.id);

        FragmentActivity activity = getActivity();
        ParagraphStyle style = ComposeConfig.getInstance().getParagraph();

        // 重要: 因为是在填充内容前, 需要先运用排版
        TextStyler.apply(activity, style, previewLayout, contentView, true);
        
        // 格式化
        SpanTextBuilder renderer = createRenderer(true);
        // The span work below is done only when the built text is Spannable.
        CharSequence seq = renderer.build(item);
        if (seq instanceof Spannable) {
            // 补充所有排版段落的缩进
            Spannable ss = (Spannable) seq;
            // One IndentTabStop spans the whole text, and the inclusive flags extend it to text
            // added at either end.
            ss.setSpan(new IndentTabStop(contentView), 0, seq.length(), 
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            
            // 移除成词的下划线标志
            WordSpan[] spans = ss.getSpans(0, seq.length(), WordSpan.class);
            if (spans != null && spans.length > 0) {
                for (WordSpan span : spans) {
                    // WordSpans stay in place but draw no underline in this view.
                    span.setUnderline(false);
                }
            }
        }
        
        contentView.setText(seq);
        
        // 跟随全局排版
        TextStyler.applySpans(activity, style, contentView);
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onClick(View v) {
        if (v == composeButton) {
            int index = wordItem.id;
            // Compose gets today's id both as the current index and as a one-element list, with
            // request code 1003; edit uses 1004.
            ComposeActivity.start(this, 1003, index, new int[]{index});
        }
        else if (v == editButton) {
            EditActivity.start(this, 1004, wordItem.id);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily, container, false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        Log.w("DailyFragment", "onResume");
        // Title and quote pick up the shared paragraph style on each resume, so style changes made
        // elsewhere show on return.
        ParagraphStyle style = ComposeConfig.getInstance().getParagraph();
        applyStyle(titleView, style);
        applyStyle(quoteView, style);
        
        // 按每日固定的文章内容显示
        DailyWordProvider provider = DailyWordProvider.getInstance();
        int id = provider.getTodayIndex();
        int qid = provider.getTomorrowIndex();
        // Items are reloaded only when today's index changes. The blur is redone on each resume,
        // since the paragraph style may have changed meanwhile.
        if (wordItem == null || wordItem.id != id) {
            wordItem = App.getAppComponent().getIdiomRepository().findById(id);
            quoteItem = App.getAppComponent().getIdiomRepository().findById(qid);
        }
        lastAlpha = -1;
        // The quote shows tomorrow's entry text and must be set before the pre-draw snapshot is
        // taken.
        quoteView.setText(quoteItem.calvera);
        
        refreshContent();
        
        // 在绘制前更新背景
        backgroundView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        previewLayout = view.findViewById(R.id.preview_layout);
        contentView = view.findViewById(R.id.content_view);
        titleView = view.findViewById(R.id.title_view);
        quoteView = view.findViewById(R.id.quote_view);
        backgroundView = view.findViewById(R.id.background_view);
        
        composeButton = view.findViewById(R.id.btn_share);
        composeButton.setOnClickListener(this);
        editButton = view.findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);
    }
}
