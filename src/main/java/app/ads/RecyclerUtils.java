/*
 * Gives a RecyclerView a new DefaultItemAnimator for its add, remove and move animations.
 */
package app.ads;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerUtils {

    public static void setDefaultAnimator(RecyclerView recyclerView) {

        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }
}
