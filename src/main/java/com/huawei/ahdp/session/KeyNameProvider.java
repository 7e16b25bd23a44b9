package com.huawei.ahdp.session;

/**
 * Maps a key code to the name shown for that key.
 */
public interface KeyNameProvider {
    /**
     * Returns the key name for a given key code.
     *
     * @param keyCode The key code.
     * @return The key name.
     */
    String getKeyName(int keyCode);
}
