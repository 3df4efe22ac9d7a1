package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Stand-in for Forge's capability type token (host): subclass it anonymously to name the interface. */
public abstract class CapabilityToken<T> {
    protected CapabilityToken() {
    }

    /** Name of the type argument given by the anonymous subclass. */
    String getType() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type instanceof ParameterizedType parameterized) type = parameterized.getRawType();
        return type instanceof Class<?> c ? c.getName() : type.getTypeName();
    }
}
