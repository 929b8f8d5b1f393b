/*
 * Error emitted by BaseHttpQuery's Rx request methods when no network is available.
 */
package hk.com.quaroren.client.business.http;

public class NoNetworkException extends Exception {
    public NoNetworkException() {
        super("No network");
    }
}
