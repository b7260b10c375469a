/*
 * Connection states declared in the order NOT_YET_CONNECTED, OPEN, CLOSING and CLOSED.
 */
package websocket;

public enum ReadyState {
    NOT_YET_CONNECTED, OPEN, CLOSING, CLOSED
}
