package app.adapters;

import android.view.View;

/**
 * Callback for item click events.
 */
public interface ItemClickCallback<T> {

  /**
   * Reports the view that was clicked and the item bound to it.
   */
  void onItemClick(View caller, T item);
}
