/*
 * Launches a picker through the captured c.f_2 holder when invoked: kind 0 calls launchImagePicker
 * and every other kind calls launchCropPicker.
 */
package com.brasatro.app.ui;

public final class DialogSupplier implements g5.a_2 {
    public final int kind;
    public final c.f_2 holder;

    public DialogSupplier(c.f_2 holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        // The default arm is written first, but the switch still matches case 0 before it falls
        // back to default, so the order of the arms has no effect.
        return switch (kind) {
            default -> ExternalImportDialogKt.launchCropPicker(holder);
            case 0 -> ExternalImportDialogKt.launchImagePicker(holder);
        };
    }
}
