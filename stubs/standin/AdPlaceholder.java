package standin;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shared by the ad SDK stand-ins: the "ad" they show is a full-screen placeholder over the
 * activity; tapping it closes it.
 */
public final class AdPlaceholder
{
    private AdPlaceholder() {}

    public static TextView show(Activity activity, String label, final Runnable onClosed)
    {
        final TextView view = new TextView(activity);
        view.setText(label);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1A, 0x23, 0x7E));
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> {
            ((ViewGroup) view.getParent()).removeView(view);
            onClosed.run();
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
