// Stand-in for the blur library the app calls as imaging.ImageEffectApplier (a third-party blur
// under another name, not among the libraries the build can have): blurs the source picture with
// the radius `scale` (a box blur, three passes each way, close to a Gaussian) and shows it.
package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageEffectApplier {
    /** Pictures are blurred at most this large on their longer side; a blur needs no more. */
    private static final int MAX_SIDE = 1024;
    private static final int PASSES = 3;

    public Bitmap source;
    /** The blur radius in pixels of the source. */
    public float scale;
    /** Without it the source is shown as it is. */
    public boolean enabled;

    public ImageEffectApplier(Context context) {
    }

    public void apply(ImageView view) {
        if (source == null) {
            return;
        }
        view.setImageBitmap(enabled ? blur(source, scale) : source);
    }

    private static Bitmap blur(Bitmap picture, float radius) {
        float shrink = Math.min(1f, (float) MAX_SIDE / Math.max(picture.getWidth(), picture.getHeight()));
        Bitmap bitmap = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * shrink)),
                Math.max(1, Math.round(picture.getHeight() * shrink)), true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.round(radius * shrink);
        if (r < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, r, 1, width);
            boxBlur(buffer, pixels, height, width, r, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel of every line with the r pixels on either side (edges repeated), from
     * in to out. A line has length pixels, step apart; lines start lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / window) << 24 | (red / window) << 16 | (green / window) << 8 | blue / window;
                int leaving = in[start + clamp(i - r, length) * step];
                int entering = in[start + clamp(i + r + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }
}
