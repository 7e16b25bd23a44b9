/*
 * Holds interpolators created once when the class initializes and shared by every caller through
 * final static fields. Three come from the support library's fast-out and linear-out easing
 * family; DECELERATE uses the default factor 1.0, which follows 1 - (1 - t)^2.
 */
package android.support.design.animation;

import android.animation.TimeInterpolator;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Interpolators {
  public static final TimeInterpolator DECELERATE;
  
  public static final TimeInterpolator FAST_OUT_LINEAR_IN;
  
  public static final TimeInterpolator FAST_OUT_SLOW_IN;
  
  public static final TimeInterpolator LINEAR_OUT_SLOW_IN;
  
  static {
    // constructed but not stored
    new LinearInterpolator();
    FAST_OUT_SLOW_IN = new FastOutSlowInInterpolator();
    FAST_OUT_LINEAR_IN = new FastOutLinearInInterpolator();
    LINEAR_OUT_SLOW_IN = new LinearOutSlowInInterpolator();
    DECELERATE = new DecelerateInterpolator();
  }
}
