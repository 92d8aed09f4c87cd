/*
 * Plain data holder for an account's uid, customer id, token and authorization flag.
 */
package unnamed;

public final class AccountInfo {
	public String uid;
	public String customerId;
	public String token;
	public boolean authorized;
}
