/*
 * Holds one open/close window as two Date instants plus a day-of-week number, and answers whether
 * a given instant falls inside that window.
 */
package com.milalio.cbwmobile.swivel.service.date;

import java.util.Date;

public class HoursOfOperation {

    public Date open;
    public Date close;
    public int dayOfWeek;

    public HoursOfOperation(){

    }

    public HoursOfOperation(Date open, Date close, int dayOfWeek){
        this.open = open;
        this.close = close;
        this.dayOfWeek = dayOfWeek;
    }

    public Date getOpen() {
        return open;
    }

    public void setOpen(Date open) {
        this.open = open;
    }

    public Date getClose() {
        return close;
    }

    public void setClose(Date close) {
        this.close = close;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * Both ends are inclusive, so a date equal to open or close counts as open. If either bound is
     * null the answer is false, and a null date throws only when both bounds are set.
     */
    public boolean isOpenAtDate(Date date) {
        if (open != null && close != null && date.compareTo(open) >= 0  && date.compareTo(close) <= 0){
            return true;
        }
        return false;
    }
}
