/*
 * Wraps a one-argument callback and applies it in one of three ways chosen by kind. Kind 0 passes
 * a picked Uri to onImagePicked. Kind 1 calls the callback directly and records its result in
 * shared state under a lock. Any other kind passes a Long straight to the callback.
 */
package com.brasatro.app.ui.ai;

import android.net.Uri;

public final class UriResultHandler implements g5.l_2 {
    public final int kind;
    public final g5.l_2 callback;

    public UriResultHandler(g5.l_2 callback, int i) {
        this.kind = i;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object input) {
        int i = this.kind;
        g5.l_2 callback = this.callback;
        switch (i) {
            case 0:
                return AiStudioCardsKt.onImagePicked(callback, (Uri) input);
            case 1: {
                e1.g_2 created = (e1.g_2)callback.invoke((e1.m_2) input);
                // The update of the shared e1.o_2.d happens while holding the e1.o_2.c lock, so
                // concurrent kind-1 calls apply their updates one at a time; the callback itself
                // runs outside the lock.
                synchronized (e1.o_2.c) {
                    e1.o_2.d = e1.o_2.d.e(created.g());
                }
                return created;
            }
            default:
                ((Long)input).getClass();
                return callback.invoke((Long)input);
        }
    }
}
