/*
 * Converts between Java collections and instances of class `a`. encode walks any Iterable and maps
 * each element through JsonDispatcher.encode into an ArrayList. decode builds a target collection
 * with newCollection and fills it with elements that JsonDispatcher decodes to the first generic
 * argument of the target type. supports accepts every Collection subtype.
 */
package json;

import org.json.alipay.a;

import types.TypeUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

// 集合编解码器
public final class CollectionCodec implements Encoder, Decoder {

    /**
     * 反序列化对应的方法 可根据指定类型信息 创建集合
     */
    public static Collection<Object> newCollection(Class<?> cls, Type type) {
        // Branch order decides the result for interface and abstract types. For example, Set.class
        // matches the HashSet test and gets a HashSet. SortedSet fails the HashSet and
        // LinkedHashSet tests and gets a TreeSet. List fails all three set tests and gets an
        // ArrayList.
        Collection<Object> c;
        // Checked by identity first: isAssignableFrom(HashSet) is true for AbstractCollection
        // and Collection, which would otherwise get a HashSet.
        if (cls == AbstractCollection.class || cls == Collection.class) {
            c = new ArrayList<>();
        } else if (cls.isAssignableFrom(HashSet.class)) {
            c = new HashSet<>();
        } else if (cls.isAssignableFrom(LinkedHashSet.class)) {
            c = new LinkedHashSet<>();
        } else if (cls.isAssignableFrom(TreeSet.class)) {
            c = new TreeSet<>();
        } else if (cls.isAssignableFrom(ArrayList.class)) {
            c = new ArrayList<>();
        } else if (cls.isAssignableFrom(EnumSet.class)) {
            // Only EnumSet itself reaches this branch, because its supertypes such as AbstractSet
            // already match the HashSet test. The enum class comes from the first generic
            // argument, with Object.class as the fallback.
            Type itemType;
            if (type instanceof ParameterizedType) {
                itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
            } else {
                itemType = Object.class;
            }
            c = EnumSet.noneOf((Class) itemType);
        } else {
            try {
                // Any other class is built through its no-arg constructor. Every failure, such as
                // an abstract class or a missing constructor, becomes an IllegalArgumentException
                // that names the class.
                c = (Collection<Object>) cls.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("create instane error, class " + cls.getName());
            }
        }
        return c;
    }

    /**
     * 将集合中 元素都转换成对应的json类型
     */
    @Override
    public final Object encode(Object instance) {
        // The result is always an ArrayList in iteration order, whatever the source type, so a set
        // encodes the same way as a list.
        Iterable collection = (Iterable) instance;
        List data = new ArrayList<>();
        for (Object o : collection) {
            data.add(JsonDispatcher.encode(o));
        }
        return data;
    }

    @Override
    public final boolean supports(Class<?> type) {
        return Collection.class.isAssignableFrom(type);
    }

    /**
     * 反序列化数组元素
     */
    @Override
    public final Object decode(Object data, Type targetType) {
        // The class must be exactly `a`; subclasses also yield null. A null data argument throws
        // here, because getClass is called on it.
        if (!data.getClass().equals(a.class)) return null;
        Class clazz = TypeUtils.rawType(targetType);
        a arr = (a) data;
        // The full target type is passed along so that the EnumSet branch can read its element
        // type.
        Collection c = CollectionCodec.newCollection(clazz, targetType); // 对列表进行实例化

        Type itemType;
        /**
         * 解析泛型 得到数组元素类型信息
         */
        if (targetType instanceof ParameterizedType) {
            itemType = ((ParameterizedType) targetType).getActualTypeArguments()[0];

        } else {
            // A raw target such as List.class ends here, after the collection has already been
            // instantiated.
            throw new IllegalArgumentException("Does not support the implement for generics.");
        }


        for (int i = 0; i < arr.a(); i++) {
            Object item = JsonDispatcher.decode(arr.a(i), itemType);
            c.add(item);
        }

        return c;
    }

}
