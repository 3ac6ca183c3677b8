/*
 * Runs a five-slide onboarding screen on top of MaterialIntroActivity and records that the intro
 * was completed. Slides appear in the order of the addSlide calls, and the back button fades in as
 * the user pages forward. onFinish lets the library finish first and then writes the completion
 * flag through helper_functions.
 */
package com.bradetro.vibolive_1.ui;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.SlideFragmentBuilder;
import agency.tango.materialintroscreen.animations.IViewTranslation;

import android.os.Bundle;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.view.View;

import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;

public class IntroActivity extends MaterialIntroActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the library's alpha exit transition for the final slide.
        enableLastSlideAlphaExitTransition(true);

        getBackButtonTranslationWrapper()
                .setEnterTranslation(new IViewTranslation() {
                    @Override
                    public void translate(View view, @FloatRange(from = 0, to = 1) float percentage) {
                        view.setAlpha(percentage);
                    }
                });


        // Every slide shares the same overlay background and button colour; only the image, title
        // and description change from one slide to the next.
        addSlide(new SlideFragmentBuilder()
                        .backgroundColor(R.color.black_overlay_intro)
                        .buttonsColor(R.color.mjahul_top_bg_color)

                        .image(R.mipmap.screen_1_en)
                        .title(getString(R.string.str_welcome_to_vibo_live))
                        .description(getString(R.string.str_intro_p1_desc))
                        .build());
        addSlide(new SlideFragmentBuilder()
                        .backgroundColor(R.color.black_overlay_intro)
                        .buttonsColor(R.color.mjahul_top_bg_color)

                        .image(R.mipmap.screen_2_en)
                        .title(getString(R.string.str_random_call))
                        .description(getString(R.string.str_random_call_desc))
                        .build());
        addSlide(new SlideFragmentBuilder()
                        .backgroundColor(R.color.black_overlay_intro)
                        .buttonsColor(R.color.mjahul_top_bg_color)
                        .image(R.mipmap.screen_3_en)
                        .title(getString(R.string.str_mnu_featured))
                        .description(getString(R.string.str_featured_desc))
                        .build());


        // The fourth slide sets no title, so it is built from its image and description alone.
        addSlide(new SlideFragmentBuilder()
                        .backgroundColor(R.color.black_overlay_intro)
                        .buttonsColor(R.color.mjahul_top_bg_color)
                        .image(R.mipmap.screen_4_en)
                        .description(getString(R.string.str_intro_p4_desc))
                        .build());
        addSlide(new SlideFragmentBuilder()
                        .backgroundColor(R.color.black_overlay_intro)
                        .buttonsColor(R.color.mjahul_top_bg_color)
                        .title(getString(R.string.str_good_job))
                        .description(getString(R.string.str_intro_p5_desc))
                        .image(R.mipmap.screen_5_en)
                        .build());
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Written after the library's own finish handling; within this class it is the only place
        // the intro is marked done.
        helper_functions.set_the_intro_done(this);

    }
}
