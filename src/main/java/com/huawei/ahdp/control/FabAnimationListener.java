/*
 * Keeps the fab's animating flag true while the animation runs and clears it again when the
 * animation ends.
 */
package com.huawei.ahdp.control;

import android.view.animation.Animation;

class FabAnimationListener implements Animation.AnimationListener {
  final HwFab fab;
  FabAnimationListener(HwFab fab) {
    this.fab = fab;
  }

  @Override
  public void onAnimationStart(Animation arg0) {
    fab.animating = true;
  }

  @Override
  public void onAnimationRepeat(Animation arg0) {
  }

  @Override
  public void onAnimationEnd(Animation arg0) {
    fab.animating = false;
  }
}
