/*
 * Extends ListView to draw a pinned section header over the top row, using a SectionAdapter to
 * find section boundaries. onScroll and onLayout feed the first visible position to
 * updatePinnedHeader, which hides the header, pins it at the top, or pushes it up with fading
 * alpha at a section end. dispatchDraw paints the header after the rows. setSelection goes through
 * a Handler to selectFromTop, which offsets the result by the header height. The list registers
 * itself as its own scroll listener and forwards events to an outside listener.
 */
package com.gardetec.widget.segmentlist;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 带固定头信息的列表
 */
public class SegmentListView extends ListView implements AbsListView.OnScrollListener {

  /** 固定头视图 */
  private View pinnedHeader;

  /** 头视图宽度 */
  private int headerWidth;

  /** 头视图高度 */
  private int headerHeight;

  /** 适配 */
  private SectionAdapter sectionAdapter;

  /** 消隐动画 */
  private FadeAnimation fadeAnimation;

  /** 滚动状态 */
  private int scrollState;

  /** 滚动监听器 */
  private OnScrollListener scrollListener;

  // 构造

  public SegmentListView(Context context) {
    super(context);
    // Every constructor ends here so the list always listens to its own scrolling.
    initPinnedHeader();
  }

  public SegmentListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPinnedHeader();
  }

  public SegmentListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPinnedHeader();
  }

  // 接口

  private void updatePinnedHeader(int itemVisible) {
    if (pinnedHeader == null || sectionAdapter == null) {
      return;
    }

    // Adapter positions exclude list header views, so a negative position while those headers are
    // on screen yields type 0 and hides the pinned header.
    int position = itemVisible - getHeaderViewsCount();
    int type = sectionAdapter.getSectionType(position);
    switch (type) {
      case 0:
        // 不处于任何区
        pinnedHeader.setVisibility(View.GONE);
        break;
      case 1:
        // 普通条目或区的第一条目
        sectionAdapter.configurePinnedHeader(pinnedHeader, position, 255);
        // Lays the header out again only when it has moved, which resets it to the top after a
        // push-up.
        if (pinnedHeader.getTop() != 0) {
          pinnedHeader.layout(0, 0, headerWidth, headerHeight);
        }
        pinnedHeader.setVisibility(View.VISIBLE);
        break;
      case 2:
        // 区的最后一个条目，头视图被下一区推上去
        View firstView = getChildAt(0);
        if (firstView == null) {
          return;
        }
        // Example: a header 40 tall with the first row's bottom at 30 gives top -10 and alpha
        // 255*30/40 = 191; once the bottom reaches 40, top stays 0 and alpha 255.
        int bottom = firstView.getBottom();
        int pinnedHeight = pinnedHeader.getHeight();
        int top = 0;
        int alpha = 255;
        if (bottom < pinnedHeight) {
          top = bottom - pinnedHeight;
          alpha = 255 * (pinnedHeight + top) / pinnedHeight;
        }

        sectionAdapter.configurePinnedHeader(pinnedHeader, position, alpha);
        if (pinnedHeader.getTop() != top) {
          pinnedHeader.layout(0, top, headerWidth, headerHeight+top);
        }
        pinnedHeader.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
  }

  private void selectFromTop(int position) {
    setSelectionFromTop(position, 0);
    if (getAdapter() == null) {
      return;
    }

    // The extra scroll is skipped when the target is a list header or the first adapter item.
    if (position <= getHeaderViewsCount()) {
      // 至列表头
      return;
    }

    // Scrolls back by the header height so the chosen row is not covered by the pinned header.
    // This is skipped when the last item is already visible, and on API levels before FROYO, which
    // lack smoothScrollBy.
    if (pinnedHeader != null && getLastVisiblePosition() < (getCount() - 1)) {
      // 有固定头，并且不在末尾
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        smoothScrollBy(-headerHeight, 0);
      }
    }
  }

  // 覆盖

  protected void initPinnedHeader() {
    // Configured to repeat forever at a fixed alpha of 0.9 and to hold its effect before and after
    // running.
    fadeAnimation = new FadeAnimation();
    fadeAnimation.setFillEnabled(true);
    fadeAnimation.setFillBefore(true);
    fadeAnimation.setFillAfter(true);
    fadeAnimation.setRepeatCount(Animation.INFINITE);
    fadeAnimation.setAlpha(0.9f);

    scrollState = 0;
    // super is used because the overridden setOnScrollListener only stores an outside listener,
    // which onScroll and onScrollStateChanged forward to.
    super.setOnScrollListener(this);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (getCount() == 0) {
      return;
    }

    // Drawn after the rows so it sits over them, and only while it is visible and the list is
    // non-empty.
    if (pinnedHeader != null && pinnedHeader.getVisibility() == View.VISIBLE) {
      drawChild(canvas, pinnedHeader, getDrawingTime());
    }
  }

  int getPinnedHeaderHeight() {
    return headerHeight;
  }

  public View getPinnedHeaderView() {
    return pinnedHeader;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (pinnedHeader == null) {
      return;
    }

    // Each layout pass resets the header to the top, then updatePinnedHeader moves it for the
    // first visible row.
    pinnedHeader.layout(0, 0, headerWidth, headerHeight);
    int firstVisibleItem = getFirstVisiblePosition();
    updatePinnedHeader(firstVisibleItem);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (pinnedHeader == null) {
      return;
    }
    // Uses the list's width spec and an unspecified height so headerHeight is the header's natural
    // height. This refreshes the values from setPinnedHeaderView, where the width may still be 0
    // before layout.
    measureChild(pinnedHeader, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    headerWidth = pinnedHeader.getMeasuredWidth();
    headerHeight = pinnedHeader.getMeasuredHeight();
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    updatePinnedHeader(firstVisibleItem);
    if (scrollListener != null) {
      scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (this.scrollState != scrollState) {
      // Any change of scroll state hides the soft keyboard for this window before the outside
      // listener is told.
      InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    this.scrollState = scrollState;
    if (scrollListener != null) {
      scrollListener.onScrollStateChanged(view, scrollState);
    }
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    // Pinned headers are tracked only for SectionAdapter instances; any other adapter clears
    // sectionAdapter, and updatePinnedHeader then does nothing.
    sectionAdapter = (adapter instanceof SectionAdapter) ? ((SectionAdapter) adapter) : null;
    super.setAdapter(adapter);
  }

  @Override
  public void setOnScrollListener(OnScrollListener listener) {
    scrollListener = listener;
  }

  public void setPinnedHeaderView(View view) {
    pinnedHeader = view;
    if (pinnedHeader != null) {
      // A new header starts hidden until updatePinnedHeader picks its type; requestLayout below
      // triggers the measure and layout that place it.
      pinnedHeader.setVisibility(View.GONE);
      pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      headerWidth = pinnedHeader.getMeasuredWidth();
      headerHeight = pinnedHeader.getMeasuredHeight();
      setFadingEdgeLength(0);
    }
    requestLayout();
  }

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      selectFromTop(msg.arg1);
    }
  };

  @Override
  public void setSelection(int position) {
    // Defers the call through the handler so selectFromTop runs on a later turn of the message
    // loop rather than inside the caller.
    handler.sendMessage(handler.obtainMessage(0, position, position));
  }

  class FadeAnimation extends Animation {
    protected float alpha;

    public FadeAnimation() {
      alpha = 1.0f;
    }

    public void setAlpha(float val) {
      alpha = val;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      // Applies the same alpha at every point of the animation, ignoring interpolatedTime, and
      // reports bounds and matrix as unchanged.
      t.setAlpha(alpha);
    }

    @Override
    public boolean willChangeBounds() {
      return false;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
      return false;
    }
  }
}
