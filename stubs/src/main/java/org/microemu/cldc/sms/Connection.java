/*
 * Stand-in for a phone's SMS service (JSR-120), plugged into MicroEmulator's Connector for the
 * "sms://" scheme. A sent text message is recorded (sent()) and printed instead of leaving the
 * phone. As JSR-120 says, an address that is not sms:// followed by a phone number is refused.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {

    private static final Vector sent = new Vector();

    /** The messages sent so far, each as "sms://<number> <text>". */
    public static Vector sent() {
        return sent;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        return new SmsConnection(name);
    }

    static boolean isPhoneAddress(String address) {
        if (address == null || !address.startsWith("sms://")) {
            return false;
        }
        String number = address.substring("sms://".length());
        int colon = number.indexOf(':');
        if (colon >= 0) {
            number = number.substring(0, colon);
        }
        if (number.startsWith("+")) {
            number = number.substring(1);
        }
        if (number.length() == 0) {
            return false;
        }
        for (int i = 0; i < number.length(); i++) {
            if (!Character.isDigit(number.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static final class SmsConnection implements MessageConnection {

        private final String address;

        SmsConnection(String address) {
            if (!isPhoneAddress(address)) {
                throw new IllegalArgumentException("not a phone address: " + address);
            }
            this.address = address;
        }

        public Message newMessage(String type) {
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("message type " + type);
            }
            Text message = new Text();
            message.setAddress(address);
            return message;
        }

        public void send(Message message) throws IOException {
            if (!isPhoneAddress(message.getAddress())) {
                throw new IllegalArgumentException("not a phone address: " + message.getAddress());
            }
            String text = ((TextMessage) message).getPayloadText();
            sent.addElement(message.getAddress() + " " + text);
            System.out.println("SMS to " + message.getAddress() + ": " + text);
        }

        public void close() {
        }
    }

    private static final class Text implements TextMessage {

        private String address;

        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
