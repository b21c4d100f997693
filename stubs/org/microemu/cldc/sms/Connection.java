/*
 * Stand-in for the phone's SMS service. MicroEmulator's Connector.open("sms://...") looks up this
 * class by name. It sends nothing: send() reports the address and the text it was given on
 * standard output.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        address = name;
        return this;
    }

    /**
     * Type is ignored here; WMA throws IllegalArgumentException for an unknown type.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        System.out.println("[SMS stand-in] to " + address + ": " + ((Text) msg).payload);
    }

    public void close() {
        address = null;
    }

    private static final class Text implements TextMessage {

        String payload;

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
