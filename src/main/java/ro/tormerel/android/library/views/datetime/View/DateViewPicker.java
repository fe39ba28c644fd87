/*
 * Keeps a day, month and year in three fields and shows them as text; setDate and the dialog's
 * OnDateSetListener are the only writers, and both end with updateText, so the text matches the
 * fields. Every constructor runs init, which sets today before registering the click listener, so
 * the view is never blank and a tap always has a date to open on. A caller reads the three getters
 * and passes them, with a time, to DateTimeHelper.getDate.
 */
package ro.tormerel.android.library.views.datetime.View;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Calendar;

/**
 * A text view that shows a date and opens a DatePickerDialog when tapped. It starts at today and
 * changes through setDate or the dialog. getDay, getMonth and getYear fit
 * DateTimeHelper.getDate: the month is 0-based as in Calendar (0 is January).
 */
public class DateViewPicker extends AppCompatTextView {
    private int day;
    private int month;
    private int year;

    public DateViewPicker(Context context) {
        super(context);
        init();
    }

    public DateViewPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DateViewPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setDate(System.currentTimeMillis());

        // The dialog opens on the shown date. Cancelling it keeps that date.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // A new dialog is built on each tap from the fields as they are then, so it opens
                // on the latest chosen date.
                DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        // DatePicker months are 0-based too, so they are kept as they come.
                        year = selectedYear;
                        month = selectedMonth;
                        day = selectedDay;
                        updateText();
                    }
                }, year, month, day);
                dialog.show();
            }
        });
    }

    /**
     * Takes the day of millis in the default time zone; the time of day is dropped.
     */
    public void setDate(long millis) {
        // A Calendar in the default zone splits millis into fields; for example, 23:30 local time
        // on April 17th gives month 3 and day 17.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        updateText();
    }

    /**
     * Day of month, 1-31.
     */
    public int getDay() {
        return day;
    }

    /**
     * Month, 0-11 (Calendar.MONTH).
     */
    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    /**
     * Shows the date in the user's medium date format, e.g. "Apr 17, 2011".
     */
    private void updateText() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields, so the formatted instant is local midnight of the chosen
        // day rather than that day at the current time.
        calendar.clear();
        calendar.set(year, month, day);
        setText(android.text.format.DateFormat.getMediumDateFormat(getContext()).format(calendar.getTime()));
    }
}
