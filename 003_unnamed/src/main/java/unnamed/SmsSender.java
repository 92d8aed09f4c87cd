package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message to a phone number through the phone's SMS service (JSR-120). send
 * throws when the number is refused or the message cannot go out.
 */
public final class SmsSender {

    private final String phoneNumber;
    private final String text;

    public SmsSender(String phoneNumber, String text) {
        this.phoneNumber = phoneNumber;
        this.text = text;
    }

    public void send() throws IOException {
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + phoneNumber);
        try {
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
        } finally {
            connection.close();
        }
    }
}
