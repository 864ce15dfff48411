/*
 * Packs one object, one boolean and a kind selector into a two-argument function whose invoke
 * dispatches on kind. Kind 0 calls c1_2.f. Kinds 1 to 11 each cast the object to a per-kind type
 * and pass it, with the boolean and both invoke arguments, to one UI function in another class.
 * Any other kind treats the arguments as a drawing scope and a point, and calls p1.d_2.D with a
 * colour taken from the stored i5_2.
 */
package c0;

import com.brasatro.app.engine.ai.AiApiProtocol;
import com.brasatro.app.engine.ai.AiBgStrategy;
import com.brasatro.app.engine.ai.AiContourMode;
import com.brasatro.app.engine.ai.AiEyeStylePreset;
import com.brasatro.app.engine.ai.AiPixelStylePreset;
import com.brasatro.app.model.BoardPreset;
import com.brasatro.app.model.ConvertStyle;
import com.brasatro.app.model.MainTab;
import com.brasatro.app.ui.ImageCropDialogKt;
import com.brasatro.app.ui.BrasaTroScreenKt;
import com.brasatro.app.ui.ai.AiSettingsDialogKt;
import com.brasatro.app.ui.ai.AiStudioCardsKt;
import com.brasatro.app.ui.components.StudioSettingsDialogsKt;
import com.brasatro.app.ui.tabs.PhotoConvertTabKt;

import p0.i5_2;
import p0.o5_2;

public final class y_2 implements g5.p_2 {
    // Selects which lambda body invoke runs.
    public final int d;
    /**
     * Cast to a different type per kind, so a value that does not match its kind fails with
     * ClassCastException in invoke.
     */
    public final Object f;
    public final boolean e;

    /**
     * Fixes kind 0, whose body casts the value to n0.y0_2.
     */
    public y_2(n0.y0_2 value, boolean flag, int flags) {
        this.d = 0;
        this.f = value;
        this.e = flag;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        int kind = this.d;
        t4.l_2 unit = t4.l_2.a;
        boolean flag = this.e;
        Object value = this.f;
        switch (kind) {
            case 0:
                {
                    n0.y0_2 theme = (n0.y0_2) value;
                    s0.n_2 composer = (s0.n_2) first;
                    ((Integer) second).getClass();
                    // The Integer argument is only null-checked through getClass and then ignored;
                    // F always receives 1 here.
                    c1_2.f(theme, flag, composer, s0.s_2.F(1));
                    return unit;
                }
            case 1:
                // Cases 1 and 8 take the flag before the value, while the other delegating cases
                // take the value first, so each call follows its callee's parameter order.
                return ImageCropDialogKt.l(flag, (String) value, (s0.n_2) first, (Integer) second);
            case 2:
                return BrasaTroScreenKt.Z((MainTab) value, flag, (s0.n_2) first, (Integer) second);
            case 3:
                return AiSettingsDialogKt.u((AiApiProtocol) value, flag, (s0.n_2) first, (Integer) second);
            case 4:
                return AiSettingsDialogKt.d((s0.y0_2) value, flag, (s0.n_2) first, (Integer) second);
            case 5:
                return AiStudioCardsKt.m((AiEyeStylePreset) value, flag, (s0.n_2) first, (Integer) second);
            case 6:
                return AiStudioCardsKt.l((AiContourMode) value, flag, (s0.n_2) first, (Integer) second);
            case 7:
                return AiStudioCardsKt.v((AiBgStrategy) value, flag, (s0.n_2) first, (Integer) second);
            case 8:
                return AiStudioCardsKt.n(flag, (BoardPreset) value, (s0.n_2) first, (Integer) second);
            case 9:
                return AiStudioCardsKt.C((AiPixelStylePreset) value, flag, (s0.n_2) first, (Integer) second);
            case 10:
                return StudioSettingsDialogsKt.m((s0.x0_2) value, flag, (s0.n_2) first, (Integer) second);
            case 11:
                return PhotoConvertTabKt.i((ConvertStyle) value, flag, (s0.n_2) first, (Integer) second);
            default:
                {
                    i5_2 colors = (i5_2) value;
                    p1.d_2 drawScope = (p1.d_2) first;
                    m1.b_2 point = (m1.b_2) second;
                    o5_2 defaults = o5_2.a_3;
                    // The colour comes from colors.a with the stored flag and a fixed true. The
                    // radius argument passed to D is half of drawScope.y(o5_2.b), for example 10
                    // when y returns 20, and the center argument is point.a.
                    long color = colors.a(flag, true);
                    float size = o5_2.b;
                    long center = point.a;
                    p1.d_2.D(drawScope, color, drawScope.y(size) / 2.0F, center, null, 120);
                    return unit;
                }
        }
    }

    /**
     * This constructor and the next store the same three fields and differ only in the order of
     * the flag and value parameters.
     */
    public y_2(Object value, boolean flag, int kind) {
        this.d = kind;
        this.f = value;
        this.e = flag;
    }

    public y_2(boolean flag, Object value, int kind) {
        this.d = kind;
        this.e = flag;
        this.f = value;
    }
}
