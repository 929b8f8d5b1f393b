/*
 * Computes the page count by rounding the division up, so 25 records at 10 per page give 3 and 20
 * give 2. Non-positive inputs give 0.
 */
package hk.com.quaroren.client.util;

public class PageUtil {

    public static int getPageCount(int recordTotalCount, int pageSize) {
        int pageCount = 0;
        do {
            if (recordTotalCount <= 0 || pageSize <= 0) {
                break;
            }

            if (recordTotalCount % pageSize == 0) {
                pageCount = recordTotalCount / pageSize;
            } else {
                pageCount = recordTotalCount / pageSize + 1;
            }
        } while (false);

        return pageCount;
    }
}
