// Stand-in for DataFixerUpper's DynamicOps: converts between a format (tags, JSON) and the plain Java values codecs work on.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T fromJava(Object value);

    Object toJavaValue(T value);
}
