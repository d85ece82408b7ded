/*
 * Checks, through a real activity result registry, that the permissions contract answers
 * already-granted permissions at once without any system request, and makes a request only when a
 * permission is missing. The launcher callback appends each result to a list, so the first
 * launch's map must be there before the second is checked by index.
 */
package result.contract;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestMultiplePermissionsContractTest {

    @Test
    public void registryAnswersGrantedAtOnceAndLaunchesForTheRest() {
        // CAMERA is granted before the activity exists, so the first launch can be answered from
        // the current grants.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).create();
        ComponentActivity activity = controller.get();
        List<Map<String, ? extends Boolean>> results = new ArrayList<>();
        ActivityResultLauncher<String[]> launcher =
                activity.registerForActivityResult(new RequestMultiplePermissionsContract(), results::add);
        // androidx requires the launcher to be registered before the activity is started, and
        // launching comes only after resume.
        controller.start().resume();

        launcher.launch(new String[] {CAMERA});
        shadowOf(Looper.getMainLooper()).idle();
        // No permission request was recorded, so the map for CAMERA alone came straight back as
        // granted.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(List.of(Map.of(CAMERA, true)), results);

        launcher.launch(new String[] {CAMERA, RECORD_AUDIO});
        // RECORD_AUDIO is not granted, so a request is made. The test feeds the answer back by
        // hand, granting CAMERA and denying RECORD_AUDIO, and the resulting map must match those
        // grant results.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(Map.of(CAMERA, true, RECORD_AUDIO, false), results.get(1));
    }
}
