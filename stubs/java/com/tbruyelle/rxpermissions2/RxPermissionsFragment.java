// Part of the RxPermissions stand-in (com.tbruyelle.rxpermissions2): the headless fragment that asks the
// platform for permissions and hands each answer to the waiting Observable.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.reactivex.ObservableEmitter;

/**
 * AgentWeb's library fragment calls setRetainInstance(true), but this one is not retained, so an
 * answer that arrives after a configuration change finds no pending emitter and the Observable
 * never completes.
 */
public class RxPermissionsFragment extends Fragment {

    private final SparseArray<ObservableEmitter<Permission>> pending = new SparseArray<>();
    private int nextRequestCode = 42;

    void request(String[] permissions, ObservableEmitter<Permission> emitter) {
        int requestCode = nextRequestCode++;
        pending.put(requestCode, emitter);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        ObservableEmitter<Permission> emitter = pending.get(requestCode);
        if (emitter == null) {
            return;
        }
        pending.remove(requestCode);
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            emitter.onNext(new Permission(permissions[i], granted,
                    !granted && shouldShowRequestPermissionRationale(permissions[i])));
        }
        emitter.onComplete();
    }
}
