// Stand-in for material-intro-screen's view translation type (agency.tango.materialintroscreen,
// not served on Maven Central): how a view follows the progress (0 to 1) of a slide change.
package agency.tango.materialintroscreen.animations;

import android.view.View;

public interface IViewTranslation {
    void translate(View view, float percentage);
}
