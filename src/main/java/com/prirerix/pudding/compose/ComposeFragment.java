/*
 * Shows a horizontally paged list of idiom entries, one page per id, where each page's text is
 * built from repository data and styled from the shared ParagraphStyle. A PagerSnapHelper snaps
 * pages, and when scrolling settles the snapped index becomes currentPosition and showPage updates
 * the toolbar title, favorite icon and reading history. Format events arrive over EventBus between
 * onStart and onStop, change one ParagraphStyle property each and rebind every page, while
 * showTextFormat and closeTextFormat open and close the bottom-sheet editor. setSelection is meant
 * to run before onActivityCreated, since a null or empty idList is replaced there by an empty one.
 * Taps on spans in a page open dialogs, play audio or launch edit screens whose results rebind the
 * page.
 */
package com.prirerix.pudding.compose;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.cidian.App;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.prirerix.dict.EditActivity;
import com.prirerix.dict.MemoEditActivity;
import com.prirerix.dict.license.ActivationCheck;
import com.prirerix.dict.utils.ConfigManager;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.HintActivity;
import com.prirerix.pudding.ShareActivity;
import com.prirerix.pudding.collection.IdiomList;
import com.prirerix.pudding.compose.config.ComposeConfig;
import com.prirerix.pudding.compose.config.ParagraphStyle;
import com.prirerix.pudding.compose.event.AlignmentHolder;
import com.prirerix.pudding.compose.event.ColorPickEvent;
import com.prirerix.pudding.compose.event.IntHolder;
import com.prirerix.pudding.compose.event.Marker;
import com.prirerix.pudding.compose.event.NamedValue;
import com.prirerix.pudding.compose.event.Range;
import com.prirerix.pudding.compose.event.Spacing;
import com.prirerix.pudding.compose.event.StyleHolder;
import com.prirerix.pudding.compose.event.TextHolder;
import com.prirerix.pudding.compose.event.TextRange;
import com.prirerix.pudding.compose.event.ValueHolder;
import com.prirerix.pudding.font.FontManager;
import com.prirerix.pudding.frame.Frame;
import com.prirerix.pudding.frame.FrameManager;
import com.prirerix.pudding.util.AppLinks;
import com.prirerix.pudding.utils.DensityUtils;
import com.prirerix.pudding.scheme.Scheme;
import com.prirerix.pudding.span.IndentTabStop;
import com.prirerix.pudding.span.LineDrawableSpan;
import com.prirerix.pudding.span.SpanTextBuilder;
import com.prirerix.pudding.span.TextStyler;
import com.prirerix.pudding.span.WordSpan;
import com.prirerix.pudding.text.favorite.FavoriteStore;
import com.prirerix.pudding.widget.PreviewLayout;
import com.calvera.cidian.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.data.FavoriteList;
import app.data.IdiomRepository;
import app.data.IdiomRepository.Idiom;
import app.data.Item;
import app.dialog.PaymentDialog;
import dict.buffer.IntBuffer;

import java.util.ArrayList;
import java.util.Objects;

public class ComposeFragment extends Fragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener, IdiomSightDialog.OnActionListener {

	Toolbar toolbar;

	RecyclerView recyclerView;

	ItemAdapter adapter;

	/**
	 * Kept so findSnapPosition can ask which child is snapped; without it the first attached child
	 * is used.
	 */
	PagerSnapHelper snapHelper;

	/**
	 * Visible only while the text format sheet is open.
	 */
	View formatPanel;

	/**
	 * Its view id is the container that the bottom sheet fragment replaces into.
	 */
	View sheetContainer;

	View editButton;

	/**
	 * Created lazily by loadItem and loadItemForPosition, and rebuilt after the help screen
	 * returns OK so later pages use the new section settings.
	 */
	SpanTextBuilder spanFactory;

	/**
	 * Plays audio for messages with what 0; the string form of obj is parsed as an Integer key
	 * into PronunciationPlayers, so obj must hold a numeric string. Nothing plays when no player
	 * exists for that key.
	 */
	@SuppressLint("HandlerLeak")
	Handler speakHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				MediaPlayer player = PronunciationPlayers.getInstance().getPlayer(
						Integer.valueOf(msg.obj.toString()));
				if (player != null)
					player.start();
			}
		}
	};

	/**
	 * Only the idle state is handled, so showPage, which also writes reading history, runs once
	 * per settled page change and not on every scroll frame.
	 */
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				int pos = findSnapPosition();
				if (currentPosition != pos)
					showPage(pos);
			}
		}

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}
	};

	public ComposeFragment() {
	}

	/**
	 * Builds the adapter once the view exists; idList is normally set earlier by setSelection.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (idList == null || idList.size() == 0) {
			idList = new IdiomList(new int[] {});
			currentPosition = 0;
		}

		adapter = new ItemAdapter();
		recyclerView.setAdapter(adapter);

		// Position 0 needs no scroll because the list already starts there.
		if (currentPosition > 0)
			recyclerView.scrollToPosition(currentPosition);

		showPage(currentPosition);

		// Runs after the first page is shown, so idList is never null here.
		checkSelection();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code comes from an activity started by this fragment; results other than
		// RESULT_OK change nothing.
		switch (requestCode) {
			case REQ_SETTING:
				if (resultCode == Activity.RESULT_OK) {
					// Clearing the cache and rebuilding the builder makes every page rebuild its
					// text with the changed settings when notifyDataSetChanged rebinds it.
					itemCache.clear();
					spanFactory = SpanTextBuilder.ofSections(getActivity(), true);
					adapter.notifyDataSetChanged();
				}
				break;
			case REQ_COMPOSE:
				if (resultCode == Activity.RESULT_OK) {
					// findSnapPosition can return -1 while the adapter is updating, hence the
					// check before rebinding only the snapped page.
					int pos = findSnapPosition();
					if (pos >= 0) {
						adapter.notifyItemChanged(pos);
					}
				}
				break;
			case REQ_MEMO:
				if (resultCode == Activity.RESULT_OK) {
					int pos = findSnapPosition();
					if (pos >= 0) {
						adapter.notifyItemChanged(pos);
						// Posted so the scroll runs after the rebind has laid out the new content.
						// Scrolling to content height minus viewport height shows the bottom, for
						// example content 2400 px and viewport 1600 px gives y 800.
						recyclerView.post(new Runnable() {
							@Override
							public void run() {
								RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pos);
								if (holder instanceof ContentHolder) {
									ContentHolder contentHolder = (ContentHolder) holder;
									View content = contentHolder.scrollView.getChildAt(0);
									int y = content.getHeight() - contentHolder.scrollView.getHeight();
									contentHolder.scrollView.scrollTo(0, y);
								}
							}
						});
					}
				}
				break;
		}
	}

	@Override
	public void onAction(IdiomSightDialog dialog, int actionId) {
		Item word = dialog.getIdiom();
		if (word == null)
			return;

		switch (actionId) {
			case 17:
				ComposeActivity.start(getActivity(), word.getId(), getIdiomIds());
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == editButton) {
			int id = getCurrentId();
			if (id > 0)
				EditActivity.start(this, REQ_COMPOSE, id);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_compose, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Subscribe
	public void onFormatEvent(AlignmentHolder event) {
		ParagraphStyle pStyle = ComposeConfig.getInstance().getParagraph();
		pStyle.setAlignment(event.alignment);

		adapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onFormatEvent(ColorPickEvent event) {
		int bgColor = event.color;
		String bgResName = event.label;

		ParagraphStyle pStyle = ComposeConfig.getInstance().getParagraph();
		pStyle.setBgColor(bgColor);
		pStyle.setBgTexture(bgResName);

		adapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onFormatEvent(NamedValue event) {
		int namedId = event.value;

		ParagraphStyle pStyle = ComposeConfig.getInstance().getParagraph();
		pStyle.setTextColor(namedId);

		adapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onFormatEvent(Marker event) {
		closeTextFormat();
		ComposeConfig.getInstance().save();
	}

	@Subscribe
	public void onFormatEvent(ValueHolder event) {
		String value = event.value.getId();

		ParagraphStyle pStyle = ComposeConfig.getInstance().getParagraph();
		pStyle.setFont(value);

		adapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onFormatEvent(TextHolder event) {
		String frame = event.text;

		ParagraphStyle pStyle = ComposeConfig.getInstance().getParagraph();
		pStyle.setFrame(frame);

		Frame myFrame = FrameManager.getInstance().findFrame(frame);
		Frame.Insets insets = myFrame.getTotalInsets();

		// Padding is the larger inset on each axis, for example insets left 12 and right 20 give
		// horizontal padding 20; only the left and top padding values are written.
		int paddingH = (insets.left > insets.right) ? insets.left : insets.right;
		int paddingV = (insets.top > insets.bottom) ? insets.top : insets.bottom;
		if (pStyle.getPaddingLeft() != paddingH)
			pStyle.setPaddingLeft(paddingH);
		if (pStyle.getPaddingTop() != paddingV)
			pStyle.setPaddingTop(paddingV);

		adapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onFormatEvent(Spacing event) {
		int paddingV = event.vertical;
		int paddingH = event.horizontal;

		ParagraphStyle pStyle = ComposeConfig.getInstance().getParagraph();
		// A negative value leaves that padding unchanged, so one event can change a single axis.
		if (paddingV >= 0)
			pStyle.setPaddingTop(paddingV);
		if (paddingH >= 0)
			pStyle.setPaddingLeft(paddingH);

		adapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onFormatEvent(StyleHolder event) {
		Scheme colorScheme = event.style;

		ParagraphStyle pStyle = ComposeConfig.getInstance().getParagraph();
		// The scheme id is stored first, then the scheme's own values are copied over the current
		// style.
		pStyle.setScheme(colorScheme.getId());
		pStyle.copyFrom(colorScheme);

		adapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onFormatEvent(Range event) {
		int lineSpacing = event.start;
		int wordSpacing = event.end;

		ParagraphStyle pStyle = ComposeConfig.getInstance().getParagraph();
		// start carries the line multiplier and end the letter multiplier; zero or negative keeps
		// the current value.
		if (lineSpacing > 0)
			pStyle.setLineMultiplier(lineSpacing);
		if (wordSpacing > 0)
			pStyle.setLetterMultiplier(wordSpacing);

		adapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onFormatEvent(IntHolder event) {
		int size = event.value;

		ParagraphStyle pStyle = ComposeConfig.getInstance().getParagraph();
		pStyle.setTextSize(size);

		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int id = getCurrentId();
		if (id <= 0)
			return false;

		switch (item.getItemId()) {
			case R.id.action_help:
				HintActivity.start(this, REQ_SETTING);
				break;
			case R.id.action_setting:
				showTextFormat();
				break;
			case R.id.action_share:
				share();
				break;
			case R.id.action_favorite:
				toggleFavorite();
				break;
		}
		return false;
	}

	@Subscribe
	public void onReaderEvent(TextRange event) {
		PronunciationPlayers.getInstance().loadAudio(event);
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Called only so the PronunciationPlayers instance exists before any page needs audio.
		PronunciationPlayers.getInstance();

		toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		toolbar.inflateMenu(R.menu.toolbar_compose);
		toolbar.setOnMenuItemClickListener(this);

		// Share stays hidden when AppLinks reports the feature disabled.
		if (!AppLinks.isFeatureEnabled(getActivity(), false)) {
			MenuItem item = toolbar.getMenu().findItem(R.id.action_share);
			item.setVisible(false);
		}

		recyclerView = view.findViewById(R.id.recycler_view);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);

		PagerSnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(recyclerView);
		this.snapHelper = snapHelper;

		recyclerView.addOnScrollListener(scrollListener);

		formatPanel = view.findViewById(R.id.controls_panel);
		sheetContainer = view.findViewById(R.id.bottom_sheet);

		editButton = view.findViewById(R.id.edit_button);

		editButton.setOnClickListener(this);
	}

	/**
	 * Saves the config, undoes the layout changes made by showTextFormat, removes the sheet
	 * fragment and clears bottomSheet, which marks the sheet as closed for hideBottomSheet. The
	 * final rebind redraws pages with the saved style.
	 */
	public void closeTextFormat() {
		ComposeConfig.getInstance().save();

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
		lp.bottomMargin = 0;

		toolbar.setVisibility(View.VISIBLE);

		formatPanel.setVisibility(View.GONE);

		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.remove(getBottomSheet());
		transaction.commit();
		bottomSheet = null;

		View bookmarkBtn = getView().findViewById(R.id.bookmark_button);
		bookmarkBtn.setVisibility(View.VISIBLE);

		adapter.notifyDataSetChanged();
	}

	public ChildContainerFragment getBottomSheet() {
		return bottomSheet;
	}

	/**
	 * Returns -1 when idList is missing, empty or currentPosition is past its end; callers treat
	 * any id of 0 or less as no current page.
	 */
	public int getCurrentId() {
		return (idList != null && idList.size() > 0 && currentPosition < idList.size())
				? idList.get(currentPosition) : -1;
	}

	/**
	 * Collects repository ids for each WordSpan of type idiom in the current page, in the order
	 * getSpans returns them, resolving span text with findByCalvera. Words that do not resolve are
	 * skipped and duplicates are kept. Returns null rather than an empty array when there is no
	 * current page, the text is not Spanned or no idiom resolves.
	 */
	public int[] getIdiomIds() {
		int id = getCurrentId();
		if (id <= 0)
			return null;

		CharSequence  text = loadItemForPosition(id).getText();
		int[] resp = null;
		if (text instanceof Spanned) {
			ArrayList<Integer> list = new ArrayList<Integer>();

			Spanned span = (Spanned) text;
			int end = span.length();
			WordSpan[] spans = span.getSpans(0, end, WordSpan.class);
			if (spans != null && spans.length != 0) {
				IdiomRepository repository = App.getAppComponent().getIdiomRepository();
				for (WordSpan ws : spans) {
					String type = ws.getType();
					if (type.equals("idiom")) {
						String word = ws.getText();
						if (!TextUtils.isEmpty(word)) {
							Idiom idiom = repository.findByCalvera(word);
							if (idiom != null) {
								list.add(idiom.id);
							}
						}
					}
				}

				if (!list.isEmpty()) {
					int size = list.size();
					resp = new int[size];

					for (int i = 0; i < size; i++) {
						resp[i] = list.get(i);
					}
				}

			}
		}

		return resp;
	}

	/**
	 * For back handling: while the sheet is open it pops one inner fragment, closes the whole
	 * sheet only when popFragment returns false, and returns true in both cases so the back press
	 * is consumed.
	 */
	public boolean hideBottomSheet() {
		if (bottomSheet != null ) {
			if (!bottomSheet.popFragment()) {
				closeTextFormat();
			}
			return true;
		}
		return false;
	}

	public void setSelection(int id, IntBuffer selection) {
		applySelection(id, selection);
	}

	/**
	 * Reserves space for the controls panel by setting the list's bottom margin to the panel
	 * height, plus the action bar size when the toolbar has the scroll flag, for example 200 px
	 * plus 56 px gives 256 px.
	 */
	public void showTextFormat() {
		if (getCurrentId() <= 0)
			return;

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
		lp.bottomMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.control_panel_height);

		ViewGroup.LayoutParams toolbarParams = toolbar.getLayoutParams();
		if (toolbarParams instanceof AppBarLayout.LayoutParams) {
			int feature = ((AppBarLayout.LayoutParams) toolbarParams).getScrollFlags();
			if ((feature & AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL) != 0) {
				int barSize = DensityUtils.getAttrPixels(getActivity(), R.attr.actionBarSize);
				lp.bottomMargin += barSize;
			}
		}

		toolbar.setVisibility(View.GONE);

		// The sheet holds the TextFormatFragment as its pending page under the tag text_format,
		// and is stored in bottomSheet before the transaction so getBottomSheet returns it.
		TextFormatFragment fragment = newTextFormatFragment();
		ChildContainerFragment bottomSheet = new ChildContainerFragment();
		bottomSheet.setPendingFragment(fragment, "text_format");

		this.bottomSheet = bottomSheet;

		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(sheetContainer.getId(), getBottomSheet(), "bottom_sheet");
		transaction.commit();

		formatPanel.setVisibility(View.VISIBLE);

		View bookmarkBtn = getView().findViewById(R.id.bookmark_button);
		bookmarkBtn.setVisibility(View.GONE);

		adapter.notifyDataSetChanged();
	}

	public void share() {
		int id = getCurrentId();
		if (id <= 0)
			return;

		ShareActivity.start(this, id, true);
	}

	/**
	 * The new state is the inverse of the id's current membership in the favorite list; the list
	 * is saved, then the toolbar icon and a Snackbar report the result.
	 */
	public void toggleFavorite() {
		int id = getCurrentId();
		if (id <= 0)
			return;

		Item word = loadItemForPosition(id).word;

		boolean oldStatus = App.getAppComponent().getFavoriteList().getById(id) != null;
		boolean favorite = !oldStatus;

		FavoriteList list = App.getAppComponent().getFavoriteList();
		if (favorite) {
			list.add(word.getId(), word.getTitle());
		} else {
			list.remove(word.getId());
		}
		App.getHelper().saveFavorites(list);

		MenuItem item = toolbar.getMenu().findItem(R.id.action_favorite);
		item.setIcon(favorite ? R.drawable.ic_favorite_on: R.drawable.ic_favorite_off);

		String msg = getString(favorite ? R.string.str_favorite_added : R.string.str_favorite_removed);
		Snackbar.make(recyclerView, msg, Snackbar.LENGTH_SHORT).show();
	}

	TextFormatFragment newTextFormatFragment() {
		return new TextFormatFragment();
	}

	/**
	 * Request codes that onActivityResult switches on; REQ_SETTING also serves the help screen.
	 */
	private static final int REQ_SETTING = 0x1001;
	private static final int REQ_COMPOSE = 0x1002;
	private static final int REQ_MEMO = 0x1003;

	/**
	 * Non-null exactly while the format sheet is open.
	 */
	ChildContainerFragment bottomSheet = null;

	/**
	 * Index into idList, not an idiom id.
	 */
	int currentPosition = 0;

	/**
	 * Built page data keyed by idiom id; loadItem and loadItemForPosition read it and
	 * onActivityResult clears it after settings change.
	 */
	SparseArray<ItemData> itemCache = new SparseArray<>();

	/**
	 * Ids shown as pages, in order; set by applySelection or replaced by an empty list in
	 * onActivityCreated.
	 */
	IdiomList idList = null;

	/**
	 * Copies the first size() entries of the buffer's array, dropping ids of 0 or less, then sets
	 * currentPosition to the first index holding current, or 0 when it is absent. Example: data 5,
	 * 0, 9, 7 with size 3 and current 9 gives idList 5, 9 and position 1. A null buffer gives an
	 * empty list.
	 */
	void applySelection(int current, IntBuffer selection) {
		if (selection == null) {
			idList = new IdiomList(new int[] {});
		} else {
			int[] data = selection.getData();
			int count = selection.size();

			idList = new IdiomList(count);
			for (int i = 0; i < count; i++) {
				int id = data[i];
				if (id > 0) {
					idList.add(id);
				}
			}
		}

		currentPosition = 0;
		for (int i = 0, count = idList.size(); i < count; i++) {
			if (idList.get(i) == current) {
				currentPosition = i;
				break;
			}
		}
	}

	/**
	 * Returns early when the fragment is detached or ActivationCheck.shouldShowAd reports that no
	 * ad should show.
	 */
	void checkSelection() {
		FragmentActivity activity = getActivity();
		if (activity == null)
			return;

		if (!ActivationCheck.shouldShowAd(activity))
			return;

		if (idList != null && idList.size() <= 0) {
		}
	}

	/**
	 * Out-of-range positions are ignored and leave currentPosition unchanged. The title is null
	 * when the repository has no idiom for the id, and that null title is also what goes into the
	 * reading history.
	 */
	void showPage(int position) {
		if (position >= 0 && position < idList.size()) {
			currentPosition = position;

			int id = getCurrentId();
			if (id > 0) {
				Idiom idiom = App.getAppComponent().getIdiomRepository().findById(id);
				String title = (idiom != null) ? idiom.calvera : null;

				toolbar.setTitle(title);

				boolean favorite = App.getAppComponent().getFavoriteList().getById(id) != null;
				MenuItem item = toolbar.getMenu().findItem(R.id.action_favorite);
				item.setIcon(favorite ? R.drawable.ic_favorite_on: R.drawable.ic_favorite_off);

				// 更新最近阅读记录
				App.getAppComponent().getHistoryList().add(id, title);
				App.getHelper().saveHistory(App.getAppComponent().getHistoryList());
			}
		}
	}

	/**
	 * Returns 0 when no snap view or holder is found, and the adapter position otherwise, which
	 * RecyclerView reports as -1 while a layout update is pending.
	 */
	int findSnapPosition() {
		View snap = null;
		if (snapHelper != null) {
			snap = snapHelper.findSnapView(recyclerView.getLayoutManager());
		} else if (recyclerView.getChildCount() > 0) {
			snap = recyclerView.getChildAt(0);
		}

		int pos = 0;
		if (snap != null) {
			RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(snap);
			pos = (holder != null) ? holder.getAdapterPosition() : 0;
		}
		return pos;
	}

	/**
	 * Builds the prompt from string resources and passes it to PaymentDialog.
	 */
	private void showPaidDialog() {
		Context context = getContext();

		String title = context.getString(R.string.shop_hint);
		String msg = context.getString(R.string.buy_text);
		String confirmText = context.getString(R.string.check);
		PaymentDialog.createDialog(context, title, msg, confirmText, false);
	}

	/**
	 * One page's data: the idiom id, its repository Item and the styled text built from it.
	 */
	private class ItemData {
		int id;
		Item word;
		CharSequence text;

		ItemData(Context context, int id, Item word, CharSequence text) {
			this.id = id;
			this.word = word;
			this.text = text;
		}

		CharSequence getText() {
			return text;
		}
	}

	/**
	 * Holds one page's views; the content text shares the fragment's touchListener so span taps
	 * work on every page.
	 */
	private class ContentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		ItemData item;

		NestedScrollView scrollView;

		PreviewLayout preview;

		TextView textView;

		View memoButton;

		ImageView iconView;

		TextView titleView;

		ContentHolder(View itemView) {
			super(itemView);

			scrollView = itemView.findViewById(R.id.scroll_view);

			preview = itemView.findViewById(R.id.preview_layout);

			textView = itemView.findViewById(R.id.content_text);

			memoButton = itemView.findViewById(R.id.button_memo);

			iconView = itemView.findViewById(R.id.info_icon);

			titleView = itemView.findViewById(R.id.title_text);

			memoButton.setOnClickListener(this);

			textView.setOnTouchListener(touchListener);
		}

		/**
		 * Styles are applied before setText, and refreshPreview after it, so span styling acts on
		 * the text actually shown.
		 */
		void bind(int pos, ItemData item) {
			this.item = item;

			// The memo button shows only when FavoriteStore marks section 27 visible and the word
			// has no section 27 of its own.
			boolean visible = FavoriteStore.getInstance().isVisible(27);
			if (visible)
				visible = !SpanTextBuilder.hasSection(this.item.word, 27);
			memoButton.setVisibility(visible ? View.VISIBLE : View.GONE);

			applyPreviewStyle(preview, textView);

			applyUserStyle();

			CharSequence text = this.item.getText();

			// Cached text can be rebound into a different recycled holder, so existing
			// IndentTabStop spans are pointed at this holder's TextView instead of adding another;
			// text without one gets a single span over its whole length.
			if (text instanceof Spannable) {
				Spannable spannable = (Spannable) text;
				IndentTabStop[] spans = spannable.getSpans(0, spannable.length(), IndentTabStop.class);
				if (spans != null && spans.length > 0) {
					for (IndentTabStop s: spans) {
						s.setView(textView);
					}
				} else {
					spannable.setSpan(new IndentTabStop(textView), 0, spannable.length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}

			textView.setText(text);
			// Each newly bound page starts scrolled to the top.
			scrollView.scrollTo(0, 0);

			refreshPreview(textView);

			// High quality line breaking exists only from API 23.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				textView.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
			}
		}

		@Override
		public void onClick(View v) {
			// Started with REQ_MEMO so the result rebinds this page and scrolls it to the bottom.
			if (v == memoButton) {
				MemoEditActivity.start(ComposeFragment.this, REQ_MEMO, item.id);
			}
		}

		/**
		 * Gives the title the user's font and text color and tints the icon with the same color so
		 * both match the styled body.
		 */
		void applyUserStyle() {
			ParagraphStyle pStyle = ComposeConfig.getInstance().getParagraph();

			String font = pStyle.getFont();
			Typeface typeface = FontManager.getInstance().loadTypeface(font);
			int textColor = pStyle.getTextColorValue();

			titleView.setTypeface(typeface);
			titleView.setTextColor(textColor);

			iconView.setImageTintList(ColorStateList.valueOf(textColor));
		}
	}

	private class SeparatorHolder extends RecyclerView.ViewHolder {

		public SeparatorHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Separator pages have nothing to bind.
		 */
		void bind(int pos, int id) {

		}
	}

	/**
	 * Pages with positive ids use the content layout and others the separator layout;
	 * getItemViewType reads idList without a null check, relying on onActivityCreated having set
	 * it.
	 */
	private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public static final int TYPE_CONTENT = 0;
		public static final int TYPE_SEPARATOR = 1;

		public ItemAdapter() {
		}

		@Override
		public int getItemCount() {
			return idList == null ? 0 : idList.size();
		}

		@Override
		public int getItemViewType(int position) {
			return idList.get(position) > 0 ? TYPE_CONTENT : TYPE_SEPARATOR;
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			int id = idList.get(position);
			if (holder instanceof ContentHolder) {
				ContentHolder itemHolder = (ContentHolder) holder;
				itemHolder.bind(position, loadItem(id, position));
			} else if (holder instanceof SeparatorHolder) {
				((SeparatorHolder) holder).bind(position, id);
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			LayoutInflater li = getLayoutInflater();

			switch (viewType) {
				case TYPE_CONTENT:
					View itemView = li.inflate(R.layout.compose_page_view, parent, false);
					holder = new ContentHolder(itemView);
					break;
				case TYPE_SEPARATOR:
					View v = li.inflate(R.layout.compose_separator_view, parent, false);
					holder = new SeparatorHolder(v);
					break;
			}
			return holder;
		}
	}

	/**
	 * Returns the cached entry for the id when one exists; otherwise looks up the word, builds its
	 * text and posts a TextRange with the id, the text's first line and the position so audio can
	 * load for that page.
	 */
	ItemData loadItem(int id, int position) {
		ItemData item = itemCache.get(id);
		if (item != null)
			return item;

		Item word = App.getAppComponent().getIdiomRepository().lookupWord(id);

		if (spanFactory == null)
			spanFactory = SpanTextBuilder.ofSections(getActivity(), true);
		item = new ItemData(getActivity(), id, word, spanFactory.build(word));

		EventBus.getDefault().post(new TextRange(id, item.text.toString().split("\n")[0].replaceAll("\n", "").replaceAll("", ""), position));
		return item;
	}

	/**
	 * Same lookup and build as loadItem but posts no TextRange, so menu actions and getIdiomIds do
	 * not trigger audio loading.
	 */
	ItemData loadItemForPosition(int id) {
		ItemData item = itemCache.get(id);
		if (item != null)
			return item;

		Item word = App.getAppComponent().getIdiomRepository().lookupWord(id);

		if (spanFactory == null)
			spanFactory = SpanTextBuilder.ofSections(getActivity(), true);
		item = new ItemData(getActivity(), id, word, spanFactory.build(word));

		return item;
	}

	/**
	 * Applies span-level styling to text already set on the view.
	 */
	void refreshPreview(TextView textView) {
		ParagraphStyle pStyle = ComposeConfig.getInstance().getParagraph();

		TextStyler.applySpans(getActivity(), pStyle, textView);
	}

	/**
	 * Applies container and view styling from the shared ParagraphStyle before text is set.
	 */
	void applyPreviewStyle(PreviewLayout page, TextView textView) {

		ParagraphStyle pStyle = ComposeConfig.getInstance().getParagraph();

		TextStyler.apply(getActivity(), pStyle, page, textView, false);
	}

	/**
	 * Treats a down and up within 200 ms as a tap on a span; it always returns false so the
	 * TextView still handles the event itself, and does nothing while text is selected or the text
	 * is not Spanned. downTime is shared by every page's text view.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		long downTime;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getActionMasked();

			TextView textView = (TextView) view;
			if (textView.hasSelection()) {
				return false;
			}

			CharSequence text = textView.getText();

			if (!(text instanceof Spanned)) {
				return false;
			}

			if (action == MotionEvent.ACTION_DOWN) {
				downTime = System.currentTimeMillis();
			} else if (action == MotionEvent.ACTION_UP && (System.currentTimeMillis() - downTime) < 200) {
				// Look for a matching entity in the TextView's Spanned
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts touch coordinates into layout coordinates by removing the padding and
				// adding the view's scroll offset.
				x -= textView.getTotalPaddingLeft();
				y -= textView.getTotalPaddingTop();

				x += textView.getScrollX();
				y += textView.getScrollY();

				boolean handled = false;

				Layout layout = textView.getLayout();
				// Taps below the last line are ignored so they do not map onto the last line's
				// characters.
				if (y <= layout.getLineBottom(layout.getLineCount() - 1)) {
					int line = layout.getLineForVertical(y);
					float left = layout.getLineLeft(line);
					float right = layout.getLineRight(line);

					// Requiring x inside the line's text extent keeps taps in blank space beside
					// short lines from hitting the nearest word.
					if (x >= left && x <= right) {
						int offset = layout.getOffsetForHorizontal(line, x);
						Spanned spannedText = (Spanned) text;

						WordSpan[] spans = spannedText.getSpans(offset, offset, WordSpan.class);

						if (spans != null && spans.length != 0) {
							handled = true;

							handleLink(spans[0]);
						}
					}

					// When no word matched, a LineDrawableSpan can be hit anywhere across the text
					// area width, not only over the line's text.
					if (!handled) {
						float textRight = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
						if (x >= 0 && x <= textRight) {
							int offset = layout.getOffsetForHorizontal(line, x);
							Spanned spannedText = (Spanned) text;

							LineDrawableSpan[] spans = spannedText.getSpans(offset, offset, LineDrawableSpan.class);
							if (spans != null && spans.length != 0) {
								handleAction(spans[0]);
							}
						}
					}
				}
			}
			return false;
		}
	};

	/**
	 * Recognizes the tags compose and memo, ignoring case; empty or other tags do nothing, as does
	 * a page without a valid id.
	 */
	void handleAction(LineDrawableSpan span) {
		String actionId = span.getTag();
		if (TextUtils.isEmpty(actionId))
			return;

		if (actionId.equalsIgnoreCase("compose")) {
			int id = getCurrentId();
			if (id > 0) {
				EditActivity.start(this, REQ_COMPOSE, id);
			}
		} else if (actionId.equalsIgnoreCase("memo")) {
			int id = getCurrentId();
			if (id > 0) {
				MemoEditActivity.start(this, REQ_MEMO, id);
			}
		}

	}

	/**
	 * idiom opens IdiomSightDialog when findByCalvera resolves the text and QuickBrowseDialog when
	 * it does not; browse always opens QuickBrowseDialog; empty text does nothing in every case.
	 */
	void handleLink(WordSpan ws) {
		String type = ws.getType();
		if (TextUtils.isEmpty(type))
			return;

		if (type.equals("idiom")) {
			String text = ws.getText();
			if (TextUtils.isEmpty(text))
				return;

			IdiomRepository repository = App.getAppComponent().getIdiomRepository();
			Idiom idiom = repository.findByCalvera(text);
			if (idiom != null) {
				IdiomSightDialog.show(getChildFragmentManager(), idiom.id, true, this);
			} else {
				// Unknown idiom: fall back to the quick browse dialog
				QuickBrowseDialog.show(getChildFragmentManager(), 11, text);
			}
		} else if (type.equals("browse")) {
			String text = ws.getText();
			if (TextUtils.isEmpty(text))
				return;

			QuickBrowseDialog.show(getChildFragmentManager(), 11, text);
		} else if (type.equals("speaker")) {
			String text = ws.getText();
			// For speaker taps, a non-zero ConfigManager mode with the Paid preference still 0
			// shows the payment dialog instead of playing audio.
			SharedPreferences sp = Objects.requireNonNull(getContext()).getSharedPreferences("first_pref",
					Context.MODE_PRIVATE);
			int versionFlag = sp.getInt("Paid", 0);
			ConfigManager cfgManager = ConfigManager.getInstance();
			int version = cfgManager.getMode();
			if (!TextUtils.isEmpty(text)) {
				Message message = new Message();
				message.what = 0;
				message.obj = text;
				if (version != 0 && versionFlag == 0) {
					Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showPaidDialog();
						}
					});
					return;
				}
				speakHandler.sendMessage(message);
			}
		}
	}
}
