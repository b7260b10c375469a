package json;

/**
 * Turns values of the types it supports into their JSON form (see JsonDispatcher).
 */
public interface Encoder {

    boolean supports(Class<?> type);

    Object encode(Object instance);
}
