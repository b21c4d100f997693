/*
 * Stand-in for the WMA (JSR 120) type javax.wireless.messaging.Message, which no served package
 * provides for MicroEmulator. Only what MobileRated uses is declared.
 */
package javax.wireless.messaging;

/**
 * Unlike the WMA interface, declares no methods, such as getAddress.
 */
public interface Message {
}
