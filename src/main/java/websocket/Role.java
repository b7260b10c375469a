/*
 * Marks an endpoint as CLIENT or SERVER; the enum carries no behaviour.
 */
package websocket;

public enum Role {
    CLIENT, SERVER
}
