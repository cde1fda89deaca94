/*
 * A process-wide event bus. Posts go into a serialized PublishSubject, so calls from several
 * threads are delivered one at a time, and subscribers only see events posted after they
 * subscribe. The string and int constants are shared event values for posters and subscribers to
 * compare against.
 */
package com.selbeno.loopinkit.utils;

import com.selbeno.loopinkit.network.ApiException;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {

    //消息总线
    private final Subject<Object, Object> bus;

    public RxBus() {
        bus = new SerializedSubject<>(PublishSubject.create());
    }

    private volatile static RxBus defaultInstance;

    //单例RxBus
    public static RxBus getInstance() {
        // Double-checked locking on the volatile field. The local copy means the fast path reads
        // the field once.
        RxBus rxBus = defaultInstance;
        if (rxBus == null) {
            synchronized (RxBus.class) {
                rxBus = defaultInstance;
                if (defaultInstance == null) {
                    rxBus = new RxBus();
                    defaultInstance = rxBus;
                }
            }
        }
        return rxBus;
    }

    //发送消息
    public void post(Object obj) {
        bus.onNext(obj);
    }

    //发送API错误消息
    public void postApiException(ApiException e){
        bus.onNext(e);
    }

    //发送Throwable消息
    public void postThrowable(Throwable throwable){
        bus.onNext(throwable);
    }

    //根据传递的 eventType 类型返回特定类型(eventType)的 被观察者
    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType passes instances of eventType and its subclasses, so subscribing with
        // Object.class receives every event.
        return bus.ofType(eventType);
    }

    public Observable<Object> toObservable() {
        return bus;
    }

    public static final String POST_FRAGMENT_SHOW_BLUR = "post_fragment_show_blur";
    public static final String POST_LIKE_RELOAD = "post_like_reload";
    public static final String ME_FRAGMENT_RELOAD = "me_fragment_reload";
    public static final String GOOGLE_PAY_SUCCESS = "google_pay_success";
    public final static int NIM_LOGIN = 1001;
}
