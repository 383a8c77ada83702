/*
 * Callback that receives a fragment's vertical scroll offset, plus flags for the first scroll and
 * for dragging.
 */
package com.jallevan.Quantofa.Interfaces;

public interface FragmentScrollListener {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
}
