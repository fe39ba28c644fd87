/*
 * Keeps an hour and a minute and shows them as text; setTime and the dialog's OnTimeSetListener
 * are the only writers, and both call updateText after changing the fields. Every constructor runs
 * init, which sets the current time before registering the click listener, so the view never shows
 * empty text. A caller combines the two getters with a DateViewPicker's date in
 * DateTimeHelper.getDate.
 */
package ro.tormerel.android.library.views.datetime.View;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Calendar;

/**
 * A text view that shows a time of day and opens a TimePickerDialog when tapped. It starts at the
 * current time and changes through setTime or the dialog. getHour (0-23) and getMinute fit
 * DateTimeHelper.getDate.
 */
public class TimeViewPicker extends AppCompatTextView {
    private int hour;
    private int minute;

    public TimeViewPicker(Context context) {
        super(context);
        init();
    }

    public TimeViewPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeViewPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTime(System.currentTimeMillis());

        // The dialog opens on the shown time, in 12 or 24 hour mode as the device is set.
        // Cancelling it keeps that time.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The dialog is rebuilt on each tap, so it opens on the current field values and
                // reads the 24 hour setting anew each time.
                TimePickerDialog dialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        // TimePickerDialog reports the hour as 0-23 in both display modes, so it
                        // is stored without converting AM and PM.
                        hour = selectedHour;
                        minute = selectedMinute;
                        updateText();
                    }
                }, hour, minute, DateFormat.is24HourFormat(getContext()));
                dialog.show();
            }
        });
    }

    /**
     * Takes the hour and minute of millis in the default time zone; the date and seconds are
     * dropped.
     */
    public void setTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        updateText();
    }

    /**
     * Hour of day, 0-23, also when the device shows 12 hour time.
     */
    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * Shows the time in the device's time format, e.g. "21:05" or "9:05 PM".
     */
    private void updateText() {
        Calendar calendar = Calendar.getInstance();
        // The Calendar keeps today's date, which the time format does not show; only the hour and
        // minute set here reach the text.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        setText(DateFormat.getTimeFormat(getContext()).format(calendar.getTime()));
    }
}
