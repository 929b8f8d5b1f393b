/*
 * Declares a single no-argument callback, loadMore, for implementers.
 */
package hk.com.quaroren.client.commonview;

public interface LoadMoreListener {

    void loadMore();

}
