/*
 * Identity codec for types that TypeUtils.isSimpleType accepts: encode and decode return their
 * input unchanged, and decode ignores the target type.
 */
package json;

import java.lang.reflect.Type;

import types.TypeUtils;

/**
 * 适用于一线类型 的编解码
 */
public final class PassThroughCodec implements Encoder, Decoder {

    @Override
    public final Object encode(Object instance) {
        return instance;
    }

    @Override
    public final boolean supports(Class<?> type) {
        return TypeUtils.isSimpleType(type);
    }

    @Override
    public final Object decode(Object data, Type targetType) {
        return data;
    }


}
