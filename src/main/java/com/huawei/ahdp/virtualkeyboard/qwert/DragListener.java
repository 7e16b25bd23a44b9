/*
 * Callback that receives a dragged view's translation after each drag step.
 */
package com.huawei.ahdp.virtualkeyboard.qwert;

public interface DragListener {
   void move(float translationX, float translationY);
}
