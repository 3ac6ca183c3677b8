/*
 * Shows one image full screen, animating from the caller's ImageView through a shared-element
 * transition. A caller uses start, which puts the image URL in an intent extra and pairs its
 * ImageView with a fixed transition name. onCreate gives the viewer's ImageView that same name so
 * the animation links the two, then loads the image with Glide. When the viewer reports it was
 * closed, the activity finishes, fading back where the platform supports it.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.transition.Fade;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.nshmura.snappyimageviewer.SnappyImageViewer;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;

public class ImageViewerActivity extends Activity {
    /**
     * Has to be identical in start and onCreate, because a scene transition only matches views
     * whose transition names are equal.
     */
    private static final String TRANSITION_NAME_PHOTO = "TRANSITION_NAME_PHOTO";
    private static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";

    /**
     * The URL extra and the shared-element options travel in one launch; on platforms without
     * scene transitions the compat call starts the activity without the animation.
     */
    public static void start(@NonNull Activity activity, @NonNull String imageUrl, @NonNull ImageView sharedElement) {
        Intent intent = new Intent(activity, ImageViewerActivity.class);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair.create((View) sharedElement, TRANSITION_NAME_PHOTO)).toBundle();
        ActivityCompat.startActivity(activity, intent, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if that order is
        // reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_viewer);

        // Launching without this extra leaves imageURL null and the equalsIgnoreCase call below
        // throws, so the activity expects to be started through start.
        String imageURL = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        SnappyImageViewer viewer = findViewById(R.id.snappy_image_viewer);
        RequestOptions options;
        RequestOptions remote_options;
        RequestBuilder requestBuilder;
        // "local" means the current user's own stored profile picture
        if (imageURL.equalsIgnoreCase("local")) {
            options = new RequestOptions()
                    .fitCenter()
                    .error(R.mipmap.profile_icon)
                    .priority(Priority.HIGH);


            Glide.with(this)
                    .asBitmap()
                    .load(helper_functions.get_my_profile_pic_array_byte(this))
                    .apply(options)
                    .into(viewer.getImageView());

        } else {
            // Remote images bypass both Glide's memory cache and its disk cache, so each opening
            // fetches the URL again.
            remote_options = new RequestOptions()
                    .fitCenter()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .priority(Priority.HIGH);

            // The check is case-sensitive: "a.gif" is decoded as an animated GIF, while "a.GIF"
            // takes the default load path.
            if (imageURL.endsWith(".gif")) {
                requestBuilder=Glide.with(this)
                        .asGif()
                        .load(imageURL) ;
                requestBuilder.apply(remote_options)
                        .into(viewer.getImageView());
            } else {
                Glide.with(this)
                        .load(imageURL)
                        .apply(remote_options)
                        .into(viewer.getImageView());

            }


        }
        ImageViewerActivity activity = this;
        // On LOLLIPOP and above the return transition becomes a fade before finishing;
        // finishAfterTransition runs it there, and on older versions it simply finishes.
        viewer.addOnClosedListener(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setSharedElementReturnTransition(new Fade(Fade.IN));
            }
            ActivityCompat.finishAfterTransition(activity);
        });
        ViewCompat.setTransitionName(viewer.getImageView(), TRANSITION_NAME_PHOTO);
    }

}
