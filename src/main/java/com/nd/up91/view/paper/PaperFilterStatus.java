package com.nd.up91.view.paper;

/**
 * Why the paper list loads: first page with the saved filter, a new filter, or the next page.
 */
public enum PaperFilterStatus {
    /**
     * Passed by PaperInfosActivity once the user confirms the filter dialog.
     */
    Init, Filter, Scroll
}
