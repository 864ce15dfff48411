/*
 * Supplies two fixed language option labels for the studio settings dialogs. Each static field
 * wraps a ComposeBodyB (index 7 or 8) in an a1.k_2 with false and the key from its name. Entry
 * points forward to private bodies, and the getters on INSTANCE return the stored fields.
 */
package com.brasatro.app.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import lambdas.ComposeBodyB;

import p0.t7;

public final class ComposableSingletons$StudioSettingsDialogsKt {
    public static final ComposableSingletons$StudioSettingsDialogsKt INSTANCE = new ComposableSingletons$StudioSettingsDialogsKt();

    private static Function2 _lambda$_517086390 = new a1.k_2(new ComposeBodyB(7), false, -517086390);

    private static Function2 _lambda$_2004395263 = new a1.k_2(new ComposeBodyB(8), false, -2004395263);

    // Static entry points invoked by the shared lambda classes.
    public static Unit englishLabel(Composer $composer, int $changed) {
        return lambda__2004395263$lambda$0($composer, $changed);
    }

    public static Unit simplifiedChineseLabel(Composer $composer, int $changed) {
        return lambda__517086390$lambda$0($composer, $changed);
    }

    private static final Unit lambda__2004395263$lambda$0(Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        // A $changed of 2 makes the test false, so V is called; 0, 1 or 3 pass it, and t7.b gets
        // the literal with the plain ints 6, 0 and 262142.
        if (composerImpl.S($changed & 1, ($changed & 3) != 2)) {
            t7.b("English", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__517086390$lambda$0(Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 3) != 2)) {
            t7.b("简体中文", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    public final Function2 getLambda$_517086390$app() {
        return _lambda$_517086390;
    }

    public final Function2 getLambda$_2004395263$app() {
        return _lambda$_2004395263;
    }
}
