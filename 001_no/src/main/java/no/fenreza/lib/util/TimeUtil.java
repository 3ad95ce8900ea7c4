/*
 * Builds fixed-format text for durations and Calendar fields and tests whether a time falls on the
 * current day. The formatters share one StringBuilder and isToday reuses one Calendar, so those
 * methods are synchronized on the class to keep callers from overwriting each other's work.
 * Two-digit fields go through addTwoDigits while years are appended unpadded; setFieldsToZero
 * truncates a Calendar in place.
 */
package no.fenreza.lib.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeUtil {
	/**
	 * Shared by all formatters; each clears it first and returns a copy through toString.
	 */
	private static StringBuilder sb = new StringBuilder();
    private static Calendar currentTime = new GregorianCalendar();
    
    public synchronized static String intervalString( long interval )
    {
        sb.setLength( 0 );
        // Whole seconds only, so 1999 ms becomes 1s. Example: 90061000 ms is 90061 s, giving 1
        // day, then 3661 s giving 1h, then 61 s giving 1m and 1s, so "1 days 1h 1m 1s"; a zero
        // unit below a larger one is skipped, so 86405 s gives "1 days 5s".
        interval /= 1000;
        if ( interval >= 24 * 60 * 60 )
        {
	    	long days = interval / ( 24 * 60 * 60 );
	    	sb.append(days);
	    	sb.append( " days ");
	    	interval -= days * 24 * 60 * 60;	    	
        }
    	if ( interval >= 60 * 60 )
    	{
	    	long hours = interval / (60 * 60);
	    	sb.append(hours);
	    	sb.append( "h ");
	    	interval -= hours * 60 * 60;
    	}
        if ( interval >= 60 )
        {
	        long min = interval / 60;
	        sb.append( min );
	        sb.append("m ");
	        interval -= min * 60;
        }
        sb.append( interval );
        sb.append( 's' );        
        return sb.toString();
    }
    
    public synchronized static String getStringYMD( Calendar cal)
    {
    	sb.setLength( 0 );
    	sb.append( cal.get( Calendar.YEAR ) );
    	sb.append( '-' );
    	// Calendar months count from 0, so one is added to get 01 for January.
    	addTwoDigits( sb, 1 + cal.get( Calendar.MONTH ) );
    	sb.append( '-' );
    	addTwoDigits( sb, cal.get( Calendar.DAY_OF_MONTH ) );    	
    	return sb.toString();
    }
    
    public synchronized static String getStringDMY( Calendar cal)
    {
    	sb.setLength( 0 );
    	addTwoDigits( sb, cal.get( Calendar.DAY_OF_MONTH ) );
    	sb.append( '.' );
    	addTwoDigits( sb, 1 + cal.get( Calendar.MONTH ) );
    	sb.append( '.' );
    	sb.append( cal.get( Calendar.YEAR ) );    	
    	return sb.toString();
    }

    public synchronized static String getStringDMYHM( Calendar cal)
    {
    	sb.setLength( 0 );
    	addTwoDigits( sb, cal.get( Calendar.DAY_OF_MONTH ) );
    	sb.append( '.' );
    	addTwoDigits( sb, 1 + cal.get( Calendar.MONTH ) );
    	sb.append( '.' );
    	sb.append( cal.get( Calendar.YEAR ) ); 
    	sb.append( ' ' );
    	addTwoDigits( sb, cal.get( Calendar.HOUR_OF_DAY ) );
    	sb.append( ':' );
    	addTwoDigits( sb, cal.get( Calendar.MINUTE ) );    	
    	return sb.toString();
    }

    public synchronized static String getStringDMHM( Calendar cal)
    {
    	sb.setLength( 0 );
    	addTwoDigits( sb, cal.get( Calendar.DAY_OF_MONTH ) );
    	sb.append( '.' );
    	addTwoDigits( sb, 1 + cal.get( Calendar.MONTH ) );
    	sb.append( ' ' );
    	addTwoDigits( sb, cal.get( Calendar.HOUR_OF_DAY ) );
    	sb.append( ':' );
    	addTwoDigits( sb, cal.get( Calendar.MINUTE ) );    	
    	return sb.toString();
    }

    public synchronized static String getStringHM( Calendar cal )
    {
    	sb.setLength( 0 );    	
    	addTwoDigits( sb, cal.get( Calendar.HOUR_OF_DAY ) );
    	sb.append( ':' );
    	addTwoDigits( sb, cal.get( Calendar.MINUTE ) );    	
    	return sb.toString();    	
    }
    
    public synchronized static String getStringHMS( Calendar cal )
    {
    	sb.setLength( 0 );    	
    	addTwoDigits( sb, cal.get( Calendar.HOUR_OF_DAY ) );
    	sb.append( ':' );
    	addTwoDigits( sb, cal.get( Calendar.MINUTE ) );
    	// Minutes and seconds are separated by a period here, giving for example 14:05.09.
    	sb.append( '.' );
    	addTwoDigits( sb, cal.get( Calendar.SECOND ) );
    	return sb.toString();
    }
    
    public synchronized static String getStringHMSh( Calendar cal )
    {
    	sb.setLength( 0 );    	
    	addTwoDigits( sb, cal.get( Calendar.HOUR_OF_DAY ) );
    	sb.append( ':' );
    	addTwoDigits( sb, cal.get( Calendar.MINUTE ) );
    	sb.append( '.' );
    	addTwoDigits( sb, cal.get( Calendar.SECOND ) );
    	sb.append( '.' );
    	// Two digits of hundredths: 987 ms becomes 98.
    	addTwoDigits( sb, cal.get( Calendar.MILLISECOND ) / 10 );
    	return sb.toString();
    }
    
    public synchronized static String getStringDateTime( Calendar cal)
    {
    	sb.setLength( 0 );
    	addTwoDigits( sb, cal.get( Calendar.DAY_OF_MONTH ) );
    	sb.append( '.' );
    	addTwoDigits( sb, 1 + cal.get( Calendar.MONTH ) );
    	sb.append( '.' );
    	sb.append( cal.get( Calendar.YEAR ) );
    	sb.append( ' ' );
    	addTwoDigits( sb, cal.get( Calendar.HOUR_OF_DAY ) );
    	sb.append( ':' );
    	addTwoDigits( sb, cal.get( Calendar.MINUTE ) );
    	sb.append( '.' );
    	addTwoDigits( sb, cal.get( Calendar.SECOND ) );
    	return sb.toString();
    }

    public synchronized static boolean isToday( long time )
    {
    	// Compares year and day of year in the Calendar's default time zone, reading now first and
    	// then the given time into the same shared Calendar.
    	currentTime.setTimeInMillis( System.currentTimeMillis() );
    	int y = currentTime.get( Calendar.YEAR );
    	int d = currentTime.get( Calendar.DAY_OF_YEAR );
    	currentTime.setTimeInMillis( time );
    	if ( currentTime.get( Calendar.YEAR ) == y && currentTime.get( Calendar.DAY_OF_YEAR ) == d )
    		return true;
    	else
    		return false;
    }
    
    private static void addTwoDigits( StringBuilder s, int i )
    {
    	// Values above 99 keep only their last two digits, so 123 gives 23; single digits get a
    	// leading zero, so 7 gives 07.
    	if ( i > 99 ) i %= 100;
    	if ( i < 10 ) s.append( '0' );
    	s.append( i );
    }
    
    // Resets topField and all finer fields; cases fall through intentionally
    public static void setFieldsToZero( Calendar cal, int topField )
    {
    	// For example, DAY_OF_MONTH moves the date to the first of its month at 00:00:00.000, and
    	// MONTH moves it to 1 January; a field not listed, such as YEAR, changes nothing.
    	switch ( topField )
    	{
    	case Calendar.MONTH: cal.set( Calendar.MONTH, 0 );
    	case Calendar.DAY_OF_MONTH: cal.set( Calendar.DAY_OF_MONTH, 1 );
    	case Calendar.HOUR_OF_DAY: cal.set( Calendar.HOUR_OF_DAY, 0 );
    	case Calendar.MINUTE: cal.set( Calendar.MINUTE, 0 );
    	case Calendar.SECOND: cal.set( Calendar.SECOND, 0 );
    	case Calendar.MILLISECOND: cal.set( Calendar.MILLISECOND, 0 );
    	}
    }
}
