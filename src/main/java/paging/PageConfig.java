package paging;

/**
 * Where a paged list starts: its first page number and whether more pages are assumed before the
 * first answer says otherwise.
 */
public class PageConfig {
	public static final int firstPage = 1;
	public static final boolean hasMore = true;
}
