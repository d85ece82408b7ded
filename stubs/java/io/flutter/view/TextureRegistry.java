// Stand-in for the Flutter embedding's TextureRegistry (not served by any registry): hands out SurfaceTextures under numeric ids.
package io.flutter.view;

import android.graphics.SurfaceTexture;

import java.util.concurrent.atomic.AtomicLong;

/** Gives each video surface a SurfaceTexture and the id under which Dart shows it. */
public final class TextureRegistry {
    private final AtomicLong nextId = new AtomicLong();

    public SurfaceTextureEntry createSurfaceTexture() {
        return new SurfaceTextureEntry(nextId.getAndIncrement(), new SurfaceTexture(0));
    }

    /** One registered SurfaceTexture. */
    public static final class SurfaceTextureEntry {
        private final long id;
        private final SurfaceTexture surfaceTexture;
        private boolean released;

        SurfaceTextureEntry(long id, SurfaceTexture surfaceTexture) {
            this.id = id;
            this.surfaceTexture = surfaceTexture;
        }

        public long id() {
            return id;
        }

        public SurfaceTexture surfaceTexture() {
            return surfaceTexture;
        }

        /** Releases the SurfaceTexture; later calls do nothing. */
        public synchronized void release() {
            if (!released) {
                released = true;
                surfaceTexture.release();
            }
        }
    }
}
