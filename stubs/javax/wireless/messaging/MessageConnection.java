/*
 * Stand-in for the WMA (JSR 120) type javax.wireless.messaging.MessageConnection, which no served
 * package provides for MicroEmulator. Only what MobileRated uses is declared.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
