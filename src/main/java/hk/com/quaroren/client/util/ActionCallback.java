/*
 * Callback reporting that an action finished, either normally or with an error.
 */
package hk.com.quaroren.client.util;

public interface ActionCallback {

    public void onCompleted();
    
    public void onError(Throwable e);
    
}
