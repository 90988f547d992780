package requester;

import android.app.Activity;

public class PermissionRequester {

    /**
     * Asks the platform for the permissions; the answer reaches onRequestPermissionsResult with
     * the same request code.
     */
    public static void request(Activity activity, String[] permissions, int requestCode) {
        // Activity.requestPermissions exists from API level 23 on.
        activity.requestPermissions(permissions, requestCode);
    }
}
