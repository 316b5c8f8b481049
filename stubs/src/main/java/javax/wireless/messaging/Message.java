/*
 * Stand-in for JSR 120 (Wireless Messaging API), which no registry serves: only the member the
 * games call. MicroEmulator has no sms:// connection, so no instance is ever made here.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
