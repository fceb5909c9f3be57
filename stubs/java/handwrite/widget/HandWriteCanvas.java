package handwrite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import hanzi.lookup.LookupResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the handwriting canvas and its recogniser (not served; a real recogniser would
 * outgrow its callers): records the strokes drawn and, after each stroke, reports as candidates
 * the characters of its table whose stroke count is nearest the number of strokes written.
 */
public class HandWriteCanvas extends View {

    /** Common characters by their stroke count (simplified forms). */
    static final String[] TABLE = {
            "", "一", "二十人入七八九了力", "三上下大小山马亡之弓干", "不中长木止水公心分风牛井日",
            "对矛叶龙四半发石鸟加", "当先守羊自耳舟好而有成竹同共百在兰", "足补牢求助沉纸兵花丽",
            "画兔底狐虎刻拔苗杯卧鸣废和", "待威盾相剑尝胆面点济穿语香", "株铃破釜谈途胸翁酒",
            "蛇添弹假掩盗望梅惊", "琴蛙渴", "楚睛意", "歌滴", "影醉", "薪"};

    /** The lookup engine: hands out the result of the character being written. */
    public class HanziLookup {
        public LookupResult currentResult() {
            return current;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> strokes = new ArrayList<>();
    private final HanziLookup lookup = new HanziLookup();
    private OnHandWriteListener listener;
    private LookupResult current;
    private Path stroke;

    public HandWriteCanvas(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(8);
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void setOnHandWriteListener(OnHandWriteListener listener) {
        this.listener = listener;
    }

    public HanziLookup getHanziLookup() {
        return lookup;
    }

    public int getStrokeCount() {
        return strokes.size();
    }

    public void clear() {
        strokes.clear();
        stroke = null;
        current = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke = new Path();
                stroke.moveTo(event.getX(), event.getY());
                strokes.add(stroke);
                current = new LookupResult();
                if (listener != null) {
                    listener.onHandWriteStart(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null) {
                    stroke.lineTo(event.getX(), event.getY());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (stroke != null) {
                    stroke.lineTo(event.getX(), event.getY());
                    stroke = null;
                    LookupResult result = recognize();
                    if (listener != null) {
                        listener.onHandWriteResult(this, result, result.getCandidates());
                        listener.onHandWriteEnd(this);
                    }
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Candidates nearest in stroke count first, at most sixteen. */
    private LookupResult recognize() {
        final int count = strokes.size();
        List<Character> all = new ArrayList<>();
        for (String row : TABLE) {
            for (char c : row.toCharArray()) {
                all.add(c);
            }
        }
        all.sort(Comparator.comparingInt(c -> Math.abs(strokesOf(c) - count)));
        // The result is the one the writer asked for at the start of this stroke.
        current.setCandidates(all.subList(0, Math.min(16, all.size())).toArray(new Character[0]));
        return current;
    }

    public static int strokesOf(char c) {
        for (int i = 0; i < TABLE.length; i++) {
            if (TABLE[i].indexOf(c) >= 0) {
                return i;
            }
        }
        return Integer.MAX_VALUE / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Path path : strokes) {
            canvas.drawPath(path, paint);
        }
    }
}
