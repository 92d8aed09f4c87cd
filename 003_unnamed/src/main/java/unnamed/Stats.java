/*
 * Keeps static transfer timings and one error counter, formats them as a pipe-separated report,
 * and saves the start time and counter into records 3 and 4 of the store opened by RecordHelper.
 * restore puts both back. setStartTime keeps only the first nonzero start time until reset sets it
 * to zero again, and the counter array has a single slot.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class Stats
{
	public static long startTime = 0;
	public static long lastTime = 0;
	public static long rate = 0;
	public static long connectTime = 0;
	public static long contentLength = 0;
	/**
	 * One slot, so index 0 is the only counter; save and getCounter read it as the error count.
	 */
	public static long[] counters = new long[1];
	
	public static void incrementCounter( int index )
	{
		// Only index 0 is counted; any index of 1 or more is ignored.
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
		if( startTime == 0 )
		{
			startTime = a_startTime;
		}
	}
	
	public static void setContentLength( long a_contentLength )
	{
		contentLength = a_contentLength;
	}
	
	public static void setLastTime( long a_lastTime )
	{
		lastTime = a_lastTime;
	}
	
	public static void updateRate( long a_elapsed,  long a_length )
	{
		// Length per elapsed ms over 1000, truncated: 60000 bytes in 30 ms gives 2, but 1000 bytes
		// in 10 ms gives 0, which serialize prints as nan. No elapsed time gives Long.MAX_VALUE.
		rate = a_elapsed > 0 ? a_length / a_elapsed / 1000 : Long.MAX_VALUE;
	}
	
	public static void setConnectTime( long a_connectTime )
	{
		connectTime = a_connectTime;
	}
	
	// Pipe separated: now|since start|since last|connect time|rate|content length, then non-zero
	// counters
	public static String serialize()
	{
		String timeVal = "";
		// The report stays empty until both startTime and lastTime are set.
		if( lastTime > 0 && startTime > 0 )
		{
			long time = System.currentTimeMillis();
			// Example: start 1000, last 4000 and now 5000, with no connect time, rate 2, length
			// 60000 and counter 3, give "5000|4000|1000|nan|2|60000|0|3".
			timeVal = new StringBuffer().append(time).append("|").append(time - startTime).append("|").append(time - lastTime).toString();
			timeVal = connectTime > 0 ? new StringBuffer().append(timeVal).append("|").append(connectTime).toString() : new StringBuffer().append(timeVal).append("|nan").toString();
			timeVal = rate > 0 ? new StringBuffer().append(timeVal).append("|").append(rate).toString() : new StringBuffer().append(timeVal).append("|nan").toString();
			timeVal = contentLength > 0 ? new StringBuffer().append(timeVal).append("|").append(contentLength).toString() : new StringBuffer().append(timeVal).append("|nan").toString();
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
		connectTime = 0;
		contentLength = 0;
		resetCounters();
	}
	
	public static void save()
	{
		try
		{
			RecordStore rs = RecordHelper.openStore();
			// Values are saved as decimal text. setRecord overwrites existing records 3 and 4, and
			// any failure, including a missing record, is silently dropped.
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
		// Sets the start time directly, bypassing the keep-first rule of setStartTime.
		startTime = a_startTime;
		counters[0] = a_errorCount;
	}
	
	public Stats()
	{
		super();
	}
}
