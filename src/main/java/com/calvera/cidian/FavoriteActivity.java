/*
 * Shows the saved favorites as a list, newest entry first, and lets the user highlight one row,
 * open an entry, or switch to an edit mode for deleting checked rows or the whole list. The
 * activity owns the toolbar views and the selected id. FavoriteAdapter wraps each FavoriteList
 * entry in a FavoriteItem and draws rows through reusable FavoriteItemView instances. A star tap
 * in a row calls back into onItemSelected, which fills the shared IntBuffer with the listed ids
 * before starting the compose screen. Deletions write the changed favorites back through
 * App.getHelper().
 */
package com.calvera.cidian;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirerix.pudding.ComposeActivity;

import dict.buffer.IntBuffer;
import app.data.FavoriteList;
import app.data.IdiomRepository.Idiom;
import app.data.Item;
import dict.ui.ExplanationPanel;
import dict.ui.ItemListener;
import dict.ui.WordItem;
import dict.ui.WordPopup;
import app.dialog.popup.SlidingDialog;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity implements ItemListener
		, View.OnClickListener, AdapterView.OnItemClickListener {

	FavoriteAdapter adapter;
	/**
	 * Id of the highlighted favorite, or -1 when none; getView activates the row whose id matches.
	 */
	int selectedId;

	View normalBar;
	View editBar;
	View backButton;
	View editButton;
	View cancelButton;
	TextView deleteButton;
	TextView deleteLabel;
	ListView listView;

	@Override
	public void onItemSelected(Idiom item) {
		if (item == null)
			return;

		// The singleton IntBuffer is refilled with every row's id in display order, and its
		// position points at the chosen id, falling back to the first row when that id is not
		// listed; for ids [12, 7, 30] and item 7 the position becomes 1. The compose screen is
		// then started with request code 1034.
		IntBuffer buffer = IntBuffer.getInstance();
		buffer.clear();
		for (FavoriteItem favorite : adapter.items) {
			buffer.add(favorite.info.id);
		}

		int index = buffer.indexOf(item.id);
		if (index < 0)
			index = 0;

		buffer.setPosition(index);
		selectedId = item.id;
		ComposeActivity.start(this, 1034, item.id);
	}

	/**
	 * Edit mode shows the edit bar, lets the ListView track several checked rows and resets the
	 * delete button and title texts. Leaving it restores the normal bar and enables the edit
	 * button only while rows remain. Both ways the adapter clears choices and highlights.
	 */
	void setEditMode(boolean edit) {
		if (edit) {
			editBar.setVisibility(View.VISIBLE);
			normalBar.setVisibility(View.INVISIBLE);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			deleteButton.setText(R.string.button_delete);
			deleteLabel.setText(R.string.title_select);
		} else {
			editBar.setVisibility(View.INVISIBLE);
			normalBar.setVisibility(View.VISIBLE);
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			editButton.setEnabled(adapter.getCount() != 0);
		}

		adapter.setEditing(edit);
	}

	/**
	 * Runs after the user confirms. With no rows checked the whole favorites list is cleared;
	 * otherwise only the checked rows are removed and the delete texts are reset. Either way it
	 * finishes in browsing mode, which also disables the edit button once the list is empty.
	 */
	void deleteSelected() {
		int count = listView.getCheckedItemCount();
		if (count == 0) {
			adapter.clearAll();
			setEditMode(false);
		} else {
			adapter.deleteChecked();
			String text = getString(R.string.button_delete);
			deleteButton.setText(text);

			text = getString(R.string.title_select);
			deleteLabel.setText(text);

			if (adapter.isEmpty())
				setEditMode(false);
		}
		setEditMode(false);
	}

	/**
	 * Must run after listView and editButton are looked up, since it uses both; the edit button
	 * starts disabled for an empty favorites list.
	 */
	void initList() {
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		adapter = new FavoriteAdapter(App.getAppComponent().getFavoriteList());
		listView.setAdapter(adapter);
		editButton.setEnabled(adapter.getCount() != 0);
	}

	void confirmDelete() {
		int count = listView.getCheckedItemCount();
		// The dialog text follows the current check count, so zero checked rows reads as deleting
		// everything, matching what deleteSelected does; the callback acts only for the positive
		// button.
		String info = (count == 0 ? getString(R.string.dialog_delete_all)
				: getString(R.string.dialog_delete_checked, count));

		SlidingDialog dialog = SlidingDialog.create(this);
		dialog.setPositiveButton(info,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if (which == DialogInterface.BUTTON_POSITIVE)
							deleteSelected();
					}
				});
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		if (view == backButton)
			onBackPressed();
		else if (view == editButton)
			setEditMode(true);
		else if (view == deleteButton)
			confirmDelete();
		else if (view == cancelButton)
			setEditMode(false);
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_favorite);
		// -1 marks that no row is highlighted.
		selectedId = -1;

		normalBar = findViewById(R.id.navbar_base);
		backButton = findViewById(R.id.button_back);
		backButton.setOnClickListener(this);

		editButton = findViewById(R.id.button_edit);
		editButton.setOnClickListener(this);

		editBar = findViewById(R.id.navbar_edit);
		deleteButton = findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(this);

		deleteLabel = findViewById(R.id.title_text);

		cancelButton = findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);

		listView = findViewById(R.id.list_view);
		listView.setEmptyView(findViewById(R.id.empty_text));
		listView.setOnItemClickListener(this);
		initList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long rowid) {
		// In multiple-choice mode the ListView has already toggled the row's checked state, so the
		// click only refreshes the delete button and title; with 3 rows checked the title is
		// formatted with 3.
		if (adapter.editing) {
			int count = listView.getCheckedItemCount();

			String text = (count == 0 ? getString(R.string.button_delete)
					: getString(R.string.button_delete_checked));
			deleteButton.setText(text);

			text = (count == 0 ? getString(R.string.title_select)
					: getString(R.string.title_select_checked, count));
			deleteLabel.setText(text);
		} else {
			WordItem item = (WordItem) parent.getItemAtPosition(position);
			if (item == null)
				return;

			// Outside edit mode a click toggles the row's highlight, and turning one on clears the
			// previously highlighted row, so at most one stays highlighted. Clicking the
			// highlighted row again turns it off and resets selectedId to -1.
			WordItem previous = adapter.getSelectedItem();
			item.setHighlighted(!item.isFound());
			if (item.isFound() && previous != null)
				previous.setHighlighted(false);

			selectedId = item.isFound() ? ((FavoriteItem) item).info.id : -1;
			adapter.notifyDataSetChanged();
			WordPopup.scrollToItem(listView, position, null);
		}
	}

	/**
	 * Wraps one favorite; the selected flag is the highlight state behind setHighlighted and
	 * isFound, and the repository lookups go by the favorite's id on each call.
	 */
	class FavoriteItem implements WordItem {
		FavoriteList.Favorite info;
		boolean selected;

		public FavoriteItem(FavoriteList.Favorite item) {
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

	class FavoriteAdapter extends BaseAdapter {
		ArrayList<FavoriteItem> items;
		boolean editing;

		FavoriteAdapter(FavoriteList favorites) {
			items = new ArrayList<FavoriteItem>(favorites.size() + 1);

			List<FavoriteList.Favorite> array = favorites.getEntries();
			// Copies the entries in reverse, so with entries [a, b, c] the rows read c, b, a.
			for (int i = array.size() - 1; i >= 0; --i) {
				FavoriteList.Favorite item = array.get(i);
				items.add(new FavoriteItem(item));
			}

			editing = false;
		}

		/**
		 * Empties the shared favorites list, saves it, then drops all rows.
		 */
		public void clearAll() {
			App.getAppComponent().getFavoriteList().clear();
			App.getHelper().saveFavorites(App.getAppComponent().getFavoriteList());
			items.clear();
			notifyDataSetChanged();
		}

		public void setEditing(boolean edit) {
			editing = edit;
			listView.clearChoices();
			for (FavoriteItem item : items)
				item.setHighlighted(false);

			notifyDataSetChanged();
		}

		WordItem getSelectedItem() {
			for (WordItem item : items) {
				if (item.isFound())
					return item;
			}

			return null;
		}

		public void deleteChecked() {
			FavoriteList favorites = App.getAppComponent().getFavoriteList();
			// Walks from the last row down so removing row i leaves the indexes of rows still to
			// check unchanged. Each removal goes to the shared list by id, and the list is saved
			// once; choices are cleared afterwards because the old checked positions no longer
			// match the shorter list.
			for (int i = items.size() - 1; i >= 0; --i) {
				FavoriteItem item = items.get(i);
				if (listView.isItemChecked(i)) {
					favorites.remove(item.info.id);
					items.remove(i);
				}
			}
			App.getHelper().saveFavorites(favorites);
			listView.clearChoices();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public FavoriteItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			// A new row view is created and wired to the activity only when no recycled one is
			// passed in; recycled views are the FavoriteItemView objects this method returns.
			FavoriteItemView itemView = (FavoriteItemView) view;
			if (itemView == null) {
				itemView = new FavoriteItemView(parent.getContext());
				itemView.bind(FavoriteActivity.this, FavoriteActivity.this);
			}

			FavoriteItem item = getItem(index);
			int id = item.info.id;
			Idiom entry = App.getAppComponent().getIdiomRepository().findById(id);
			// Shows the repository's calvera text when the id resolves, otherwise the name stored
			// with the favorite.
			String text = (entry == null ? item.info.name : entry.calvera);

			// check is null outside edit mode, which tells bindItem to show the star instead of a
			// checkbox. In edit mode the row is never activated; outside it only the row for
			// selectedId is.
			Boolean check = (editing ? listView.isItemChecked(index) : null);
			if (editing)
				itemView.setActivated(false);

			itemView.bindItem(item, text, check);
			if (!editing)
				itemView.setActivated(id == selectedId);

			return itemView.asView();
		}
	}

	/**
	 * Implements Checkable by delegating to its checkbox, so the ListView's multiple-choice state
	 * shows on the checkbox.
	 */
	class FavoriteItemView extends RelativeLayout implements Checkable,
			View.OnClickListener {
		TextView wordView;
		CheckBox checkBox;
		ExplanationPanel explanationPanel;
		View audioButton;
		View copyButton;
		View starButton;
		private View rowView;
		FavoriteItem item;
		ItemListener listener;

		public FavoriteItemView(Context context) {
			super(context);
		}

		public View asView() {
			return this;
		}

		/**
		 * Inflates the row layout into this view and keeps its children; must run before bindItem,
		 * which uses them.
		 */
		public void bind(Activity activity, ItemListener listener) {
			this.listener = listener;
			View view = activity.getLayoutInflater().inflate(
					R.layout.view_fav_badge, this);
			rowView = view.findViewById(R.id.view_row);
			checkBox = view.findViewById(R.id.selection_box);
			wordView = view.findViewById(R.id.word_text);
			audioButton = view.findViewById(R.id.button_audio);
			audioButton.setOnClickListener(this);
			copyButton = view.findViewById(R.id.button_copy);
			copyButton.setOnClickListener(this);
			starButton = view.findViewById(R.id.button_star);
			starButton.setOnClickListener(this);

			ViewStub stub = view.findViewById(R.id.stub);
			explanationPanel = new ExplanationPanel(listener, stub);
			item = null;
		}

		public void bindItem(FavoriteItem item, String text, Boolean check) {
			reset();
			this.item = item;

			int id = this.item.info.id;
			if (check == null) {
				starButton.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.GONE);
				checkBox.setChecked(false);
			} else {
				starButton.setVisibility(View.GONE);
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(check);
			}
			wordView.setText(text);

			// The copy button is shown only when the id appears in the app's id list; the audio
			// button is always hidden.
			int index = App.getAppComponent().getIdList().indexOf(id);
			copyButton.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
			audioButton.setVisibility(View.GONE);
			explanationPanel.bind(item);
		}

		public void reset() {
		}

		@Override
		public boolean isChecked() {
			return checkBox.isChecked();
		}
		
		@Override
		public void onClick(View view) {
			if (view == audioButton) {

			} else if (view == copyButton) {

			} else if (view == starButton) {
				// The star hands the repository entry to the listener, which returns early on
				// null.
				listener.onItemSelected(item.getHit());
			}
		}

		@Override
		public void setActivated(boolean active) {
			rowView.setActivated(active);
		}

		@Override
		public void setChecked(boolean checked) {
			checkBox.setChecked(checked);
		}

		@Override
		public void toggle() {
			checkBox.setChecked(!checkBox.isChecked());
		}
	}
}
