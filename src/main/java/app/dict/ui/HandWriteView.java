/*
 * Wraps a handwriting canvas in a layout and passes its start, result and end events to a single
 * HwrListener. A writing session begins when onHandWriteStart captures the current result of the
 * canvas lookup. Only recognition results that carry that same lookup object reach the listener,
 * and onWriteEnd fires only if at least one result arrived. Network status is checked once per
 * process and kept in static fields shared by all instances.
 */
package app.dict.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvera.cidian.R;

import handwrite.widget.HandWriteCanvas;
import handwrite.widget.OnHandWriteListener;
import hanzi.lookup.LookupResult;

/**
 * 手写输入
 */
public class HandWriteView extends RelativeLayout implements OnHandWriteListener {
    public static interface HwrListener {

        void onWriteStart(HandWriteView handWrite);

        void onWriteEnd(HandWriteView handWrite);

        void onCharsRecognized(HandWriteView handWrite, Character[] results);
    }

    /**
     * True only when an active network exists and it reports both isConnected and the CONNECTED
     * state.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mgr != null) {
            NetworkInfo nwInfo = mgr.getActiveNetworkInfo();
            if ((nwInfo != null) && ((nwInfo.isConnected())) && (nwInfo.getState() == NetworkInfo.State.CONNECTED)) {
                return true;
            }
        }

        return false;
    }

    HandWriteCanvas canvas;
    HwrListener listener;
    LookupResult lastLookup;

    boolean hasResult;

    /**
     * Stays -1 until the first view is created, then 1 for the rest of the process.
     */
    static int status = -1;
    static int error = 0;

    /**
     * Sets error to 2 (CharacterPage's HWR_ERROR_OFFLINE) when offline and leaves it 0 when
     * online; later network changes are not picked up because status stays 1.
     */
    private static final void initStatus(Context context) {
        if (status != -1) {
            return;
        }
        status = 1;
        error = 0;

        // 无网络时为 2，有网络时无错误
        if (!isNetworkAvailable(context)) {
            error = 2;
        }
    }

    public static final int getError() {
        return error;
    }

    public static final int getStatus() {
        return status;
    }

    public HandWriteView(Context context) {
        super(context);
        init(context);
    }

    void init(Context context) {

        if (status == -1) {
            initStatus(context);
        }

        // The canvas fills this layout with a transparent background, and its stroke width comes
        // from the stroke_width dimension.
        HandWriteCanvas view = new HandWriteCanvas(context);
        view.setStrokeWidth(getContext().getResources().getDimension(R.dimen.stroke_width));
        view.setOnHandWriteListener(this);
        view.setBackgroundColor(0);
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        canvas = view;
        canvas.setVisibility(VISIBLE);
    }

    @Override
    public void onHandWriteEnd(HandWriteCanvas view) {
        lastLookup = null;
        // hasResult is set by any result, including one dropped by the check in onHandWriteResult,
        // so onWriteEnd follows each session in which recognition replied.
        if (hasResult) {
            hasResult = false;
            HwrListener l = listener;
            if (l != null) {
                l.onWriteEnd(this);
            }
        }
    }

    @Override
    public void onHandWriteResult(HandWriteCanvas view, LookupResult lookup, Character[] results) {
        hasResult = true;
        // 只转发当前书写对应的识别结果
        if (lastLookup != lookup) {
            return;
        }

        HwrListener l = listener;
        if (l != null) {
            l.onCharsRecognized(this, results);
        }
    }

    /**
     * Does nothing while the canvas is hidden.
     */
    public void clearIfVisible(boolean fadeout) {
        if (canvas.getVisibility() != View.VISIBLE) {
            return;
        }
        canvas.clear();
    }

    public boolean isShowing() {
        return canvas.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onHandWriteStart(HandWriteCanvas view) {
        // Must run before any results arrive, because onHandWriteResult forwards only the results
        // that match this value.
        lastLookup = canvas.getHanziLookup().currentResult();
        HwrListener l = listener;
        if (l != null) {
            l.onWriteStart(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setLocal(boolean local) {
        canvas.setVisibility(View.VISIBLE);
    }

    public void setOnHwrListener(HwrListener l) {
        listener = l;
    }

}
