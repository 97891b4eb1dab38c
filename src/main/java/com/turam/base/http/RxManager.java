/*
 * Shared helper that runs an Observable's work on the io scheduler and delivers each item to the
 * consumer on the Android main thread. It prints any error's stack trace instead of passing it on.
 */
package com.turam.base.http;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RxManager {
    private static final RxManager INSTANCE = new RxManager();

    public static RxManager getInstance() {
        return INSTANCE;
    }

    // io 线程执行, 主线程回调; 错误只打印
    public <T> Disposable subscribe(Observable<T> observable, Consumer<T> consumer) {
        // The returned Disposable is the only handle for cancelling; AccountModel and
        // LoginViewModel ignore it, so their work runs to the end.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, Throwable::printStackTrace);
    }
}
