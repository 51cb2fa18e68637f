package com.pellatec.view.tools;

/**
 * A view that FilterView refreshes after the user applies a filter.
 */
public interface ViewWithFilter {

    /**
     * Reloads from the start with the filter's new values.
     */
    void refreshDataFromFilter();

}
