package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Process-wide timing figures kept in statics. counters has one slot, so only index 0 is ever
 * counted, saved or serialized.
 */
public final class Stats
{
	public static long startTime = 0;
	public static long lastTime = 0;
	public static long rate = 0;
	public static long bytes = 0;
	public static long eventCount = 0;
	public static long[] counters = new long[1];
	
	public static void incrementCounter( int index )
	{
		// Indices of 1 or more are ignored.
		if( index < 1 )
		{
			counters[index]++;
		}
	}
	
	private static void resetCounters()
	{
		int i = 0;
		while( i < 1 )
		{
			counters[i] = 0;
			i++;
		}
	}
	
	// Only the first start time is kept
	public static void setStartTime( long a_startTime )
	{
		// A zero argument leaves it unset. reset() clears it, so the next call after a reset takes
		// effect.
		if( startTime == 0 )
		{
			startTime = a_startTime;
		}
	}
	
	public static void setEventCount( long a_eventCount )
	{
		eventCount = a_eventCount;
	}
	
	public static void setLastTime( long a_lastTime )
	{
		lastTime = a_lastTime;
	}
	
	public static void updateRate( long a_eventCount,  long a_totalTime )
	{
		// Seconds per event, truncated: 60000 ms over 30 events gives 2, but 1000 ms over 10
		// events gives 0, which serialize prints as nan. No events gives Long.MAX_VALUE.
		rate = a_eventCount > 0 ? a_totalTime / a_eventCount / 1000 : Long.MAX_VALUE;
	}
	
	public static void setBytes( long a_value )
	{
		bytes = a_value;
	}
	
	// Pipe separated: now|since start|since last|bytes|rate|events, then non-zero counters
	public static String serialize()
	{
		String timeVal = "";
		// Stays empty until both times are set.
		if( lastTime > 0 && startTime > 0 )
		{
			long time = System.currentTimeMillis();
			timeVal = new StringBuffer().append(time).append("|").append(time - startTime).append("|").append(time - lastTime).toString();
			timeVal = bytes > 0 ? new StringBuffer().append(timeVal).append("|").append(bytes).toString() : new StringBuffer().append(timeVal).append("|nan").toString();
			timeVal = rate > 0 ? new StringBuffer().append(timeVal).append("|").append(rate).toString() : new StringBuffer().append(timeVal).append("|nan").toString();
			timeVal = eventCount > 0 ? new StringBuffer().append(timeVal).append("|").append(eventCount).toString() : new StringBuffer().append(timeVal).append("|nan").toString();
			int i = 0;
			while( i < 1 )
			{
				if( counters[i] != 0 )
				{
					timeVal = new StringBuffer().append(timeVal).append("|").append(i).append("|").append(counters[i]).toString();
				}
				i++;
			}
		}
		return timeVal;
	}
	
	public static void reset()
	{
		startTime = 0;
		lastTime = 0;
		rate = 0;
		bytes = 0;
		eventCount = 0;
		resetCounters();
	}
	
	public static void save()
	{
		try
		{
			// Records 3 and 4 must already exist, because setRecord does not create them. Any
			// failure is dropped silently.
			RecordStore rs = RecordHelper.openStore();
			rs.setRecord( 3, Long.toString(startTime).getBytes(), 0, Long.toString(startTime).getBytes().length );
			rs.setRecord( 4, Long.toString(counters[0]).getBytes(), 0, Long.toString(counters[0]).getBytes().length );
			RecordHelper.closeStore( rs );
		}
		catch( Exception e )
		{
		}
	}
	
	public static long getCounter()
	{
		return counters[0];
	}
	
	public static void restore( long a_startTime, long a_errorCount )
	{
		startTime = a_startTime;
		counters[0] = a_errorCount;
	}
	
	public Stats()
	{
		super();
	}
}
