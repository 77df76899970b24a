package org.ql.views.pagerindicator;

/**
 * Supplies one icon resource id per page, looked up by page index.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    int getCount();
}
