/*
 * Stand-in for the JSR-120 interface javax.wireless.messaging.Message (MicroEmulator has no
 * messaging). Only the members the parts call.
 */
package javax.wireless.messaging;

public interface Message {

    String getAddress();

    void setAddress(String address);
}
