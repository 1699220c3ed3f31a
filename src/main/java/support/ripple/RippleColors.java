/*
 * Checks ripple colors and state sets. validateRippleColor turns null into a transparent list and
 * logs a warning for one color combination. hasEnabledAndActiveState reports whether a state set
 * is both enabled and active.
 */
package support.ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RippleColors {

    public static final int[] enabledPressedStates = new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed};
    @VisibleForTesting
    public static final String TAG = RippleColors.class.getSimpleName();

    @NonNull
    public static ColorStateList validateRippleColor(@Nullable ColorStateList rippleColor) {

        if (rippleColor == null) {
            return ColorStateList.valueOf(Color.TRANSPARENT);
        }

        // The warning fires only on API 22 through 27, when the default color is fully transparent
        // but the enabled-and-pressed color is not. The list is returned unchanged either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1
                && Color.alpha(rippleColor.getDefaultColor()) == 0
                && Color.alpha(rippleColor.getColorForState(enabledPressedStates, 0)) != 0) {
            Log.w(
                    TAG,
                    "Use a non-transparent color for the default color as it will be used to finish"
                            + " ripple animations.");
        }

        return rippleColor;
    }

    public static boolean hasEnabledAndActiveState(@NonNull int[] stateSet) {
        boolean enabledStateFound = false;
        boolean activeStateFound = false;
        // Order does not matter, and focused, pressed or hovered each count as active. An empty
        // array returns false.
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabledStateFound = true;
            } else if (state == android.R.attr.state_focused
                    || state == android.R.attr.state_pressed
                    || state == android.R.attr.state_hovered) {
                activeStateFound = true;
            }
        }

        return enabledStateFound && activeStateFound;
    }
}
