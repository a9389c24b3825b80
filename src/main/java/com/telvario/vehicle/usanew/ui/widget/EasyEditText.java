/*
 * An AppCompatEditText with two shortcuts: isEmpty is true only for zero-length text, and getValue
 * returns the text as an untrimmed String.
 */
package com.telvario.vehicle.usanew.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EasyEditText extends AppCompatEditText {
    public EasyEditText(Context context) {
        super(context);
    }

    public EasyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isEmpty() {
        return length() == 0;
    }

    public String getValue() {
        return getText().toString();
    }
}
