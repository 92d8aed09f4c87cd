/*
 * Plain holder for a response's status, message, success flag, error detail, header and document
 * entries.
 */
package unnamed;

public final class ResponseData {
	public String status;
	public String message;
	public boolean success;
	public String errorDetail;
	public ChannelList header;
	public McdDocument[] entries;
}
