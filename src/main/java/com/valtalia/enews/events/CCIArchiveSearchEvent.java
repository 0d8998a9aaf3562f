package com.valtalia.enews.events;

/**
 * Event for an archive search. It adds the search term, result and date range to the common fields
 * held by CCIEventModel.
 */
public class CCIArchiveSearchEvent extends CCIEventModel{

    private int mSearchResult;
    private String mSearchTerm;
    private String mSearchFromDate;
    private String mSearchToDate;

    /**
     * Model for Archive Search Reading Event
     * @param eventContextEnum Type of the context event
     * @param eventActionEnum triggered action
     */
    public CCIArchiveSearchEvent(CCIEventContextEnum eventContextEnum,
                                 CCIEventActionEnum eventActionEnum,
                                 String label, float value,
                                 EnvironmentInformation environmentInformation,
                                 String mSearchTerm, int mSearchResult,
                                 String mSearchFromDate, String mSearchToDate) {

        // The arguments arrive as term, result, from-date, to-date. Dates are kept as the given
        // strings, with no parsing, null or range check.
        super(eventContextEnum, eventActionEnum, label, value, environmentInformation);
        this.mSearchTerm = mSearchTerm;
        this.mSearchResult = mSearchResult;
        this.mSearchFromDate = mSearchFromDate;
        this.mSearchToDate = mSearchToDate;
    }

    /**
     * Getter for Searched Term
     *
     * @return Search Term
     */
    public String searchTerm() {
        return this.mSearchTerm;
    }

    /**
     * Getter for Search Result
     *
     * @return Search Result
     */
    public int searchResult() {
        return this.mSearchResult;
    }

    /**
     * Getter for Search Field Final Date
     *
     * @return The Final Search Date
     */
    public String searchToDate() {
        return this.mSearchToDate;
    }

    /**
     * Getter for Search Field Initial Date
     *
     * @return The Initial Search Date
     */

    public String searchFromDate() {
        return this.mSearchFromDate;
    }
}
