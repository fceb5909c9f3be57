/*
 * Builds one popup row view from a layout. The row shows an idiom hit's title, pinyin and an
 * id-list badge, passes the explanation rows to an ExplanationPanel, and sends action clicks to an
 * ItemListener. Static helpers scroll a ListView so that a given position sits fully visible below
 * an optional header view. show must run with an item that has a hit before clicks are handled,
 * because onClick reads that item.
 */
package dict.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.calvera.cidian.App;
import com.calvera.cidian.R;

import app.data.IdiomRepository.Idiom;

@SuppressLint("InflateParams")
public class WordPopup implements View.OnClickListener {
	ItemListener listener;
	
	public static final void scrollToItem(final ListView list, final int position, final View view) {
		scrollToItem(list, position, view, 100);
	}
	
	/**
	 * Defers the visibility check by the given milliseconds on the list's message queue, so
	 * positions are read then and not at call time.
	 */
	private static final void scrollToItem(final ListView list, final int position, final View view, int delay) {
		list.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollIntoView(list, position, view);
			}
		}, delay);
	}

	/**
	 * Off-screen positions jump so the row's top sits at the header's height. A visible row
	 * scrolls by the part hidden under the header or past the bottom. Example: with a 60-pixel
	 * header and the child's top at 20, it scrolls by -40; with a list 800 pixels high and the
	 * bottom at 850, it scrolls by 50.
	 */
	public static final void scrollIntoView(final ListView list, final int position, final View view) {
		int firstPosition = list.getFirstVisiblePosition();
		int lastPosition = list.getLastVisiblePosition();
		int headerHeight = view==null ? 0 : view.getHeight();
		int bottomPadding = 0;

		int h = list.getHeight() - bottomPadding;

		if (position < firstPosition || position > lastPosition) {
			list.setSelectionFromTop(position, headerHeight);
			return;
		}
		View startChild = list.getChildAt(position - firstPosition);
		int top = startChild.getTop();
		if (top < headerHeight) {
			list.smoothScrollBy(top - headerHeight, 300);
			return;
		}
		int bottom = startChild.getBottom();
		int topOverflow = bottom - h;
		if (topOverflow > 0) {
			list.smoothScrollBy(topOverflow, 300);
			return;
		}
	}

	private View root;
	private View highlight;

	private TextView titleView;
	private TextView pinyinView;
	private View moreButton;
	private View badge;
	private View actionButton;
	
	public View getRoot() {
		return root;
	}
	/**
	 * The layout is inflated without a parent. The root's tag holds this popup so code holding
	 * only the view can get it back.
	 */
	public WordPopup(Activity context, ItemListener listener) {
		
		this.listener = listener;
		root = context.getLayoutInflater().inflate(R.layout.popup, null);
		root.setTag(this);

		highlight = root.findViewById(R.id.highlight);
		titleView = root.findViewById(R.id.title);
		pinyinView = root.findViewById(R.id.subtitle);
		moreButton = root.findViewById(R.id.moreButton);
		moreButton.setOnClickListener(this);

		badge = root.findViewById(R.id.badge);
		badge.setOnClickListener(this);

		actionButton = root.findViewById(R.id.actionButton);
		actionButton.setOnClickListener(this);
		
		ViewStub stub = root.findViewById(R.id.explanation);
		this.explanation = new ExplanationPanel(listener, stub);
		
		this.item = null;
	}
	
	WordItem item;
	/**
	 * A missing item or hit makes the root INVISIBLE, which keeps its layout space. A non-empty
	 * title replaces the hit's own text, and the badge shows only when the app's IdList contains
	 * the hit's id.
	 */
	public void show(WordItem item, CharSequence title, boolean highlighted) {
		clear();
		
		this.item = item;
		if (this.item == null || this.item.getHit() == null) {
			root.setVisibility(View.INVISIBLE);
			return;
		}
		root.setVisibility(View.VISIBLE);

		Idiom hit = item.getHit();
		CharSequence label = hit.calvera;
		if (!TextUtils.isEmpty(title)) {
			label = title;
		}
		String subTitle = hit.pinyin;
		
		titleView.setText(label);
		pinyinView.setText(subTitle);

		int index = App.getAppComponent().getIdList().indexOf(hit.id);
		badge.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
		
		moreButton.setVisibility(View.GONE);
		
		this.explanation.bind(item);
	}
	
	public void setHighlighted(boolean highlighted) {
		highlight.setActivated(highlighted);
	}

	public void clear() {
		this.item = null;
	}
	
	@Override
	public void onClick(View view) {
		Idiom hit = this.item.getHit();
		if (view == badge) {
			return;
		}
		if (view == moreButton) {
			return;
		}
		else if (view == actionButton) {
			listener.onItemSelected(hit);
		}
	}

	ExplanationPanel explanation;
}
