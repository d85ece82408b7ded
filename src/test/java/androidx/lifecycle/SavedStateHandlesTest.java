/*
 * Checks that a provider restores saved-state data on a fresh owner, then saves it back together
 * with the stores kept by a view model. It also checks LifecycleSupport's failure unwrapping.
 * Owner supplies a lifecycle, a saved-state registry and a ViewModelStore without an Activity.
 */
package androidx.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SavedStateHandlesTest {
    private static final String KEY = "androidx.lifecycle.internal.SavedStateHandlesProvider";

    private static final class Owner implements SavedStateRegistryOwner, ViewModelStoreOwner {
        /**
         * createUnsafe skips the main-thread check on lifecycle changes.
         */
        final LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(this);
        final SavedStateRegistryController controller = SavedStateRegistryController.create(this);
        final ViewModelStore store = new ViewModelStore();

        @Override public Lifecycle getLifecycle() { return lifecycle; }
        @Override public SavedStateRegistry getSavedStateRegistry() { return controller.getSavedStateRegistry(); }
        @Override public ViewModelStore getViewModelStore() { return store; }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void handlesProviderSavesRestoredEntriesAndHandles() throws Exception {
        Owner before = new Owner();
        // The registry must be restored once, here with no state, before it is used.
        before.controller.performRestore(null);
        Bundle restored = new Bundle();
        restored.putBundle("old", new Bundle());
        // Saves a bundle under KEY that holds an empty bundle named old.
        before.getSavedStateRegistry().registerSavedStateProvider(KEY, () -> restored);
        Bundle out = new Bundle();
        before.controller.performSave(out);

        Owner owner = new Owner();
        // The second owner restores from what the first saved.
        owner.controller.performRestore(out);
        SavedStateStoresProvider provider = new SavedStateStoresProvider(owner.getSavedStateRegistry(), owner);
        provider.performRestore();
        // A second performRestore must not fail, and the KEY entry has already been consumed by
        // then.
        provider.performRestore();
        assertNull(owner.getSavedStateRegistry().consumeRestoredStateForKey(KEY));

        SavedStateStore handle = new SavedStateStore();
        // The provider map is reached by reflection on field b, so a provider x returning value
        // can be added.
        Field providers = SavedStateStore.class.getDeclaredField("b");
        providers.setAccessible(true);
        Bundle value = new Bundle();
        ((Map<String, SavedStateRegistry.SavedStateProvider>) providers.get(handle)).put("x", () -> value);
        // Adds the handle under h to the stores of the view model obtained from the owner.
        new ViewModelProvider(owner).get(Z_2.class).stores().put("h", handle);

        Bundle saved = provider.saveState();
        // The restored old entry is saved back unchanged and still empty.
        assertEquals(0, saved.getBundle("old").size());
        // A handle saves as parallel keys and values lists, so x's bundle sits at the same index
        // as x.
        assertEquals(List.of("x"), saved.getBundle("h").get("keys"));
        assertEquals(List.of(value), saved.getBundle("h").get("values"));
    }

    @Test
    public void failedResultThrowsItsException() {
        Exception failure = new Exception();
        // A plain value passes through without throwing.
        LifecycleSupport.throwOnFailure("value");
        try {
            LifecycleSupport.throwOnFailure(LifecycleSupport.failure(failure));
            fail();
        } catch (Throwable thrown) {
            // The thrown exception is the same instance given to failure, not a wrapper.
            assertSame(failure, thrown);
        }
    }
}
