// Stand-in for material-intro-screen's intro activity (agency.tango.materialintroscreen, not served
// on Maven Central), written from the app's calls: a support FragmentActivity that shows the added
// SlideFragments one at a time above a bar with BACK, SKIP and NEXT buttons (the bar takes the
// slide's buttons colour). NEXT goes forward, BACK goes back (it is out of use on the first
// slide: its enter translation gets 0 there and 1 elsewhere), SKIP jumps to the last slide, and on
// the last slide NEXT reads FINISH: it calls onFinish() and finishes the activity, fading the last
// slide out if enableLastSlideAlphaExitTransition(true) was called.
package agency.tango.materialintroscreen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialIntroActivity extends FragmentActivity {
    // Fixed, so that a slide restored after a configuration change finds its container again.
    private static final int SLIDE_CONTAINER_ID = 0x00ff1001;
    private final List<SlideFragment> slides = new ArrayList<>();
    private int position = -1;
    private boolean last_slide_alpha_exit;
    private FrameLayout slide_container;
    private LinearLayout button_bar;
    private Button btn_back;
    private Button btn_skip;
    private Button btn_next;
    private ViewTranslationWrapper back_button_translation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        slide_container = new FrameLayout(this);
        slide_container.setId(SLIDE_CONTAINER_ID);
        root.addView(slide_container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        button_bar = new LinearLayout(this);
        btn_back = add_button("BACK", v -> show_slide(position - 1));
        btn_skip = add_button("SKIP", v -> show_slide(slides.size() - 1));
        View spacer = new View(this);
        button_bar.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1f));
        btn_next = add_button("NEXT", v -> {
            if (position < slides.size() - 1) {
                show_slide(position + 1);
            } else {
                finish_intro();
            }
        });
        root.addView(button_bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        back_button_translation = new ViewTranslationWrapper(btn_back);
    }

    private Button add_button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        button_bar.addView(button);
        return button;
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        if (position < 0) {
            show_slide(0);
        } else {
            update_buttons();
        }
    }

    public void enableLastSlideAlphaExitTransition(boolean enable) {
        last_slide_alpha_exit = enable;
    }

    public ViewTranslationWrapper getBackButtonTranslationWrapper() {
        return back_button_translation;
    }

    /** Called when the user leaves the last slide with FINISH, before the activity finishes. */
    public void onFinish() {
    }

    private void show_slide(int index) {
        if (index < 0 || index >= slides.size() || index == position) return;
        position = index;
        getSupportFragmentManager().beginTransaction()
                .replace(SLIDE_CONTAINER_ID, slides.get(index)).commitNow();
        update_buttons();
    }

    private void update_buttons() {
        boolean last = position == slides.size() - 1;
        btn_back.setEnabled(position > 0);
        back_button_translation.enter(position > 0 ? 1f : 0f);
        btn_skip.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
        btn_next.setText(last ? "FINISH" : "NEXT");
        int color_res = slides.get(position).buttons_color_res();
        if (color_res != 0) button_bar.setBackgroundColor(ContextCompat.getColor(this, color_res));
    }

    private void finish_intro() {
        onFinish();
        if (last_slide_alpha_exit) slide_container.animate().alpha(0f).setDuration(300).start();
        finish();
    }
}
