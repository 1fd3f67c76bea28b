/*
 * A TextView, inflated from layout XML, that keeps the typeface its attributes set and adds the
 * bold style to it.
 */
package com.lanridor.dailynutree.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with bold text.
 */
public class MyTextViewBold extends TextView
{
    public MyTextViewBold(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
