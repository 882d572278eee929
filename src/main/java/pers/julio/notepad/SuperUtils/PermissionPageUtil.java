/*
 * Opens the system app-details settings screen for this app, where the user can change its
 * permissions.
 */
package pers.julio.notepad.SuperUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 跳转到本应用的权限设置页 (系统的应用详情页)
 */
public class PermissionPageUtil {

    private Activity mActivity;

    private PermissionPageUtil(Activity activity) {
        mActivity = activity;
    }

    public static PermissionPageUtil getInstance(Activity activity) {
        return new PermissionPageUtil(activity);
    }

    public void JumpPermissionPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects which app's details page opens; here it names this app's own
        // package.
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivity(intent);
    }
}
