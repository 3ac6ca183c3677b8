package com.bradetro.vibolive_1.ui_extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradetro.vibolive_1.R;

/**
 * An ImageView whose picture is drawn inside the largest circle that fits the view.
 */
public class CircularImageView extends ImageView {

    private final Path circle_path = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        circle_path.reset();
        circle_path.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle_path);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Loads the picture at url into this view; the default profile picture shows if it fails.
     */
    public void download_image_from(String url) {
        RequestOptions options = new RequestOptions().centerCrop().error(R.mipmap.default_profile_pic);
        Glide.with(getContext()).load(url).apply(options).into(this);
    }
}
