package compat.content.res.color.helper;

/**
 * Holder of a colour lookup mode, 0 by default. Nothing in this project reads it:
 * DeviceIdUtils.readColorStateList resolves colour state lists without it.
 */
public class ColorResourceHelper {
    public static int lookupMode;
}
