package result.contract;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestMultiplePermissionsContractTest {

    @Test
    public void answersGrantedAtOnceAndParsesResult() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(CAMERA);
        RequestMultiplePermissionsContract contract = new RequestMultiplePermissionsContract();
        assertEquals(Map.of(CAMERA, true), contract.getSynchronousResult(app, new String[] {CAMERA}).getValue());
        assertNull(contract.getSynchronousResult(app, new String[] {CAMERA, RECORD_AUDIO}));

        Intent data = contract.createIntent(app, new String[] {CAMERA, RECORD_AUDIO, READ_CONTACTS})
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS",
                        new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(Map.of(CAMERA, true, RECORD_AUDIO, false), contract.parseResult(Activity.RESULT_OK, data));
    }
}
