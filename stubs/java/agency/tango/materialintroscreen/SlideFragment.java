// Stand-in for material-intro-screen's slide (agency.tango.materialintroscreen, not served on Maven
// Central): a support Fragment that shows its image, then its title (if it has one) and its
// description, centred on its background colour.
package agency.tango.materialintroscreen;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlideFragment extends Fragment {
    static final String ARG_BACKGROUND_COLOR = "background_color";
    static final String ARG_BUTTONS_COLOR = "buttons_color";
    static final String ARG_IMAGE = "image";
    static final String ARG_TITLE = "title";
    static final String ARG_DESCRIPTION = "description";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        if (args.getInt(ARG_BACKGROUND_COLOR) != 0) {
            root.setBackgroundColor(ContextCompat.getColor(getActivity(), args.getInt(ARG_BACKGROUND_COLOR)));
        }
        if (args.getInt(ARG_IMAGE) != 0) {
            ImageView image = new ImageView(getActivity());
            image.setImageResource(args.getInt(ARG_IMAGE));
            image.setAdjustViewBounds(true);
            root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f));
        }
        String title = args.getString(ARG_TITLE);
        if (title != null) {
            TextView tv_title = new TextView(getActivity());
            tv_title.setText(title);
            tv_title.setTextSize(22);
            tv_title.setTypeface(Typeface.DEFAULT_BOLD);
            tv_title.setTextColor(Color.WHITE);
            tv_title.setGravity(Gravity.CENTER);
            tv_title.setPadding(0, pad, 0, 0);
            root.addView(tv_title);
        }
        TextView tv_description = new TextView(getActivity());
        tv_description.setText(args.getString(ARG_DESCRIPTION));
        tv_description.setTextSize(16);
        tv_description.setTextColor(Color.WHITE);
        tv_description.setGravity(Gravity.CENTER);
        tv_description.setPadding(0, pad / 2, 0, 0);
        root.addView(tv_description);
        return root;
    }

    int buttons_color_res() {
        return getArguments().getInt(ARG_BUTTONS_COLOR);
    }
}
