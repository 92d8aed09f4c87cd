/*
 * Stand-in for the JSR-120 interface javax.wireless.messaging.MessageConnection, opened by
 * Connector.open("sms://<number>"); see org.microemu.cldc.sms.Connection. Only the members the
 * parts call.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
