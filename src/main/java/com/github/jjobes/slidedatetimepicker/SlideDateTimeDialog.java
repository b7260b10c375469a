package com.github.jjobes.slidedatetimepicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Date;
import java.util.Objects;

/**
 * Shows a dialog for date & time picking.
 *
 */
public class SlideDateTimeDialog {
        /**
         * Values for theme. The theme field defaults to 0, which matches neither constant, when
         * setTheme is never called.
         */
        public static final int THEME_LIGHT = 1;
        public static final int THEME_DARK = 2;

        public Date initialDate;
        public FragmentManager fragmentManager;
        public Date minDate;
        public Date maxDate;
        public SlideDateTimeListener listener;
        public boolean is24HourSpecified;
        public boolean is24HourTime;
        public int theme;
        public int indicatorColor;
        public boolean isCancelable = true;

        /**
         * Creating a dialog clears any fragment left under the tag used by show(), so showing this
         * one does not stack on an earlier one.
         */
        public SlideDateTimeDialog(FragmentManager fgrManager) {
            // Remove any existing SlideDateTimeDialogFragments from the
            // FragmentManager
            FragmentTransaction ft = fgrManager.beginTransaction();
            Fragment prev = fgrManager.findFragmentByTag("tagSlideDateTimeDialogFragment");
            if (prev != null) {
                ft.remove(prev);
                // The transaction is committed only when an earlier fragment was found; otherwise
                // it is left unused.
                ft.commit();
            }

            this.fragmentManager = fgrManager;
        }

    /**
     * Shows the picker. A listener is required, and without one a NullPointerException is thrown
     * here. A null initial date becomes the current time at the moment of showing, not when the
     * dialog or builder was created.
     */
    public void show() {
        Objects.requireNonNull(listener, "Attempting to bind null listener to SlideDateTimePicker");
        if (this.initialDate == null){
            setInitialDate(new Date());
        }

        MySlideDateTimeDialogFragment dialog = MySlideDateTimeDialogFragment.newInstance(
                listener, initialDate, minDate, maxDate, is24HourSpecified, is24HourTime,
                theme, indicatorColor, isCancelable);
        // This tag must match the one looked up in the constructor, or later dialogs will not
        // remove this one.
        dialog.show(fragmentManager, "tagSlideDateTimeDialogFragment");
    }

    public static void applyIs24HourSpecified(SlideDateTimeDialog dialog, boolean is24HourSpecified){
        dialog.setIs24HourSpecified(is24HourSpecified);
    }

        public final void setIs24HourSpecified(boolean v){
            is24HourSpecified = v;
        }

        /**
         * Setting the clock format also marks it as specified, so false means an explicit
         * non-24-hour choice rather than no choice.
         */
        public void setIs24HourTime(boolean v) {
            setIs24HourSpecified(true);
            is24HourTime = v;
        }

        public void setIndicatorColor(int indicatorColor) {
            this.indicatorColor = indicatorColor;
        }

        public void setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
        }

        public void setCancelable(boolean cancelable) {
            this.isCancelable = cancelable;
        }

        public void setListener(SlideDateTimeListener listener) {
            this.listener = listener;
        }

        public void setMaxDate(Date maxDate) {
            this.maxDate = maxDate;
        }

        public void setMinDate(Date minDate) {
            this.minDate = minDate;
        }

        public void setTheme(int theme) {
            this.theme = theme;
        }

        /**
         * Collects options for a dialog. Nothing is checked until show(). isCancelable starts true,
         * and the other fields start at null, 0 or false.
         */
        public static class Builder {
            public FragmentManager fragmentManager;
            public Date initialDate;
            public SlideDateTimeListener listener;
            public int indicatorColor;
            public boolean is24HourSpecified;
            public boolean is24HourTime;
            public boolean isCancelable = true;
            public int theme;
            public Date minDate;
            public Date maxDate;

            /**
             * @param fm         needs to be passed in to show the dialog
             */
            public Builder(FragmentManager fm) {
                this.fragmentManager = fm;
            }

            /**
             * Set the initial date that will be selected. If this method is
             * not used, the default initial date is the current system time.
             *
             * @param val Initial date
             * @return a reference to the Builder
             */
            public Builder setInitialDate(Date val) {
                this.initialDate = val;
                return this;
            }

            /**
             * @param val indicator color
             * @return a reference to the Builder
             */
            public Builder setIndicatorColor(int val) {
                this.indicatorColor = val;
                return this;
            }

            /**
             * @param val           flag to indicate if dialog is cancelable
             * @return a reference to the Builder
             */
            public Builder setCancelable(boolean val) {
                this.isCancelable = val;
                return this;
            }

            /**
             * @param listener listener to be received selected date and time
             * @return a reference to the Builder
             */
            public Builder setListener(SlideDateTimeListener listener) {
                this.listener = listener;
                return this;
            }

            /**
             * @param val maximum date value to be selected
             * @return a reference to the Builder
             */
            public Builder setMaxDate(Date val) {
                this.maxDate = val;
                return this;
            }

            /**
             * @param val minimum date value to be selected
             * @return a reference to the Builder
             */
            public Builder setMinDate(Date val) {
                this.minDate = val;
                return this;
            }

            /**
             * @param val theme for rendering the ui widget
             * @return a reference to the Builder
             */
            public Builder setTheme(int val) {
                this.theme = val;
                return this;
            }

            /**
             * @param is24Hour flag to indicate 24-hour clock should be used
             * @return a reference to the Builder
             */
            public Builder setIs24HourTime(boolean is24Hour) {
                this.is24HourSpecified = true;
                this.is24HourTime = is24Hour;
                return this;
            }

            /**
             *
             * @return an instance of SlideDateTimeDialog with properties from this Builder
             */
            public SlideDateTimeDialog build() {
                // Constructing the dialog here is what removes an earlier fragment with the same
                // tag, so each build has that side effect.
                SlideDateTimeDialog dialog = new SlideDateTimeDialog(fragmentManager);
                dialog.setListener(listener);
                dialog.setInitialDate(initialDate);
                dialog.setMinDate(minDate);
                dialog.setMaxDate(maxDate);
                dialog.setIs24HourTime(is24HourTime);
                SlideDateTimeDialog.applyIs24HourSpecified(dialog, is24HourSpecified);
                dialog.setTheme(theme);
                dialog.setIndicatorColor(indicatorColor);
                dialog.setCancelable(isCancelable);
                return dialog;
            }
        }
    }
