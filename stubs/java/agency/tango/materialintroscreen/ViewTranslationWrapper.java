// Stand-in for material-intro-screen (agency.tango.materialintroscreen, not served on Maven
// Central): holds the enter translation of one of MaterialIntroActivity's buttons and applies it
// to that button; MaterialIntroActivity (stand-in) calls it with 1 when the button comes into use
// and 0 when it goes out of use.
package agency.tango.materialintroscreen;

import android.view.View;

import agency.tango.materialintroscreen.animations.IViewTranslation;

public class ViewTranslationWrapper {
    private final View view;
    private IViewTranslation enter_translation;

    ViewTranslationWrapper(View view) {
        this.view = view;
    }

    public ViewTranslationWrapper setEnterTranslation(IViewTranslation translation) {
        enter_translation = translation;
        return this;
    }

    void enter(float percentage) {
        if (enter_translation != null) enter_translation.translate(view, percentage);
    }
}
