// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): a small replacement written from this
// project's callers. requestEach really asks the Activity (through a headless fragment) and emits one
// Permission per name.
package com.tbruyelle.rxpermissions2;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Context mContext;
    private final RxPermissionsFragment mFragment;

    public RxPermissions(FragmentActivity activity) {
        mContext = activity;
        mFragment = getFragment(activity.getSupportFragmentManager());
    }

    public RxPermissions(Fragment fragment) {
        mContext = fragment.requireContext();
        mFragment = getFragment(fragment.getChildFragmentManager());
    }

    private RxPermissionsFragment getFragment(FragmentManager fm) {
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            // The library adds this fragment with commitNow, but this stub commits later, so any
            // request made before then waits in the fragment until its onCreate.
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                mFragment.request(mContext, permissions, emitter);
            }
        });
    }
}
