/*
 * A counter widget with minus and plus buttons around a text field, holding an integer from 1 to
 * 9999 in currentValue. A button click steps currentValue and writes it into the field. Every text
 * change is parsed back and clamped, so the field and currentValue stay in range. afterTextChanged
 * re-enables a button once the value moves off its bound, and setEnabled dims or restores all
 * three children together.
 */
package com.huawei.ahdp.settings;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.ahdp.core.R;

import java.util.Locale;

public class PrinterSettingView extends LinearLayout implements View.OnClickListener, TextWatcher {

    private TextView plusButton;
    private TextView minusButton;
    private EditText inputField;

    /**
     * Inclusive bounds for currentValue and for the text left in the field.
     */
    private int maxValue = 9999;
    private int minValue = 1;

    private int currentValue = minValue;

    public PrinterSettingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.add_sub_layout, this);
        plusButton = (TextView) findViewById(R.id.ic_plus);
        minusButton = (TextView) findViewById(R.id.ic_minus);
        inputField = (EditText) findViewById(R.id.et_input);

        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        inputField.clearFocus();
        inputField.addTextChangedListener(this);

        // Setting the text here already runs onTextChanged, which sets currentValue from the
        // field.
        inputField.setText(formatValue(minValue));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
        int value;
        try {
            // The whole field is parsed, not just the changed span; empty or non-numeric text,
            // e.g. after deleting every digit, shows a toast and resets to 1, and 12345 is clamped
            // to 9999.
            value = Integer.parseInt(inputField.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "exception", Toast.LENGTH_SHORT).show();
            // setText inside this callback runs onTextChanged again with valid text before this
            // call continues.
            inputField.setText(minValue + "");
            value = minValue;
        }
        if (value < minValue) {
            currentValue = minValue;
            inputField.setText(minValue + "");
        } else if (value > maxValue) {
            currentValue = maxValue;
            inputField.setText(currentValue + "");
        } else {
            currentValue = value;
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Buttons are only re-enabled here; they are disabled in onClick when a press lands on a
        // bound.
        if (currentValue > minValue) {
            minusButton.setEnabled(true);
        }
        if (currentValue < maxValue) {
            plusButton.setEnabled(true);
        }
    }

    private String formatValue(int value) {
        return String.format(Locale.getDefault(), "%d", value);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ic_plus) {
            if (currentValue < maxValue) {
                // The pre-increment updates currentValue before formatting, e.g. 5 becomes 6; the
                // setText then runs onTextChanged, which parses the field again.
                inputField.setText(formatValue(++currentValue));
            } else {
                // A press at 9999 only disables the button, and afterTextChanged enables it again
                // once the value drops below the bound.
                plusButton.setEnabled(false);
            }
        } else if (id == R.id.ic_minus) {
            if (currentValue > minValue) {
                inputField.setText(formatValue(--currentValue));
            } else {
                minusButton.setEnabled(false);
            }
        } else if (id == R.id.et_input) {
            inputField.setSelection(inputField.getText().toString().length());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        plusButton.setEnabled(enabled);
        minusButton.setEnabled(enabled);
        inputField.setEnabled(enabled);

        plusButton.setAlpha(enabled ? 1f : 0.3f);
        minusButton.setAlpha(enabled ? 1f : 0.3f);
        inputField.setAlpha(enabled ? 1f : 0.3f);
    }

}
