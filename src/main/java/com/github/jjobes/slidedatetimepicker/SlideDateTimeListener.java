package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

/**
 * Abstract class to listen for date & time selection
 *
 */
public abstract class SlideDateTimeListener {

    /**
     * Called when the user has finished picking a date and time.
     *
     * @param date The date and time selected.
     */
    abstract public void onDateTimeSet(Date date);

    /**
     * Called when the date & time selection is canceled.
     */
    public void onCancel() {

    }
}
