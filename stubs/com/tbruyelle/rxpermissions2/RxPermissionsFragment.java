// Stand-in for RxPermissions' headless fragment (com.tbruyelle.rxpermissions2): a small replacement written
// from this project's callers. It asks the Activity through Fragment.requestPermissions and turns
// onRequestPermissionsResult into one Permission per name.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.ObservableEmitter;

public class RxPermissionsFragment extends Fragment {
    private final Map<Integer, String[]> mNames = new HashMap<>();
    private final Map<Integer, ObservableEmitter<Permission>> mEmitters = new HashMap<>();
    private final List<Integer> mPending = new ArrayList<>();
    private int mNextCode = 1;

    /** Answers the granted names at once; asks for the others (now, or once this fragment is created). */
    void request(Context context, String[] permissions, ObservableEmitter<Permission> emitter) {
        List<String> ask = new ArrayList<>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED) {
                emitter.onNext(new Permission(name, true, false));
            } else {
                ask.add(name);
            }
        }
        if (ask.isEmpty()) {
            emitter.onComplete();
            return;
        }
        int code = mNextCode++;
        mNames.put(code, ask.toArray(new String[0]));
        mEmitters.put(code, emitter);
        if (isAdded()) requestPermissions(mNames.get(code), code);
        else mPending.add(code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Integer code : mPending) {
            requestPermissions(mNames.get(code), code);
        }
        mPending.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String[] names = mNames.remove(requestCode);
        ObservableEmitter<Permission> emitter = mEmitters.remove(requestCode);
        if (emitter == null) return;
        // An interrupted request comes back with empty arrays: every name is then denied.
        for (int i = 0; i < names.length; i++) {
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            emitter.onNext(new Permission(names[i], granted, !granted && shouldShowRequestPermissionRationale(names[i])));
        }
        emitter.onComplete();
    }
}
