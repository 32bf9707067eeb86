/*
 * Small working replacement for the SingleDateAndTimePicker library (not served here): wheels for
 * the day (between the minimum and maximum dates, shown with the day formatter), the hour and the
 * minute.
 */
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows day, hour and minute NumberPicker wheels side by side and reads them back as a Date: the
 * minimum day plus the day index, then the hour, then the minute index times the step (step 15
 * gives 00, 15, 30, 45, so 10:37 selects 30). Each setter that rebuilds a wheel reads getDate
 * first and restores it through setDefaultDate, which clamps the day into the listed range. If the
 * maximum day is before the minimum, updateDays leaves the day wheel as it was.
 */
public class SingleDateAndTimePicker extends LinearLayout {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final NumberPicker dayPicker, hourPicker, minutePicker;
    private SimpleDateFormat dayFormatter = new SimpleDateFormat("MM/dd", Locale.getDefault());
    private Date minDate = new Date(0), maxDate = new Date(0);
    private int stepSizeMinutes = 1;

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        dayPicker = addWheel(context, 2);
        hourPicker = addWheel(context, 1);
        minutePicker = addWheel(context, 1);
        setStepSizeMinutes(1);
        setIsAmPm(false);
        setMinDate(new Date());
        setMaxDate(new Date());
    }

    private NumberPicker addWheel(Context context, float weight) {
        NumberPicker wheel = new NumberPicker(context);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    public void setDisplayDays(boolean display) {
        dayPicker.setVisibility(display ? VISIBLE : GONE);
    }

    public void setDisplayHours(boolean display) {
        hourPicker.setVisibility(display ? VISIBLE : GONE);
    }

    public void setDisplayMinutes(boolean display) {
        minutePicker.setVisibility(display ? VISIBLE : GONE);
    }

    public void setIsAmPm(boolean amPm) {
        Date date = getDate();
        hourPicker.setDisplayedValues(null);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        String[] hours = new String[24];
        for (int h = 0; h < 24; h++) {
            hours[h] = amPm ? String.format(Locale.US, "%d %s", h % 12 == 0 ? 12 : h % 12, h < 12 ? "AM" : "PM") : String.format(Locale.US, "%02d", h);
        }
        hourPicker.setDisplayedValues(hours);
        setDefaultDate(date);
    }

    public void setStepSizeMinutes(int step) {
        Date date = getDate();
        stepSizeMinutes = step;
        String[] minutes = new String[60 / step];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format(Locale.US, "%02d", i * step);
        }
        minutePicker.setDisplayedValues(null);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(minutes.length - 1);
        minutePicker.setDisplayedValues(minutes);
        setDefaultDate(date);
    }

    public void setDayFormatter(SimpleDateFormat formatter) {
        dayFormatter = formatter;
        updateDays();
    }

    public void setMinDate(Date date) {
        minDate = startOfDay(date);
        updateDays();
    }

    public void setMaxDate(Date date) {
        maxDate = startOfDay(date);
        updateDays();
    }

    private void updateDays() {
        if (maxDate.before(minDate)) {
            return;
        }
        Date date = getDate();
        int count = (int) Math.round((maxDate.getTime() - minDate.getTime()) / (double) DAY) + 1;
        String[] days = new String[count];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(minDate);
        for (int i = 0; i < count; i++) {
            days[i] = dayFormatter.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(count - 1);
        dayPicker.setDisplayedValues(days);
        setDefaultDate(date);
    }

    /** Selects the date, kept between the minimum and maximum days. */
    public void setDefaultDate(Date date) {
        if (date == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar day = Calendar.getInstance();
        day.setTime(startOfDay(date));
        int index = 0;
        Calendar walk = Calendar.getInstance();
        walk.setTime(minDate);
        while (walk.before(day) && index < dayPicker.getMaxValue()) {
            walk.add(Calendar.DAY_OF_MONTH, 1);
            index++;
        }
        dayPicker.setValue(index);
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(Math.min(minutePicker.getMaxValue(), calendar.get(Calendar.MINUTE) / stepSizeMinutes));
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(minDate);
        calendar.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        calendar.set(Calendar.MINUTE, minutePicker.getValue() * stepSizeMinutes);
        return calendar.getTime();
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
