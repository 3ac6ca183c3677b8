/*
 * Settings panel for the broadcaster screen, built as a `RelativeLayout` that inflates its own
 * layout when created from XML. Before `init_gui` is called, a caller must set `mStreamer` and
 * `broadcasterActivity`. `init_gui` takes the streamer's first image filter and wires a beauty
 * slider that drives that filter's grind ratio and saves the level through `helper_functions`. The
 * close button hands visibility back to views on `broadcasterActivity`.
 */
package com.bradetro.vibolive_1.ui.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.ui.BroadcasterActivity;

import java.util.List;

public class Broadcaster_settings extends RelativeLayout{

    public Context context;
    RelativeLayout dv_settings_container;
    RelativeLayout dv_beauty_filter_menu, dv_face_filter_menu, dv_sound_filter_menu;
    RelativeLayout dv_close_broadcaster_setting;

    // beauty filter
    RelativeLayout dv_beauty_filter;
    SeekBar beauty_filter_slider;

    /**
     * Public fields filled in from outside. `filter` is set by `init_beauty_filter` and stays null
     * if the streamer is unset or has no filters.
     */
    public KSYStreamer mStreamer;
    public ImgFilterBase filter;
    public BroadcasterActivity broadcasterActivity;

    /**
     * Unlike the two XML constructors, this one only stores the context and does not inflate the
     * layout.
     */
    public Broadcaster_settings(Context context) {
        super(context);
        this.context = context;
    }

    public Broadcaster_settings(Context context,  AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Broadcaster_settings(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View.inflate(this.context, R.layout.broadcaster_settings, this);
        // Blocks the panel's children from taking focus.
        this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    }

    public void init_gui(){

        // Runs first so `filter` is resolved before the slider listener can apply a level.
        init_beauty_filter();

        dv_settings_container = findViewById(R.id.dv_settings_container);
        dv_beauty_filter_menu = findViewById(R.id.dv_beauty_filter_menu);
        dv_face_filter_menu = findViewById(R.id.dv_face_filter_menu);
        dv_sound_filter_menu = findViewById(R.id.dv_sound_filter_menu);
        dv_close_broadcaster_setting = findViewById(R.id.dv_close_broadcaster_setting);

        dv_beauty_filter = findViewById(R.id.dv_beauty_filter);
        beauty_filter_slider = findViewById(R.id.beauty_filter_slider);
        // Restores the saved level. Because this change is not from the user, the listener below
        // ignores it and does not save it again.
        beauty_filter_slider.setProgress(helper_functions.get_beauty_level(context));
        beauty_filter_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                if (!fromUser) {
                    return;
                }

                // Maps the slider position to a 0–1 ratio, for example a progress of 45 gives
                // 0.45. The level is saved even when no filter exists.
                float grindRatio = (float)progress/100;
                if (filter != null)
                    filter.setGrindRatio(grindRatio);
                helper_functions.set_beauty_level(context, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        dv_close_broadcaster_setting.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                // Depends on `broadcasterActivity` being set. Hiding the panel brings back the
                // activity's room-settings and broadcasting-entry views.
                Broadcaster_settings.this.setVisibility(View.GONE);
                broadcasterActivity.dv_broad_caster_room_settings.setVisibility(View.VISIBLE);
                broadcasterActivity.dv_broacasting_entry.setVisibility(View.VISIBLE);
            }

        });

        dv_beauty_filter_menu.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                // Shows the beauty slider area; no handler here hides it again.
                dv_beauty_filter.setVisibility(View.VISIBLE);
            }
        });
    }

    public void init_beauty_filter() {

        if (mStreamer != null) {
            // Takes the first filter in the streamer's image-texture filter list; an empty or null
            // list leaves `filter` unchanged.
            List<ImgFilterBase> filters = mStreamer.getImgTexFilterMgt().getFilter();

            if (filters != null && !filters.isEmpty()) {
                filter = filters.get(0);
            }
        }
    }
}
