package com.gardetec.widget.segmentlist;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * 分区数据适配
 */
public abstract class SectionAdapter extends BaseAdapter {

  // 接口

  /**
   * 获取指定位置条目的区种类
   * @param position 条目位置
   * @return 区种类: 0 不处于任何区, 1 普通条目或区的第一条目, 2 区的最后一个条目
   */
  public int getSectionType(int position) {
    // Returns 0 for a negative position or an empty list, which makes the pinned header hide.
    if (position < 0 || getCount() == 0) {
      // 位置无效或列表为空
      return 0;
    }

    int head = getSectionStart(position);
    // A next start of -1 means no following section, so the last section never gets type 2 and its
    // header is never pushed up.
    int next = getNextSectionStart(head + 1);
    if (next != -1 && position == next - 1) {
      // 条目是区的最后一个条目，且其后还有区.
      return 2;
    } else {
      // 普通条目或条目为区的第一条目
      return 1;
    }
  }

  /**
   * 配置区头
   * @param header 区头视图
   * @param position 条目位置
   * @param alpha 透明度
   */
  public abstract void configurePinnedHeader(View header, int position, int alpha);

  /**
   * 指定条目后的第一区第一条目位置
   * @param position 条目位置
   * @return 下一区首条目
   */
  public abstract int getNextSectionStart(int position);

  /**
   * 某一条目所属区第一条位置
   * @param position 条目位置
   * @return 区首条目
   */
  public abstract int getSectionStart(int position);

}
