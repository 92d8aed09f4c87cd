/*
 * A VendingException that also counts as an AuthFailure and uses its message as its description.
 */
package unnamed;

public class ServiceErrorException extends VendingException implements AuthFailure {
	public ServiceErrorException(final String s) {
		super(s);
	}

	@Override
	public final String getDescription() {
		return this.getMessage();
	}
}
