/*
 * Wraps a k_2 instance so that the static k_2.D can be invoked later through the Runnable
 * interface.
 */
package selection;

import com.google.android.exoplayer2.source.dash.k_2;

public final class PeriodicRefreshTask implements Runnable {
    public final k_2 source;

    public PeriodicRefreshTask(k_2 source) {
        this.source = source;
    }

    @Override
    public final void run() {
        k_2.D(this.source);
    }
}
