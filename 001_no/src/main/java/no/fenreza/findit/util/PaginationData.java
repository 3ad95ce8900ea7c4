package no.fenreza.findit.util;

/**
 * One page of a sorted list: from is a zero-based offset, max the page size, sortBy the property
 * to order by.
 */
public class PaginationData {

    private final int from;
    private final int max;
    private final String sortBy;
    private final boolean sortAscending;

    public PaginationData(int from, int max, String sortBy, boolean sortAscending) {
        this.from = from;
        this.max = max;
        this.sortBy = sortBy;
        this.sortAscending = sortAscending;
    }

    public int getFrom() {
        return from;
    }

    public int getMax() {
        return max;
    }

    public String getSortBy() {
        return sortBy;
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

}
