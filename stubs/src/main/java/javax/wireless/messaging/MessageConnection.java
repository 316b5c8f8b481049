/*
 * Stand-in for JSR 120 (Wireless Messaging API), which no registry serves: only the members the
 * games call. No SMS connection implements it, so every SMS purchase answers unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
