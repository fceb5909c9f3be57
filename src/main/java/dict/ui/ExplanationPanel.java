/*
 * Fills a lazily inflated panel with an idiom's definition, source and example rows, and keeps a
 * favourite star in step with the favourite list. bind does the work: it inflates the ViewStub on
 * first use, gets the entry from the row or the repository, and formats each list of strings with
 * formatLabels and highlight. onClick then toggles the favourite or passes the hit to the
 * ItemListener, using the item stored by the last bind.
 */
package dict.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvera.cidian.App;
import com.calvera.cidian.R;

import app.data.FavoriteList;
import app.data.IdiomRepository.Idiom;
import app.data.Item;

public class ExplanationPanel implements View.OnClickListener {
	ItemListener listener;
	WordItem item;

	private ViewStub stub;
	private View container;
	
	Context context;
	public ExplanationPanel(ItemListener listener, ViewStub stub) {
		
		this.listener = listener;
		this.stub = stub;
		this.context = stub.getContext();
	}
	
	/**
	 * Cached from the first Context passed in; later calls reuse it.
	 */
	static String labelChars;

	/**
	 * Joins non-empty labels with newlines. When there is more than one label, each gets the
	 * labelChars character at its array index plus a space, unless it already starts with that
	 * character. Example: for ["first", "", "third"], the output is char 0 + " first", a newline,
	 * then char 2 + " third"; a skipped label still uses up its index.
	 */
	public static CharSequence formatLabels(Context context, String[] labels, String highlight) {
		if (labelChars == null) {
			labelChars = context.getString(R.string.label_chars);
		}
		SpannableStringBuilder result = new SpannableStringBuilder();
		int count = labels.length;
		for (int i=0; i<count; i++) {
			if (TextUtils.isEmpty(labels[i])) {
				continue;
			}
			// The newline goes before every label but the first shown, so skipped empty labels
			// leave no trailing newline.
			if (result.length() > 0) {
				result.append('\n');
			}

			if (count != 1 && i < labelChars.length()) {
				char e = labelChars.charAt(i);
				char c = labels[i].charAt(0);
				if (c != e) {
					result.append(labelChars.charAt(i));
					result.append(" ");
				}
			}

			result.append(ExplanationPanel.highlight(labels[i], highlight));
		}
		return result;
	}
	
	/**
	 * Styles each occurrence of highlight with italic, underline and colour spans. The search
	 * restarts after the previous match, so matches never overlap: "abab" with "ab" gets [0,2) and
	 * [2,4), while "aaa" with "aa" gets only [0,2).
	 */
	public static CharSequence highlight(String text, String highlight) {
		int found = text.indexOf(highlight);
		// Returns the plain string when there is no match, so no spannable is built.
		if (found < 0) {
			return text;
		}
		
		SpannableString ss = new SpannableString(text);
		int start = 0;
		while (true) {
			int index = text.indexOf(highlight, start);
			if (index < 0) {
				break;
			}
			start = index + highlight.length();
			ss.setSpan(new StyleSpan(Typeface.ITALIC), index, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new UnderlineSpan(), index, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(0xFF2DA275), index, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
	
	/**
	 * Setting stub to null marks the panel as inflated. A second call returns at once, and bind
	 * checks stub for the same reason.
	 */
	public void inflate() {
		if (stub == null) {
			return;
		}
		View container = stub.inflate();
		this.stub = null;
		
		this.container = container;

		firstRow=container.findViewById(R.id.row1);
		firstText = container.findViewById(R.id.text1);
		secondRow=container.findViewById(R.id.row2);
		secondText = container.findViewById(R.id.text2);
		thirdRow=container.findViewById(R.id.row3);
		thirdText = container.findViewById(R.id.text3);
		favoriteIcon = container.findViewById(R.id.favoritesIcon);
		favoriteIcon.setOnClickListener(this);
		detailButton = container.findViewById(R.id.open);
		detailButton.setOnClickListener(this);
		
		firstText.setClickable(false);
		secondText.setClickable(false);
		thirdText.setClickable(false);
	}
	
	private View firstRow;
	private TextView firstText;
	private View secondRow;
	private TextView secondText;
	private View thirdRow;
	private TextView thirdText;
	private ImageView favoriteIcon;
	private View detailButton;
	
	/**
	 * When the row was not found or has no hit, the panel is hidden if it was ever inflated;
	 * otherwise it is not inflated at all.
	 */
	public void bind(WordItem item) {
		this.item = item;
		Idiom hit = item.getHit();
		// An idiom the repository no longer holds has nothing to explain either.
		if (!item.isFound() || hit == null) {
			if (stub == null) {
				container.setVisibility(View.GONE);
			}
			return;
		}
		inflate();
		container.setVisibility(View.VISIBLE);
		
		// Uses the row's own entry first and falls back to a repository lookup by the hit's id.
		Item details = this.item.getEntry();
		if (details == null) {
			details = App.getAppComponent().getIdiomRepository().lookupWord(hit.id);
		}
		// Only the first body's sense feeds the rows, and a row whose string list is empty is
		// hidden.
		if (details != null && details.getBodies() != null && details.getBodies().length != 0 && details.getBodies()[0].getSense() != null) {
			String[] labels = details.getBodies()[0].getSense().getDef();
			boolean empty = labels == null || labels.length == 0;
			this.firstRow.setVisibility(empty ? View.GONE : View.VISIBLE);
			if (!empty) {
				CharSequence text = ExplanationPanel.formatLabels(context, labels, hit.calvera);
				firstText.setText(text);
			}
			
			labels = details.getBodies()[0].getSense().getSrc();
			empty = labels == null || labels.length == 0;
			this.secondRow.setVisibility(empty ? View.GONE : View.VISIBLE);
			if (!empty) {
				CharSequence text = ExplanationPanel.formatLabels(context, labels, hit.calvera);
				secondText.setText(text);
			}

			secondRow.setVisibility(View.GONE);
			
			labels = details.getBodies()[0].getSense().getExample();
			empty = labels == null || labels.length == 0;
			this.thirdRow.setVisibility(empty ? View.GONE : View.VISIBLE);
			if (!empty) {
				CharSequence text = ExplanationPanel.formatLabels(context, labels, hit.calvera);
				thirdText.setText(text);
			}
		}
		else {
			this.firstRow.setVisibility(View.GONE);
			this.thirdRow.setVisibility(View.GONE);
		}
		
		// The star reflects whether the favourite list currently holds this hit's id.
		FavoriteList favorites = App.getAppComponent().getFavoriteList();
		if (favorites.getById(hit.id) != null) {
			this.favoriteIcon.setImageResource(R.drawable.star2);
		}
		else {
			this.favoriteIcon.setImageResource(R.drawable.star1);
		}
	}
	
	@Override
	public void onClick(View view) {
		Idiom hit = item.getHit();
		if (view == favoriteIcon) {
			boolean newState;
			FavoriteList favorites = App.getAppComponent().getFavoriteList();
			if (favorites.getById(hit.id) == null) {
				favorites.add(hit.id, hit.calvera);
				newState = true;
			}
			else {
				favorites.remove(hit.id);
				newState = false;
			}
			App.getHelper().saveFavorites(favorites);
			favoriteIcon.setImageResource(newState ? R.drawable.star2 : R.drawable.star1);
		}
		else if (view == detailButton) {
			listener.onItemSelected(hit);
		}
	}
	
}
