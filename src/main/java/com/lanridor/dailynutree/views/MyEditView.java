/*
 * An EditText with only the constructor used when it is inflated from layout XML.
 */
package com.lanridor.dailynutree.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditView extends EditText
{
    public MyEditView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
