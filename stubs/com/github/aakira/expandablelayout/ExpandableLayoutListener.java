// Stand-in for the expandable layout library (com.github.aakira:expandable-layout): what a
// listener hears as a layout opens and closes.
package com.github.aakira.expandablelayout;

public interface ExpandableLayoutListener {
    void onPreOpen();

    void onPreClose();

    void onOpened();

    void onClosed();
}
