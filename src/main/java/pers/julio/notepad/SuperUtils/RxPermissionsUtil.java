/*
 * Requests runtime permissions through RxPermissions and sorts each result into one of three
 * listener callbacks. It also shows a confirm dialog that leads to the permission settings. The
 * two requestPermissions overloads do the same work for an activity host or a fragment host.
 * requestEach emits one Permission per requested name, so the listener is called once for each
 * permission, not once for the whole set. Cancelling the dialog shows a toast and, if asked, ends
 * the process.
 */
package pers.julio.notepad.SuperUtils;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class RxPermissionsUtil {

    /**
     * One callback per result: granted, denied while the system may still ask again, and denied
     * with no further prompts.
     */
    public interface OnRequestPermissionListener {
        void onPermissionsAgree(Permission permission);
        void onPermissionsFailCloseAsk();
        void onShouldShowRequestPermissionRationale();
    }

    public static void requestPermissions(FragmentActivity activity, String[] permissions,final OnRequestPermissionListener listener){
        RxPermissions rxPermissions = new RxPermissions(activity);
        // Results arrive asynchronously after the user answers the system dialog, one accept call
        // per permission.
        rxPermissions
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // A null listener is allowed. The request still runs, but its results are
                        // dropped.
                        if (listener==null){
                            return;
                        }
                        // Checked in order. A grant wins first;
                        // shouldShowRequestPermissionRationale is true only for a denial the
                        // system will still prompt for. The final else covers denials it will no
                        // longer prompt for.
                        if (permission.granted) {
                            // `permission.name` is granted !
                            listener.onPermissionsAgree(permission);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            listener.onShouldShowRequestPermissionRationale();
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            listener.onPermissionsFailCloseAsk();
                        }
                    }
                });
    }

    /**
     * Fragment overload with the same branching as the activity version, so a change to one must
     * be mirrored in the other.
     */
    public static void requestPermissions(Fragment fragment, String[] permissions,final OnRequestPermissionListener listener){
        RxPermissions rxPermissions = new RxPermissions(fragment);
        rxPermissions
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (listener==null){
                            return;
                        }
                        if (permission.granted) {
                            // `permission.name` is granted !
                            listener.onPermissionsAgree(permission);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            listener.onShouldShowRequestPermissionRationale();
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            listener.onPermissionsFailCloseAsk();
                        }
                    }
                });
    }


    /**
     * Shows a modal confirm dialog that touching outside cannot dismiss. Confirm hands off to
     * PermissionPageUtil, and cancel shows a short missing-permission toast.
     */
    public static void ShowSetPermissionPopupView(final Activity activity,String requestExplain,final boolean sys_off){
        new XPopup.Builder(activity)
                .dismissOnTouchOutside(false)
                        .asConfirm(activity.getString(R.string.permission_tip), requestExplain,
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        PermissionPageUtil.getInstance(activity).JumpPermissionPage();
                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        Toast.makeText(activity,R.string.miss_permission,Toast.LENGTH_SHORT).show();
                                        // When sys_off is true, cancelling ends the whole process
                                        // with status 0 right after queuing the toast.
                                        if (sys_off){
                                            System.exit(0);
                                        }
                                    }
                                }).setConfirmText(activity.getString(R.string.settings))
                .show();
    }

}
