/*
 * A holder class whose only member is the nested ResourceLoadable contract for grid items.
 */
package com.qihoo.video.widget;

/**
 * Holds the contract of the grid's items that load their resources while shown and release them
 * when scrolled away.
 */
public class DraggableGridView {

    public interface ResourceLoadable {
        void load();

        void release();
    }
}
