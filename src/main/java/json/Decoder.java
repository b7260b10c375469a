package json;

import java.lang.reflect.Type;

/**
 * Turns JSON data back into a value of a target type it supports (see JsonDispatcher).
 */
public interface Decoder {

    boolean supports(Class<?> type);

    Object decode(Object data, Type targetType);
}
