/*
 * Adapts an RxJava Observer to five abstract hooks that subclasses implement, and checks the
 * server status code before a value reaches onSuccess. A BaseBean with code 0 goes to onSuccess.
 * Any other code first goes to onToast with the server message, and 401 also clears the stored
 * token. Errors and completion go straight to onFail and onFinish.
 */
package com.veltefen.bighealthjava.network;

import com.veltefen.bighealthjava.beans.BaseBean;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ObserverManager <T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
        onDisposable(d);
    }

    @Override
    public void onNext(T value) {
        // A value that is not a BaseBean reaches no hook at all.
        if(value instanceof BaseBean){
            BaseBean model = (BaseBean)value;
            if(model.getCode() == 0){
                onSuccess(value);
            }else {
                System.out.println("---->>>> error code = " + model.getCode());
                // onToast runs before the code-specific branch for every non-zero code, including
                // 401 and 500.
                onToast(model.getMsg());
                switch (model.getCode()){
                    case 401:
                        System.out.println("--->>> errcode = 401");
                        // Writing an empty token means RetrofitManager's interceptor sends an
                        // empty Authorization header on later requests until a new token is
                        // stored.
                        PreferenceHelper.putString(Const.BH_TOKEN , "");
                        break;
                    case 500:
                        System.out.println("--->>> errcode = 500");
                        break;
                    default:
                        System.out.println("--->>> errcode = " + model.getCode());
                        break;
                }
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        onFail(e);
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    public abstract void onDisposable(Disposable d);
    public abstract void onSuccess(T value);
    public abstract void onFail(Throwable e);
    public abstract void onFinish();
    public abstract void onToast(String msg);
}
