package com.mivalio.utility;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text is always struck through, used for an amount that a later price replaced.
 */
public class TextViewStrikeThrough extends AppCompatTextView {

    public TextViewStrikeThrough(Context context) {
        this(context, null);
    }

    public TextViewStrikeThrough(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
