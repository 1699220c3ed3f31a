/*
 * Reads elevation overlay settings from the context's theme once, at construction. It stores
 * whether the overlay is on, the overlay, accent and surface colors (each 0 when its attribute is
 * missing), and the display density.
 */
package app.theme;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renvifen.anniversaryvideomaker.photoslideshow.R;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * A config class to hold state needed for color overlays.
 */
public class ElevationOverlayConfig {

  /**
   * (float) 51 / 10 is 5.1, which rounds to 5.
   */
  public static final int DEFAULT_ELEVATION_DP = Math.round((float) 51 / 10);

  public final boolean overlayEnabled;
  public final int overlayColor;
  public final int accentColor;

  public final int surfaceColor;

  public final float density;

  public ElevationOverlayConfig(@NonNull Context context) {
    this.overlayEnabled =
        MaterialAttributes.resolveBoolean(
            context, R.attr.elevationOverlayEnabled, false);
    this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
    this.accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
    this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
    // Density converts dp to pixels: 5 dp at a density of 2.0 is 10 px.
    this.density = context.getResources().getDisplayMetrics().density;
  }

}
