/*
 * Two-valued result, MATCHED or NOT_MATCHED, with no fields or methods.
 */
package websocket;

public enum MatchState {
    MATCHED, NOT_MATCHED
}
