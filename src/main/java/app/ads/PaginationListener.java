package app.ads;

/**
 * Asked by the template grid for the next page once the user scrolls near its end.
 */
public interface PaginationListener {
    /**
     * Takes no argument, so implementers track themselves which page comes next.
     */
    void onLoadMore();
}
