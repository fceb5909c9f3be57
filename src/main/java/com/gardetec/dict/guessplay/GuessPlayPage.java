/*
 * Shows the idioms of one level as a list and lets the player pick among them. bind wraps each
 * idiom in a WordItem and hands the list to WordAdapter. It also sets the timer text and the
 * button backgrounds, depending on whether seconds is negative. Tapping a row toggles its checked
 * flag, keeping at most one row checked. onItemSelected records history, fills the shared
 * IntBuffer with the listed ids and opens ComposeActivity with request 1034. onActivityResult then
 * reselects and scrolls to the last_id it gets back. selectedId is shared state that getView reads
 * to highlight a row.
 */
package com.gardetec.dict.guessplay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.pudding.ComposeActivity;

import app.data.IdiomRepository;
import app.data.Item;
import dict.buffer.IntBuffer;
import dict.ui.ItemListener;
import dict.ui.WordPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示某个等级的猜词列表.
 */
public class GuessPlayPage extends GuessPlayBase implements AdapterView.OnItemClickListener, ItemListener, View.OnClickListener {

  /** 当前等级 */
  int level;

  /** 计时控件 */
  TextView timeText;

  /** 先前被查看的条目ID */
  int selectedId;

  /** 词语列表 */
  ListView wordList;
  /**
   * Adapter for wordList, created once in inflateView; its items stay null until bind calls
   * setItems.
   */
  WordAdapter adapter;

  /** 底部提示按钮 */
  TextView hintButton;

  /** 底部重试按钮 */
  TextView retryButton;

  /** 底部下一论按钮 */
  TextView nextButton;

  /** 猜词间隔要求 */
  TextView tipView;

  // 实现

  GuessPlayPage(GuessController controller, int resId, int cursor) {
    super(controller, resId, cursor);
  }

  /**
   * Wraps each idiom in list order, so adapter positions match the source list's indices; an empty
   * list gives an empty adapter.
   */
  List<WordItem> toItems(List<IdiomRepository.Idiom> list) {
    ArrayList<WordItem> dst = new ArrayList<WordItem>(list.size());
    for (IdiomRepository.Idiom item : list) {
      dst.add(new WordItem(item));
    }
    return dst;
  }

  @Override void inflateView() {
    // Inflation runs only once; bind calls this every time, so later binds reuse the same views
    // and adapter.
    if (view != null) {
      return;
    }

    super.inflateView();
    final View root = view;
    timeText = root.findViewById(R.id.time_text);

    wordList = root.findViewById(R.id.word_list);
    wordList.setOnItemClickListener(this);
    adapter = new WordAdapter();
    wordList.setAdapter(adapter);

    hintButton = root.findViewById(R.id.hint_button);
    hintButton.setOnClickListener(this);
    retryButton = root.findViewById(R.id.retry_button);
    retryButton.setOnClickListener(this);
    nextButton = root.findViewById(R.id.next_button);
    nextButton.setOnClickListener(this);
    tipView = root.findViewById(R.id.tip_view);
  }

  @Override void onActivityResult(int request, int resultCode, Intent data) {
    // 1034: 打开成语详情时使用的请求码
    if (request != 1034) {
      return;
    }

    if (resultCode != Activity.RESULT_OK || data == null) {
      return;
    }
    // A missing or non-positive last_id is ignored, and the returned idiom is highlighted only if
    // it is still in the current list.
    int lastId = data.getIntExtra("last_id", -1);
    if (lastId <= 0) {
      return;
    }

    int position = adapter.positionOf(lastId);
    if (position < 0) {
      return;
    }

    // select clears every highlight before setting the one at position; the list is then redrawn
    // and scrolled to that row.
    selectedId = lastId;
    adapter.select(position, true);
    adapter.notifyDataSetChanged();
    WordPopup.scrollToItem(wordList, position, null);
  }

  /**
   * 新数据绑定.
   */
  void bind(int level, int seconds, List<IdiomRepository.Idiom> list) {
    inflateView();
    this.level = level;
    selectedId = -1;
    // A negative seconds hides the timer and marks the page as not playing; zero is raised to one
    // before formatting.
    timeText.setVisibility(seconds >= 0 ? View.VISIBLE : View.GONE);
    if (seconds >= 0) {
      if (seconds < 1) {
        seconds = 1;
      }
      String time;
      // Example: 125 seconds is over 60, so the minute string gets 2 and 5; exactly 60 still uses
      // the seconds string with 60.
      if (seconds > 60) {
        time = controller.activity.getString(R.string.guessplay_minute_tip, seconds / 60, (seconds % 60));
      } else {
        time = controller.activity.getString(R.string.guessplay_time_tip, seconds);
      }
      timeText.setText(time);
    }
    List<WordItem> items = toItems(list);
    adapter.setItems(items);
    // Returns the list to its top for the new data.
    wordList.setSelection(0);

    // While playing, hint and next are green and retry is grey; when not playing, it is the
    // reverse.
    boolean playing = seconds >= 0;
    hintButton.setBackgroundResource(playing ? R.drawable.button_selector_green : R.drawable.button_selector_gray);
    retryButton.setBackgroundResource(playing ? R.drawable.button_selector_gray : R.drawable.button_selector_green);
    nextButton.setBackgroundResource(playing ? R.drawable.button_selector_green : R.drawable.button_selector_gray);
    tipView.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
    tipView.setVisibility(View.INVISIBLE);
  }

  // ItemListener

  @Override public void onItemSelected(IdiomRepository.Idiom data) {
    if (data == null) { return; }
    // 记录浏览记录
    App.getAppComponent().getHistoryList().add(data.id, data.calvera);

    // 游标设置
    IntBuffer buffer = IntBuffer.getInstance();
    // The shared buffer is refilled with the ids of every listed idiom in adapter order, skipping
    // items without an idiom. Its position is set to the chosen id, or to 0 when the id is absent.
    buffer.clear();
    for (WordItem item : adapter.items) {
      if (item.getHit() == null) {
        continue;
      }
      buffer.add(item.getHit().id);
    }
    int pos = buffer.indexOf(data.id);
    if (pos < 0) {
      pos = 0;
    }
    buffer.setPosition(pos);

    // Set before launching so getView highlights this row; onActivityResult later replaces it with
    // the id the detail screen reports back.
    selectedId = data.id;
    ComposeActivity.startForResult(controller.activity, 1034, data.id);
  }

  @Override void onRelease() {
    super.onRelease();
  }

  // OnClickListener

  @Override
  public void onClick(View v) {
    if (v == hintButton) {
      controller.showHint(true);
    } else if (v == retryButton) {
      controller.startLevel(level);
    } else if (v == nextButton) {
      controller.startLevel(level + 1);
    }
  }

  // OnItemClickListener

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    WordItem wi = (WordItem) parent.getItemAtPosition(position);
    if (wi == null) {
      return;
    }

    // 变更选中对象
    WordItem old = adapter.findChecked();
    // Checking the tapped item unchecks the previously checked one. Tapping the already checked
    // item only unchecks it, because old is then that same item.
    wi.checked = !wi.checked;
    if (wi.checked && old != null) {
      old.checked = false;
    }
    // selectedId follows the tapped row even when the tap unchecks it.
    selectedId = wi.getHit().id;
    adapter.notifyDataSetChanged();
    WordPopup.scrollToItem(wordList, position, null);
  }

  /**
   * 词语列表项.
   */
  class WordItem implements dict.ui.WordItem {
    /**
     * Pairs an idiom with its checked flag; setHighlighted and isFound both read and write that
     * one flag.
     */
    IdiomRepository.Idiom idiom;
    boolean checked;
    Item cachedDetail;

    WordItem(IdiomRepository.Idiom item) {
      idiom = item;
      checked = false;
    }

    // CheckableItem

    @Override public void setHighlighted(boolean flag) {
      checked = flag;
    }

    @Override public boolean isFound() {
      return checked;
    }

    @Override public Item getEntry() {
      // Looks up the full entry on first use and caches it; a null result is not cached, so it is
      // looked up again on the next call.
      if (cachedDetail != null) {
        return cachedDetail;
      }
      cachedDetail = App.getAppComponent().getIdiomRepository().lookupWord(idiom.id);
      return cachedDetail;
    }

    @Override public IdiomRepository.Idiom getHit() {
      return idiom;
    }

    CharSequence buildTitle() {
      String label = idiom.calvera;
      SpannableString result = new SpannableString(label);
      int len = label.length();
      // Rank 0 idioms get the whole label in red bold; any other rank returns the plain text.
      if (idiom.rank == 0) {
        // 头号信息特别标注
        result.setSpan(new ForegroundColorSpan(Color.RED), 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        result.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      }
      return result;
    }

  }

  /**
   * positionOf, findChecked and select all scan items linearly, and getItemId uses the position as
   * the id.
   */
  class WordAdapter extends BaseAdapter {
    List<WordItem> items;

    WordAdapter() {
      items = null;
    }

    int positionOf(int id) {
      int pos = 0;
      for (WordItem item : items) {
        if (item.getHit().id == id) {
          return pos;
        }
        pos ++;
      }
      return -1;
    }

    WordItem findChecked() {
      for (WordItem wi : items) {
        if (wi.checked) {
          return wi;
        }
      }
      return null;
    }

    /**
     * With selected true, every item is cleared first so only index stays highlighted; with false,
     * only index is cleared.
     */
    void select(int index, boolean selected) {
      if (selected) {
        for (dict.ui.WordItem item : items) {
          item.setHighlighted(false);
        }
      }

      dict.ui.WordItem item = items.get(index);
      item.setHighlighted(selected);
    }

    void setItems(List<WordItem> src) {
      items = src;
      notifyDataSetChanged();
    }

    @Override public int getCount() {
      return items == null ? 0 : items.size();
    }

    @Override public WordItem getItem(int position) {
      return items.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      WordPopup popup = null;
      // Reuses the WordPopup kept as a recycled row's tag, or else builds one with this page. The
      // row is highlighted when its idiom id equals selectedId, separately from the checked state
      // passed to show.
      if (convertView != null) {
        Object tag = convertView.getTag();
        if (tag != null) {
          popup = (WordPopup) tag;
        }
      }

      if (popup == null) {
        popup = new WordPopup(controller.activity, GuessPlayPage.this);
      }

      WordItem wi = getItem(position);
      popup.show(wi, wi.buildTitle(), wi.isFound());
      popup.setHighlighted(wi.getHit().id == selectedId);
      return popup.getRoot();
    }

  }

}
