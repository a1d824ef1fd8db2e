/*
 * Adapts RxLifecycle binding to the concrete provider type and builds Observable transformers on
 * top of it. The bind methods cast the provider to RxAppCompatActivity or RxFragment and return
 * that component's own LifecycleTransformer. Any other provider makes them throw
 * IllegalArgumentException. Each transformer method makes upstream work subscribe on the io
 * scheduler and deliver results on the Android main thread. It then ties the subscription to the
 * lifecycle through the matching bind method.
 */
package app.lifecycle;

import app.StringDecoder;
import com.trello.rxlifecycle3.LifecycleProvider;
import com.trello.rxlifecycle3.LifecycleTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle3.components.support.RxFragment;

public class RxLifecycleUtils {
	
    /**
     * Accepts either an activity or a support fragment; the returned transformer ends the stream
     * at the lifecycle event that RxLifecycle pairs with the point where it is bound.
     */
    public static <T> LifecycleTransformer<T> bindToLifecycle(LifecycleProvider lifecycle) {

        if (lifecycle instanceof RxAppCompatActivity) {
            return ((RxAppCompatActivity)lifecycle).bindToLifecycle();
        } else if (lifecycle instanceof RxFragment) {
            return ((RxFragment)lifecycle).bindToLifecycle();
        } else {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Only an RxAppCompatActivity qualifies here, even though the parameter is the general
     * provider type; a fragment provider throws.
     */
    public static <T> LifecycleTransformer<T> bindUntilActivityEvent(LifecycleProvider lifecycle, ActivityEvent event) {

        if (lifecycle instanceof RxAppCompatActivity) {
            return ((RxAppCompatActivity)lifecycle).bindUntilEvent(event);
        } else {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static <T> LifecycleTransformer<T> bindUntilFragmentEvent(LifecycleProvider lifecycle, FragmentEvent event) {

        if (lifecycle instanceof RxFragment) {
            return ((RxFragment)lifecycle).bindUntilEvent(event);
        } else {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static <T> ObservableTransformer<T, T> lifecycleTransformer(LifecycleProvider lifecycle) {

        return new ObservableTransformer<T, T>() {

            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {

                // The binding is looked up each time apply runs, so a provider of the wrong type
                // fails when the transformer is composed into a stream, not when this method is
                // called. The lifecycle binding is composed after the scheduler switches.
                return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle(lifecycle));
            }
        };
    }
	
    public static <T> ObservableTransformer<T, T> activityEventTransformer(LifecycleProvider lifecycle, ActivityEvent event) {

        return new ObservableTransformer<T, T>() {

            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {

                return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .compose(bindUntilActivityEvent(lifecycle, event));
            }
        };
    }

    /**
     * Fragment counterpart of activityEventTransformer; the provider must be an RxFragment or
     * composing throws.
     */
    public static <T> ObservableTransformer<T, T> fragmentEventTransformer(LifecycleProvider lifecycle, FragmentEvent event) {

        return new ObservableTransformer<T, T>() {

            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {

                return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .compose(bindUntilFragmentEvent(lifecycle, event));
            }
        };
    }
}
