// Stand-in for the PaintView library (com.lht.paintview, not served on Maven Central), written from
// the app's use: the app only places it in its layouts and looks it up by id, and never starts
// drawing, so this is a plain transparent view that leaves touches to the views under it.
package com.lht.paintview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PaintView extends View {
    public PaintView(Context context) {
        super(context);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
