// Stand-in for Android-SpinKit's SpinKitView, which no registry serves: a plain indeterminate
// ProgressBar, enough for the layout that shows it and the fragment that hides it.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
