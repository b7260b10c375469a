/*
 * Converts values to and from their JSON form by asking each registered codec in turn whether it
 * handles the type, and using the first that does. Pass-through is registered before the
 * collection codec, so it is asked first. Null passes through as null in both directions. A type
 * no codec accepts raises IllegalArgumentException.
 */
package json;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import types.TypeUtils;

/**
 * Picks the codec for a value or a target type: simple types pass through, collections are
 * converted element by element (each element dispatched again).
 */
public class JsonDispatcher {

    /**
     * Both lists are public and mutable; a codec appended later is consulted only for types the
     * built-ins decline.
     */
    public static final List<Encoder> encoders = new ArrayList<Encoder>();
    public static final List<Decoder> decoders = new ArrayList<Decoder>();

    static {
        PassThroughCodec passThrough = new PassThroughCodec();
        CollectionCodec collection = new CollectionCodec();
        encoders.add(passThrough);
        encoders.add(collection);
        decoders.add(passThrough);
        decoders.add(collection);
    }

    public static Object encode(Object instance) {
        if (instance == null) {
            return null;
        }
        for (Encoder encoder : encoders) {
            if (encoder.supports(instance.getClass())) {
                return encoder.encode(instance);
            }
        }
        throw new IllegalArgumentException("no encoder for " + instance.getClass().getName());
    }

    public static Object decode(Object data, Type targetType) {
        if (data == null) {
            return null;
        }
        // The codec is chosen by the raw class (for example List for List<String>), but the full
        // Type is passed on so a codec can see the element type.
        Class<?> cls = TypeUtils.rawType(targetType);
        for (Decoder decoder : decoders) {
            if (decoder.supports(cls)) {
                return decoder.decode(data, targetType);
            }
        }
        throw new IllegalArgumentException("no decoder for " + targetType);
    }
}
