// Stand-in for the Alerter library (com.tapadoo.alerter, not served on Maven Central), written from
// the app's calls: a banner with an icon, a bold title and a text on a coloured background, laid
// over the top of the activity's window (its decor view). A new banner replaces the one showing.
// It is removed after its duration; a tap runs the click listener and removes it.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Alerter {
    private static final Object BANNER_TAG = new Object();
    private final Activity activity;
    private int icon_res;
    private CharSequence title;
    private CharSequence text;
    private int background_color_res;
    private long duration = 3000;
    private View.OnClickListener click_listener;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setIcon(int iconRes) {
        icon_res = iconRes;
        return this;
    }

    public Alerter setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public Alerter setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        background_color_res = colorRes;
        return this;
    }

    public Alerter setDuration(long milliseconds) {
        duration = milliseconds;
        return this;
    }

    public Alerter setOnClickListener(View.OnClickListener listener) {
        click_listener = listener;
        return this;
    }

    /** Shows the banner; call on the main thread. */
    public void show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View old = decor.findViewWithTag(BANNER_TAG);
        if (old != null) decor.removeView(old);

        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout banner = new LinearLayout(activity);
        banner.setTag(BANNER_TAG);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding(pad, pad * 2, pad, pad);
        if (background_color_res != 0) {
            banner.setBackgroundColor(activity.getResources().getColor(background_color_res, activity.getTheme()));
        }
        if (icon_res != 0) {
            ImageView iv = new ImageView(activity);
            iv.setImageResource(icon_res);
            banner.addView(iv, new LinearLayout.LayoutParams(pad * 2, pad * 2));
        }
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView tv_title = new TextView(activity);
        tv_title.setText(title);
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        tv_title.setTextColor(Color.WHITE);
        TextView tv_text = new TextView(activity);
        tv_text.setText(text);
        tv_text.setTextColor(Color.WHITE);
        texts.addView(tv_title);
        texts.addView(tv_text);
        banner.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Runnable remove = () -> {
            if (banner.getParent() == decor) decor.removeView(banner);
        };
        banner.setOnClickListener(v -> {
            if (click_listener != null) click_listener.onClick(v);
            remove.run();
        });
        // The banner appears and goes at once in this stub, unlike Alerter, which slides it in
        // from the top of the screen and slides it out again.
        decor.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        banner.postDelayed(remove, duration);
    }
}
