/*
 * Shows at most one bulletin fragment per calendar day inside a given container. showBulletin
 * compares the current time with the in-memory lastShowTime, picks a fragment by weekday through
 * fragmentForDate, and swaps it into the container with a replace that skips the back stack.
 * lastShowTime starts at 0 and lives only as long as this object, so a new scheduler shows a
 * bulletin on its first call.
 */
package com.prirerix.dict.advert;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.utils.CalendarUtils;

import com.prirerix.pudding.setting.Setting;

import java.util.Calendar;

/**
 * 每日要闻调度器。
 */
public class BulletinScheduler {
    Activity activity;
    FragmentManager fragmentManager;
    ViewGroup container;
    /**
     * Time in milliseconds of the previous showBulletin call; 0 means there was no call yet, which
     * isIntervalElapsed treats as elapsed.
     */
    long lastShowTime;

    public BulletinScheduler(Activity activity, FragmentManager fragmentManager, ViewGroup container) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.container = container;
        this.lastShowTime = 0L;
    }

    /**
     * 获取指定日期显示的 Fragment。
     * @param timestamp 时间戳。
     * @return 与时间戳相关的 Fragment。
     */
    Fragment fragmentForDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        // 按星期几选择要显示的 Fragment
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Example: Sunday gives ShareAppFragment and Saturday gives WeChatShareFragment. Wednesday
        // gives the market comment fragment only when shouldPromptComment finds an installed
        // market not yet recorded and no rating was recorded today; otherwise Wednesday falls back
        // to AdvertFragment. Every other day gives AdvertFragment.
        if (dayOfWeek == Calendar.SUNDAY) {
            return new ShareAppFragment();
        } else if (dayOfWeek == Calendar.WEDNESDAY) {
            if (MarketCommentFragment.shouldPromptComment(this.activity)) {
                return new MarketCommentFragment();
            } else {
                return new AdvertFragment();
            }
        } else if (dayOfWeek == Calendar.SATURDAY) {
            return new WeChatShareFragment();
        } else {
            return new AdvertFragment();
        }
    }

    public void showBulletin() {
        long timestamp = System.currentTimeMillis();
        if (isIntervalElapsed(timestamp, lastShowTime)) {
            if (checkWeekdayPrompt(timestamp)) {
                Setting setting = Setting.instance();
                if (!CalendarUtils.isSameDay(timestamp, setting.getDailyAdvert())) {
                    setting.setDailyAdvert(timestamp);
                    setting.save();
                }
            }
            showFragment(fragmentForDate(timestamp));
        }
        // Updated on every call, even when nothing was shown, so later calls on the same day
        // return without starting a transaction.
        lastShowTime = timestamp;
    }

    void showFragment(Fragment fragment) {
        // 只替换，不加入返回栈。
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment currently sits in the container, and the tag
        // "bulletin" labels the new one.
        transaction.replace(container.getId(), fragment, "bulletin");
        transaction.commit();
    }

    /**
     * 判断本次显示与上次显示是否不在同一天。
     * @param curTime 本次显示的时间。
     * @param lastTime 上次显示的时间。
     * @return 从未显示过或不在同一天时返回 true。
     */
    boolean isIntervalElapsed(long curTime, long lastTime) {
        if (lastTime == 0L) return true;

        return !CalendarUtils.isSameDay(curTime, lastTime);
    }

    /**
     * 按照星期检查提醒时机。
     * @param timestamp 时间戳毫秒数。
     * @return 当前总是返回 false。
     */
    boolean checkWeekdayPrompt(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        if (weekday == Calendar.WEDNESDAY) {
            MarketCommentFragment.shouldPromptComment(this.activity);
        }

        return false;
    }

}
