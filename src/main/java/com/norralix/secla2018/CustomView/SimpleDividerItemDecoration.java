package com.norralix.secla2018.CustomView;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * A thin line between rows: the theme's list divider.
 */
public class SimpleDividerItemDecoration extends DividerItemDecoration {

    public SimpleDividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
