/*
 * Stand-in for the Sprint vending machine's billing (part 001, the mobile TV client): whether a
 * purchase (a channel subscription or a package) is paid. The stand-in takes no payment, so every
 * purchase is refused; only a test may hand the server a Billing that pays.
 */
package standin.p001;

public interface Billing {

    /** Whether the purchase of this item (a channel id or a package name) went through. */
    boolean charge(String item);

    Billing UNPAID = new Billing() {
        public boolean charge(String item) {
            return false;
        }
    };
}
