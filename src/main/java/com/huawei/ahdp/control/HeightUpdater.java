/*
 * Once measurement has run, stores the expanded height as the sum of all children's measured
 * heights plus the header's measured height.
 */
package com.huawei.ahdp.control;

class HeightUpdater implements Runnable {
  final ExpandableView view;

HeightUpdater(ExpandableView view) {
    this.view = view;
}

@Override
public void run() {
    int height = 0;

    for (int i = 0; i < view.getChildCount(); i++) {
        height += view.getChildAt(i).getMeasuredHeight();
    }
    view.expandedHeight = height + view.header.getMeasuredHeight();
    }
}
