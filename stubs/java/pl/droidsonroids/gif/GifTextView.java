// Stand-in for android-gif-drawable's GifTextView (pl.droidsonroids.gif): the library decodes GIFs
// with a native library that cannot be loaded on this host (the JVM under Robolectric), so this is
// a plain TextView; a GIF set as its background shows as a still picture.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GifTextView extends TextView {

    public GifTextView(Context context) {
        super(context);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
