package app.mvp;

import com.trello.rxlifecycle3.LifecycleProvider;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Presenter 基类
 *
 */
public abstract class BasePresenter<M extends Model, V extends MvpView> {
    // View 引用 - 方法调用需要判空处理
    public V view;
    public M model;
    public CompositeDisposable disposables;

    public BasePresenter() {
        this.model = createModel();
    }

    /**
     * 构造Model实例
     *
     * @return M extends Model
     */
    public abstract M createModel();

    /**
     * Presenter依赖View
     */
    public void attachView(V view) {
        this.view = view;
    }

    /**
     * Presenter解除视图依赖
     */
    public void detachView() {
        cancelRequests();
        this.view = null;
    }

    /**
     * 获取可绑定生命周期的View
     *
     * @return 可绑定生命周期的View
     */
    public <T> LifecycleProvider<T> getLifecycleView() {
        return view != null && view instanceof LifecycleProvider ? (LifecycleProvider) view : null;
    }

    /**
     * 获取view
     *
     * @return view
     */
    public V getView() {
        return view;
    }

    /**
     * 获取model
     *
     * @return model
     */
    public M getModel() {
        return model;
    }

    /**
     * 取消订阅的网络请求
     */
    public void cancelRequests() {
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
