/*
 * Clears the fab's animating flag as soon as the hide animation starts, and calls
 * moveWithinParent(0, 0) once it finishes.
 */
package com.huawei.ahdp.control;

import android.view.animation.Animation;

class FabHideAnimationListener implements Animation.AnimationListener {
  final HwFab fab;

  FabHideAnimationListener(HwFab fab) {
    this.fab = fab;
  }

  @Override
  public void onAnimationStart(Animation arg0) {
    this.fab.animating = false;
  }

  @Override
  public void onAnimationRepeat(Animation arg0) {}

  @Override
  public void onAnimationEnd(Animation arg0) {
    // Reset the position once the animation has finished
    fab.moveWithinParent(0, 0);
  }
}
