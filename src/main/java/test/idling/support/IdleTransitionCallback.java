package test.idling.support;

/**
 * Told by BaseActivity.SimpleIdlingResource when it is polled while idle (a UI test waits on it).
 */
public interface IdleTransitionCallback {
    void onTransitionToIdle();
}
