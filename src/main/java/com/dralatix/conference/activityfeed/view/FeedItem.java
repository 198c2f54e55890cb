package com.dralatix.conference.activityfeed.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One card of the activity feed. A subclass supplies the date and time it shows and binds its
 * own views into a card row; the feed sorts the cards by priority, newest first.
 */
public abstract class FeedItem implements Comparable<FeedItem> {

    /**
     * Pattern of getDateDisplayValue() + " " + getTimeDisplayValue(), used to build the priority.
     */
    private static final String PRIORITY_DATE_TIME_PATTERN = "yyyy-MM-dd k:mm";
    private static final String PRIORITY_DATE_PATTERN = "yyyy-MM-dd";

    protected QMQuickEvent mQMQuickEvent;
    protected boolean mIsTransparencyOn;
    protected QMStyleSheet styleSheet;

    private long mPriority;

    public FeedItem(QMQuickEvent quickEvent, boolean isTransparencyOn) {
        mQMQuickEvent = quickEvent;
        mIsTransparencyOn = isTransparencyOn;
        styleSheet = quickEvent.getStyleSheet();
    }

    public long getPriority() {
        return mPriority;
    }

    public void setPriority(long priority) {
        mPriority = priority;
    }

    /**
     * The shown date and time as Unix seconds, so items sort by the time they display. An item
     * without a date (or with text that does not parse) gets 0 and sorts last.
     */
    public long calculatePriorityBasedOnDisplayTime() {
        String date = getDateDisplayValue();
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        String time = getTimeDisplayValue();
        SimpleDateFormat format;
        String text;
        if (TextUtils.isEmpty(time)) {
            format = new SimpleDateFormat(PRIORITY_DATE_PATTERN, Locale.US);
            text = date;
        } else {
            format = new SimpleDateFormat(PRIORITY_DATE_TIME_PATTERN, Locale.US);
            text = date + " " + time;
        }
        try {
            Date dateTime = format.parse(text);
            return dateTime.getTime() / 1000L;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Binds this item into a card row: makes its part of the card visible, fills and styles it.
     */
    public void bindView(View row) {
        showCurrentView(row);
        bindContents(row);
        styleContents();
    }

    /**
     * Higher priority (more recent) first.
     */
    @Override
    public int compareTo(FeedItem another) {
        long other = another.getPriority();
        return mPriority > other ? -1 : (mPriority < other ? 1 : 0);
    }

    /**
     * Releases the records the item holds. Subclasses that load records override it.
     */
    public void cleanupFeedItem() {
    }

    public abstract DataSourceFeedItemLink.ComponentType getComponentType();

    protected abstract void showCurrentView(View row);

    protected abstract String getTimeDisplayValue();

    protected abstract String getDateDisplayValue();

    protected abstract void bindContents(View row);

    protected abstract void styleContents();

    public abstract void onItemClick(Context context);
}
