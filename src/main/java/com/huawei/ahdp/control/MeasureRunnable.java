/*
 * Reads the view's measured size into the adapter's screenWidth and screenHeight, then notifies
 * the adapter. It relies on the view having been measured at least once before it runs.
 */
package com.huawei.ahdp.control;

import android.view.View;

/**
 * Measures the view and refreshes the adapter layout with the result.
 */
class MeasureRunnable implements Runnable {
    final MyDeskAdapter adapter;
    final View view;

    MeasureRunnable(MyDeskAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void run() {
        // The measured side is fixed with an EXACTLY spec, and the other side is re-measured with
        // spec 0, which means UNSPECIFIED. The other field then takes the result.
        if (adapter.landscape) {
            // change width
            adapter.screenHeight = view.getMeasuredWidth();
            int measuredWidth = View.MeasureSpec.makeMeasureSpec(adapter.screenHeight, View.MeasureSpec.EXACTLY);
            view.measure(measuredWidth, 0);
            adapter.screenWidth = view.getMeasuredHeight();
        } else {
            // change height
            adapter.screenWidth = view.getMeasuredHeight();
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(adapter.screenWidth, View.MeasureSpec.EXACTLY);
            view.measure(0, measuredHeight);
            adapter.screenHeight = view.getMeasuredWidth();
        }
        adapter.notifyDataSetChanged();
    }
}
