/*
 * Holds one record's sequence number, text fields, timestamp and pinned, hidden and deleted flags,
 * as a Node whose kind is set to 4.
 */
package unnamed;

public final class DataRecord extends Node
{
	public int sequence;
	public String title;
	public String text;
	public String detail;
	public String summary;
	public long timestamp;
	public boolean pinned;
	public boolean hidden=false;
	public boolean deleted=false;
	
	public DataRecord(int sequence)
	{
		this.sequence=sequence;
		kind=4;
	}
}
