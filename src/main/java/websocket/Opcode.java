/*
 * Six opcode constants from CONTINUOUS to CLOSING, with no numeric codes attached.
 */
package websocket;

public enum Opcode {
    CONTINUOUS, TEXT, BINARY, PING, PONG, CLOSING
}
