/*
 * Lists the viewing history newest first and lets the user highlight one row, open an entry from a
 * row's star button, or clear the whole history after confirmation. HistoryAdapter wraps each
 * HistoryList entry in a HistoryItem and builds rows through HistoryItemView holders kept as view
 * tags. Opening an entry fills the shared IntBuffer with the listed ids and starts the compose
 * screen with request 1034; its result can name a last id, which is then highlighted and scrolled
 * into view. The public start method hands off to HistoryIdiomActivity.
 */
package com.calvera.cidian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirerix.dict.HistoryIdiomActivity;
import com.prirerix.pudding.ComposeActivity;

import dict.buffer.IntBuffer;
import app.data.HistoryList;
import app.data.HistoryList.HistoryEntry;
import app.data.IdiomRepository.Idiom;
import app.data.Item;
import dict.ui.ExplanationPanel;
import dict.ui.ItemListener;
import dict.ui.WordItem;
import dict.ui.WordPopup;
import app.dialog.popup.SlidingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers inflating row layouts with a null parent in HistoryItemView.
 */
@SuppressLint("InflateParams")
public class HistoryActivity extends BaseActivity implements ItemListener
		, View.OnClickListener, AdapterView.OnItemClickListener {

	HistoryAdapter adapter;
	/**
	 * Id of the highlighted row or -1; getView activates the row with this id.
	 */
	int selectedId;

	View clearButton;
	View backButton;
	ListView listView;

	public static void start(Activity activity, int enterAnim, int exitAnim) {
		HistoryIdiomActivity.start(activity);
	}

	@Override
	public void onItemSelected(Idiom item) {
		if (item == null)
			return;

		// The buffer holds every row id in display order, and its position is the chosen id's
		// index, or 0 when that id is absent.
		IntBuffer buffer = IntBuffer.getInstance();
		buffer.clear();
		for (HistoryItem entry : adapter.items) {
			buffer.add(entry.info.id);
		}

		int index = buffer.indexOf(item.id);
		if (index < 0)
			index = 0;

		buffer.setPosition(index);
		selectedId = item.id;
		ComposeActivity.start(this, 1034, item.id);
	}

	/**
	 * Empties the shared history list and the rows, then hides the clear button.
	 */
	void clearHistory() {
		adapter.clearAll();
		clearButton.setVisibility(View.INVISIBLE);
	}

	void initList() {
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		adapter = new HistoryAdapter(App.getAppComponent().getHistoryList());
		listView.setAdapter(adapter);
		// The clear button is enabled and visible only when history has rows.
		clearButton.setEnabled(adapter.getCount() != 0);
		clearButton.setVisibility(clearButton.isEnabled() ? View.VISIBLE
				: View.INVISIBLE);
	}

	void confirmClear() {
		String info = getString(R.string.dialog_clear_history);
		SlidingDialog dialog = SlidingDialog.create(this);
		dialog.setPositiveButton(info,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if (which == DialogInterface.BUTTON_POSITIVE)
							clearHistory();
					}
				});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts only to a successful return from the request 1034 that carries a positive
		// last_id. If that id is listed, for example at row 4, selectedId becomes the id, row 4
		// becomes the only highlighted item and the list scrolls to it; ids no longer listed are
		// ignored.
		if (requestCode == 1034 && resultCode == Activity.RESULT_OK
				&& data != null) {
			int id = data.getIntExtra("last_id", -1);
			if (id > 0) {
				int index = adapter.indexOfId(id);
				if (index >= 0) {
					selectedId = id;
					adapter.selectAt(index, true);
					adapter.notifyDataSetChanged();
					WordPopup.scrollToItem(listView, index, null);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {
		if (view == clearButton)
			confirmClear();
		else if (view == backButton)
			onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_history);
		selectedId = -1;

		clearButton = findViewById(R.id.clear_button);
		clearButton.setOnClickListener(this);
		backButton = findViewById(R.id.button_cancel);
		backButton.setOnClickListener(this);

		listView = findViewById(R.id.list_view);
		listView.setEmptyView(findViewById(R.id.empty_text));
		listView.setOnItemClickListener(this);
		initList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long rowid) {
		WordItem item = (WordItem) parent.getItemAtPosition(position);
		if (item == null)
			return;

		// Toggles the row's highlight and clears the previous one when turning on, so at most one
		// row is highlighted; selectedId follows, becoming -1 when the row is turned off.
		WordItem previous = adapter.getSelectedItem();
		item.setHighlighted(!item.isFound());
		if (item.isFound() && previous != null)
			previous.setHighlighted(false);

		selectedId = item.isFound() ? ((HistoryItem) item).info.id : -1;
		adapter.notifyDataSetChanged();
		WordPopup.scrollToItem(listView, position, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Whenever the screen stops, the app component's current list is cleared.
		App.getAppComponent().setCurrentList((HistoryList) null);
	}

	class HistoryItem implements WordItem {
		HistoryEntry info;
		boolean selected;

		public HistoryItem(HistoryEntry item) {
			info = item;
			selected = false;
		}

		@Override
		public void setHighlighted(boolean highlight) {
			selected = highlight;
		}

		@Override
		public boolean isFound() {
			return selected;
		}

		@Override
		public Item getEntry() {
			return App.getAppComponent().getIdiomRepository().lookupWord(info.id);
		}

		@Override
		public Idiom getHit() {
			return App.getAppComponent().getIdiomRepository().findById(info.id);
		}
	}

	class HistoryAdapter extends BaseAdapter {
		ArrayList<HistoryItem> items;

		HistoryAdapter(HistoryList history) {
			items = new ArrayList<HistoryItem>(history.size() + 1);

			List<HistoryEntry> array = history.getEntries();
			// Entries are copied in reverse, so the last history entry becomes row 0.
			for (int i = array.size() - 1; i >= 0; --i) {
				HistoryEntry item = array.get(i);
				items.add(new HistoryItem(item));
			}
		}

		/**
		 * Linear search returning the first row with the id, or -1.
		 */
		int indexOfId(int id) {
			int index = 0;
			for (HistoryItem item : items) {
				if (item.info.id == id)
					return index;

				++index;
			}

			return -1;
		}

		public void clearAll() {
			App.getAppComponent().getHistoryList().clear();
			items.clear();
			notifyDataSetChanged();
		}

		/**
		 * Selecting first clears every highlight so the row at index is the only one; deselecting
		 * touches only that row.
		 */
		void selectAt(int index, boolean select) {
			if (select) {
				for (WordItem item : items)
					item.setHighlighted(false);
			}

			WordItem item = items.get(index);
			item.setHighlighted(select);
		}

		WordItem getSelectedItem() {
			for (WordItem item : items) {
				if (item.isFound())
					return item;
			}

			return null;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public HistoryItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			// Recycled rows carry their HistoryItemView as the tag set in its constructor. The
			// highlight comes from selectedId, not from the item's own flag.
			HistoryItemView itemView = (view == null ? null
					: (HistoryItemView) view.getTag());
			if (itemView == null)
				itemView = new HistoryItemView(HistoryActivity.this, HistoryActivity.this);

			HistoryItem item = getItem(index);
			itemView.bindItem(item);
			itemView.setHighlighted(item.info.id == selectedId);
			return itemView.asView();
		}
	}

	/**
	 * Holder for one inflated history row rather than a view itself; asView returns the root,
	 * whose tag points back at this holder.
	 */
	class HistoryItemView implements View.OnClickListener {
		private View rootView;
		private TextView wordView;
		private View rowView;
		ExplanationPanel explanationPanel;
		private View audioButton;
		private View copyButton;
		private View starButton;
		HistoryItem item;
		ItemListener listener;

		public HistoryItemView(Activity activity, ItemListener listener) {
			this.listener = listener;
			rootView = activity.getLayoutInflater().inflate(
					R.layout.view_history_badge, null);
			rootView.setTag(this);
			rowView = rootView.findViewById(R.id.view_row);
			wordView = rootView.findViewById(R.id.word_text);
			audioButton = rootView.findViewById(R.id.button_audio);
			audioButton.setOnClickListener(this);
			copyButton = rootView.findViewById(R.id.button_copy);
			copyButton.setOnClickListener(this);
			starButton = rootView.findViewById(R.id.button_star);
			starButton.setOnClickListener(this);

			ViewStub stub = rootView.findViewById(R.id.stub);
			explanationPanel = new ExplanationPanel(listener, stub);
			item = null;
		}

		public View asView() {
			return rootView;
		}

		public void bindItem(HistoryItem item) {
			reset();
			this.item = item;

			Idiom entry = this.item.getHit();
			// Shows the repository's calvera text when the id resolves, otherwise the name stored
			// in the history entry; the copy button appears only for ids in the app's id list.
			String text = (entry == null ? item.info.name : entry.calvera);
			wordView.setText(text);

			int id = item.info.id;
			int index = App.getAppComponent().getIdList().indexOf(id);
			copyButton.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
			audioButton.setVisibility(View.GONE);

			explanationPanel.bind(item);
		}

		public void setHighlighted(boolean high) {
			rowView.setActivated(high);
		}

		public void reset() {
			item = null;
		}

		@Override
		public void onClick(View view) {
			if (view == audioButton) {

			} else if (view == copyButton) {

			} else if (view == starButton) {
				// The star passes the repository entry to the listener, which returns early on
				// null.
				listener.onItemSelected(item.getHit());
			}
		}
	}
}
