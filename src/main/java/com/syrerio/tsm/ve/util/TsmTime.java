/*
 * Splits a millisecond count into days, hours, minutes, seconds and leftover milliseconds once, in
 * the constructor, and keeps the original count for comparisons and for building Dates one hour
 * either side.
 */
package com.syrerio.tsm.ve.util;

import java.util.Date;

public class TsmTime
{
    /**
     * Set only by the constructor; for non-negative input hours stay in 0 to 23 once whole days
     * are split off.
     */
    int    _days;
    int    _hours;
    int    _minutes;
    int    _seconds;
    long   _milliseconds;
    String _nlsRep;
    long   _totalTime;

    public final static int LONG_STRING        = 0;
    public final static int HM_FORMAT          = 1;
    public final static int MS_FORMAT          = 2;
    public final static int DATETIME_BY_DEF_TIMEZONE_FORMAT           = 3;
    /**
     * A count of hours, not milliseconds, used to split whole days from _hours.
     */
    private static final int ONE_DAY = 24;
    private static final long ONE_HOUR         = 3600000;
    private static final long ONE_MINUTE       = 60000;
    private static final long ONE_SECOND       = 1000;

    /**
    *  Convert a long value of milliseconds to TsmTime
    *  @param milliseconds the number of milliseconds
    */
    public TsmTime(final long milliseconds)
    {
        _totalTime = milliseconds;

        _days    = 0;
        _minutes = 0;
        _seconds = 0;

        // For 90061001 ms: 25 hours take 90000000, leaving 61001, which is 1 minute, 1 second and
        // 1 ms; 25 hours then become 1 day and 1 hour.
        _hours = (int) (milliseconds / ONE_HOUR);
        _milliseconds = milliseconds - (ONE_HOUR * _hours);

        // For negative input the remainder is never positive, so minutes and seconds stay 0; -5000
        // ms gives 0 hours and -5000 milliseconds.
        if (_milliseconds > 0)
        {
            _minutes = (int) (_milliseconds / ONE_MINUTE);
        }

        _milliseconds -= (ONE_MINUTE * _minutes);

        if (_milliseconds > 0)
        {
            _seconds = (int) (_milliseconds / ONE_SECOND);
        }

        _milliseconds -= (ONE_SECOND * _seconds);
        if (_hours >= TsmTime.ONE_DAY)
        {
            _days = _hours / TsmTime.ONE_DAY;
						_hours -= (TsmTime.ONE_DAY * _days);
        }
    }

    public long getTime()
    {
        return _totalTime;
    }

    public int getDays()
    {
        return _days;
    }

    public int getHours()
    {
        return _hours;
    }

    public int getMinutes()
    {
        return _minutes;
    }

    public int getSeconds()
    {
        return _seconds;
    }

    public long getMilliseconds()
    {
        return _milliseconds;
    }

		/**
		 * Treats the stored count as epoch milliseconds.
		 */
		public Date plusOneHour()
		{
			Date result = new Date(_totalTime + ONE_HOUR);
			return result;
		}

		public Date minusOneHour()
		{
			Date result = new Date(_totalTime - ONE_HOUR);
			return result;
		}

    /**
     * Overloads rather than overrides Object.equals, so collections that call equals(Object) do
     * not use it.
     */
    public boolean equals(TsmTime otherTime)
    {
        return (this.compareTo(otherTime) == 0);
    }

    public int compareTo(TsmTime otherTime)
    {
        // Long.compare avoids the overflow that subtracting two long counts could cause.
        return Long.compare(_totalTime, otherTime.getTime());
    }

    public String printString()
    {
        StringBuffer sb;
        sb = new StringBuffer(512);

        sb.append("DsmTime");
        sb.append("\n----------------");
        sb.append("\ntotalTime: ").append(_totalTime);
        sb.append("\ndays: ").append(_days);
        sb.append("\nhours: ").append(_hours);
        sb.append("\nminutes: ").append(_minutes);
        sb.append("\nseconds: ").append(_seconds);
        sb.append("\nmilliseconds: ").append(_milliseconds);

        return sb.toString();
    }

   /**
    * Default string representation of this object.
    */
    @Override
    public String toString()
    {
        // Falls back to the multi-line printString dump when no national-language text is set.
        if (_nlsRep == null)
        {
            return printString();
        }
        else
        {
            return _nlsRep;
        }
    }
}
