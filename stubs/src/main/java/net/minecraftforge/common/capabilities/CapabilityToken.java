// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Made as an anonymous subclass, {@code new CapabilityToken<X>() {}}, so that X can be read back. */
public abstract class CapabilityToken<T> {
    /** The name of the type argument, e.g. com.example.PlayerData. */
    String getType() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type instanceof ParameterizedType parameterized) type = parameterized.getRawType();
        return type.getTypeName();
    }
}
