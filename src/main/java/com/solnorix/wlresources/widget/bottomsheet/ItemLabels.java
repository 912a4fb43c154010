package com.solnorix.wlresources.widget.bottomsheet;

/**
 * Labels of the list items.
 */
public interface ItemLabels {

    // Return a title.
    interface Titled {
        /**
         * setItems shows a list of these items with a close button. Each row takes its label from
         * getTitle().
         */
        CharSequence getTitle();
    }

    /**
     * An item with a text and a subtext.
     */
    interface SubtitledItem {
        /**
         * Text of the item.
         *
         * @return label.
         */
        CharSequence getText();

        /**
         * This is like a SubText of a list item.
         *
         * @return sub label.
         */
        CharSequence getSubtext();
    }

}
