/*
 * Stand-in for com.github.mmin18:flexlayout, which no registry here serves:
 * a plain vertical LinearLayout that the layout can hold.
 */
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FlexLayout extends LinearLayout {
    public FlexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
