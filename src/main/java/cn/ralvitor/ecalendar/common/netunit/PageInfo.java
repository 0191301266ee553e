/*
 * Holds the paging numbers of a paged result: page index, page size, total items and total pages.
 */
package cn.ralvitor.ecalendar.common.netunit;

public class PageInfo {
    public int page_index;
    public int page_size;
    public int total;
    public int total_page;
}
