package app.lifecycle;

import app.StringDecoder;
import a.n.a.b_2;
import a.n.a.c_2;

import b.a.h_2;
import b.a.k;
import b.a.l;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle3.components.support.RxFragment;

public class RxLifecycleUtils {
	
    public static <T> c_2<T> bindToLifecycle(b_2 lifecycle) {

        if (lifecycle instanceof RxAppCompatActivity) {
            return ((RxAppCompatActivity)lifecycle).bindToLifecycle();
        } else if (lifecycle instanceof RxFragment) {
            return ((RxFragment)lifecycle).bindToLifecycle();
        } else {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static <T> c_2<T> bindUntilActivityEvent(b_2 lifecycle, ActivityEvent event) {

        if (lifecycle instanceof RxAppCompatActivity) {
            return ((RxAppCompatActivity)lifecycle).bindUntilEvent(event);
        } else {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static <T> c_2<T> bindUntilFragmentEvent(b_2 lifecycle, FragmentEvent event) {

        if (lifecycle instanceof RxFragment) {
            return ((RxFragment)lifecycle).bindUntilEvent(event);
        } else {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public static <T> l<T, T> lifecycleTransformer(b_2 lifecycle) {

        return new l<T, T>() {

            @Override
            public k<T> a(h_2<T> upstream) {

                return upstream.X(b.a.z.a_2.b())
                        .J(b.a.q.b.a_2.a())
                        .k(bindToLifecycle(lifecycle));
            }
        };
    }
	
    public static <T> l<T, T> activityEventTransformer(b_2 lifecycle, ActivityEvent event) {

        return new l<T, T>() {

            @Override
            public k<T> a(h_2<T> upstream) {

                return upstream.X(b.a.z.a_2.b())
                        .J(b.a.q.b.a_2.a())
                        .k(bindUntilActivityEvent(lifecycle, event));
            }
        };
    }

    public static <T> l<T, T> fragmentEventTransformer(b_2 lifecycle, FragmentEvent event) {

        return new l<T, T>() {

            @Override
            public k<T> a(h_2<T> upstream) {

                return upstream.X(b.a.z.a_2.b())
                        .J(b.a.q.b.a_2.a())
                        .k(bindUntilFragmentEvent(lifecycle, event));
            }
        };
    }
}
