/*
 * Observable view model that formats the current time and date for data-bound views. Each getter
 * reads the clock at call time, so views show fresh values only after they rebind. startClockTimer
 * registers a TimeTickObserver for tick, time, date and time-zone broadcasts, and
 * notifyTimeChanged tells listeners to re-read both strings. startClockTimer and stopClockTimer
 * must be paired on the same context so the receiver is not left registered.
 */
package com.norletor.homescreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Current time Vm.
 * observable values :
 * 1) BR.timeString
 * 2) BR.dateString
 */
public class CurrentTimeVM extends BaseObservable
{
    private static String TIME_PATTERN_24 = "HH:mm";
    private static String TIME_PATTERN_AM_PM = "h:mm a";
    static String TAG = CurrentTimeVM.class.getSimpleName();
    Context activityContext;
    TimeTickObserver timeTickObserver = null;
    // constructor : backpointer to our context

    /**
     *
     * @param uiContext             Context of activity or fragment
     */
    public CurrentTimeVM(Context uiContext)
    {
        activityContext = uiContext;
    }

    @Bindable
    public String getTimeString()
    {
        // This is always empty, so appending it leaves the pattern as the base minutes-only
        // format.
        String theSecondsField = "";
        String timePattern;
        // The device's 24-hour setting is read on every call, so a change shows up at the next
        // refresh. For 14:05, "HH:mm" gives "14:05" and "h:mm a" gives "2:05 PM", with the marker
        // localized by the default locale.
        if (android.text.format.DateFormat.is24HourFormat(activityContext))
        {
            timePattern =TIME_PATTERN_24 + theSecondsField;
        }
        else
        {
            timePattern = TIME_PATTERN_AM_PM + theSecondsField;
        }

        // A new formatter is built per call, so no SimpleDateFormat instance is shared between
        // calls.
        SimpleDateFormat mFormatter =
                new SimpleDateFormat(timePattern, java.util.Locale.getDefault());

        return mFormatter.format(new Date());
    }

    @Bindable
    public String getDateString()
    {
        // FULL style spells out the weekday, month and year in the default locale.
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL).format(new Date());
    }

    /**
     *  setup the time tick observer
     *  notify whenever a minute change observed
     */
    public void startClockTimer()
    {
        // The null check makes repeated calls no-ops, so the same receiver is never registered
        // twice.
        if (timeTickObserver == null) {
            timeTickObserver = new TimeTickObserver(this);

            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // The receiver stays registered on this context until stopClockTimer runs.
            activityContext.registerReceiver(timeTickObserver, filter);
        }
    }

    /**
     * unregister broadcast receiver
     */
    public void stopClockTimer() {
        if (timeTickObserver != null) {
            activityContext.unregisterReceiver(timeTickObserver);
            // Clearing the field lets a later startClockTimer register a new observer.
            timeTickObserver = null;
        }
    }

    /**
     * notify data change listeners when minute change observed
     */
    public void notifyTimeChanged()
    {
        // Both properties are notified because a date or time-zone change can alter the date
        // string as well as the time.
        notifyPropertyChanged(com.norletor.homescreen.BR.timeString);
        notifyPropertyChanged(com.norletor.homescreen.BR.dateString);
    }

}
