package com.huawei.ahdp.session.floating;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.ahdp.core.R;

public class LatencyIndicatorView extends FrameLayout {
    private TextView textView = null;
    private Context context = null;
    private float scale = 0.022f;
    private boolean visible = true;

    public LatencyIndicatorView(Context context2, int sw) {
        super(context2);
        this.context = context2;
        ((LayoutInflater) context2.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.float_center, this);
        this.textView = (TextView) findViewById(R.id.float_center_text);
        setBackground(getResources().getDrawable(R.drawable.float_center));
        if (this.textView != null) {
            this.textView.setTextColor(Color.parseColor("#84ff00"));
            // The size is in pixels, 2.2% of sw, truncated, so sw 1080 gives 23 px.
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((int) (((float) sw) * this.scale)));
        }
    }

    public void toggleVisibility() {
        if (this.visible) {
            // Hidden as INVISIBLE, so the text keeps its space and the background stays shown.
            this.textView.setVisibility(View.INVISIBLE);
            this.visible = false;
            return;
        }
        this.textView.setVisibility(View.VISIBLE);
        this.visible = true;
    }

    public void setLatency(int latency) {
        if (this.textView == null) {
            return;
        }
        String procu;
        String latencyStr = "" + latency;
        ForegroundColorSpan colorSpan;
        // Colour the text green, yellow or red depending on the latency
        if (latency <= 100) {
            procu = this.context.getString(R.string.hdp_net_excellent);
            colorSpan = new ForegroundColorSpan(Color.GREEN);
        } else if (latency <= 250) {
            procu = this.context.getString(R.string.hdp_net_generally);
            colorSpan = new ForegroundColorSpan(Color.YELLOW);
        } else {
            procu = this.context.getString(R.string.hdp_net_bad);
            colorSpan = new ForegroundColorSpan(Color.RED);
        }
        String text = latencyStr + "ms\r\n" + procu;
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // The span covers the whole text, so it overrides the colour set in the constructor.
        ssb.setSpan(colorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.textView.setText(ssb);
    }
}
