package compat.content.res.color.helper;

/**
 * Holder of the colour lookup mode that DeviceIdUtils.readColorStateList reads (to load this
 * class) before it resolves a colour state list from the context. 0 is the default lookup.
 */
public class ColorResourceHelper {
    public static int lookupMode;
}
