/*
 * Stand-in for the horizontal list view library (com.meetme.android.horizontallistview), which no
 * registry serves. The framework's Gallery already is an AdapterView that lays its rows side by
 * side, scrolls sideways and reports item clicks, so this hands on to it.
 */
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
