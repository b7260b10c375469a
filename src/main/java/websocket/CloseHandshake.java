/*
 * Constants NONE, ONEWAY and TWOWAY naming a close-handshake mode; the enum has no fields or
 * methods.
 */
package websocket;

public enum CloseHandshake {
    NONE, ONEWAY, TWOWAY
}
