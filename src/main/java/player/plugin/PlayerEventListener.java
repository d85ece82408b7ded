package player.plugin;

import Y0.u0_2;

import android.support.v4.media.session.C_2;

import com.google.android.exoplayer2.metadata.Metadata;

import java.util.List;

import s1.E_2;

import x0.A1_2;
import x0.C1_2;
import x0.E1_2;
import x0.F1_2;
import x0.G1_2;
import x0.H1_2;
import x0.I1_2;
import x0.e2_2;
import x0.g2_2;
import x0.j1_2;
import x0.m1_2;

import x1.F_2;

/**
 * Of all these callbacks, only Z does anything; every other event is deliberately ignored.
 */
public final class PlayerEventListener implements G1_2 {
    final BetterPlayer player;

    PlayerEventListener(BetterPlayer betterPlayer) {
        this.player = betterPlayer;
    }

    @Override
    public final void B(boolean flag, int i) {
    }

    @Override
    public final void C(x0.v_2 value) {
    }

    @Override
    public final void E(boolean flag) {
    }

    @Override
    public final void F(int i) {
    }

    @Override
    public final void J(I1_2 source, F1_2 details) {
    }

    @Override
    public final void K(u0_2 first, E_2 second) {
    }

    @Override
    public final void L(E1_2 value) {
    }

    @Override
    public final void M(m1_2 value) {
    }

    @Override
    public final void N(z0.k_2 value) {
    }

    @Override
    public final void P(j1_2 value, int i) {
    }

    @Override
    public final void R(boolean flag) {
    }

    @Override
    public final void S(A1_2 value) {
    }

    @Override
    public final void V(A1_2 value) {
    }

    @Override
    public final void X(float f) {
    }

    @Override
    public final void Y(H1_2 from, H1_2 to, int i) {
    }

    /**
     * Republishes the duration under the standard MediaMetadata duration key whenever Z fires, so
     * the session keeps the current duration.
     */
    @Override
    public final void Z(int i) {
        C_2 mediaSession = BetterPlayer.getMediaSession(this.player);
        // With no session there is nothing to update, so the event is dropped.
        if (mediaSession != null) {
            android.support.v4.media.h_2 builder = new android.support.v4.media.h_2();
            builder.c("android.media.metadata.DURATION", BetterPlayer.getDuration(this.player));
            mediaSession.i(builder.a());
        }
    }

    @Override
    public final void a0(boolean flag, int i) {
    }

    @Override
    public final void b0(e2_2 value, int i) {
    }

    @Override
    public final void d(F_2 value) {
    }

    @Override
    public final void e() {
    }

    @Override
    public final void f() {
    }

    @Override
    public final void g(boolean flag) {
    }

    @Override
    public final void h0(boolean flag) {
    }

    @Override
    public final void i0(int i, int j) {
    }

    @Override
    public final void j(List list) {
    }

    @Override
    public final void k0(g2_2 value) {
    }

    @Override
    public final void m0(int i, boolean flag) {
    }

    @Override
    public final void n0(boolean flag) {
    }

    @Override
    public final void s(Metadata metadata) {
    }

    @Override
    public final void u(C1_2 value) {
    }

    @Override
    public final void v(int i) {
    }

    @Override
    public final void w0(int i) {
    }
}
