package com.huawei.ahdp.session.floating;

/**
 * Which way a float menu item is animating: out of the float bar or back into it.
 */
public enum AnimationState {
    OPENING,
    CLOSING
}
