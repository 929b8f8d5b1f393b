/*
 * Base RxJava observer that drops every emitted item, so subclasses implement only onCompleted and
 * onError.
 */
package hk.com.quaroren.client.commonlib.rx;

import rx.Observer;

/**
 * 只处理onCompleted和onError事件并且无返回值
 */
public abstract class OnCompletedObserver<T> implements Observer<T> {

    @Override
    public void onNext(T t) {

    }

}
