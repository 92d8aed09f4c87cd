package unnamed;

/**
 * Node holding a code with a title and subtitle
 */
public final class ControlMessage extends Node {

	public int code;
	public String title=null, subtitle=null;
	public int position=-1;
	
	public ControlMessage(int code, String title, String subtitle) {
		// kind is fixed at 6 for every ControlMessage, and position starts at -1.
		super.kind = 6;
		this.code  = code;
		this.title = title;
		this.subtitle = subtitle;
	}

}
