package com.lanvavel.swp.tablefixheaders;

/**
 * Told by {@link TableFixHeaders} whenever its vertical scroll position changes.
 */
public interface ICustomScrollListener {

    /**
     * @param scrollY    the new vertical scroll offset in pixels
     * @param maxScrollY the largest vertical offset the table can reach
     */
    void scrollData(int scrollY, int maxScrollY);
}
