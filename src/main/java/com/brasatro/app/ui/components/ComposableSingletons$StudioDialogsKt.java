/*
 * Holds fixed content bodies for the studio dialogs. Nineteen static fields each wrap a body
 * object in an a1.k_2, together with false and a key equal to the number in the field's name; the
 * key is negative where the name has a leading underscore. Each private lambda method passes
 * change bits to composerImpl.S. When S returns true, the method hands one string literal,
 * sometimes with a theme color or extra value, to t7.b; otherwise it calls V. Public static entry
 * points forward to those methods, and getters on INSTANCE return the stored fields, which no code
 * here reassigns.
 */
package com.brasatro.app.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;

import com.brasatro.app.ui.theme.ColorKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import lambdas.ComposeBodyA;
import lambdas.ComposeBodyB;

import p0.t7;

import u.s1_2;

public final class ComposableSingletons$StudioDialogsKt {
    /**
     * INSTANCE is the object callers reach the getters through; the fields are static, so any
     * instance would return the same objects.
     */
    public static final ComposableSingletons$StudioDialogsKt INSTANCE = new ComposableSingletons$StudioDialogsKt();

    /**
     * The fourteen Function3 fields are built from ComposeBodyA with indexes 12 through 25, and
     * their three parameters match the entry points taking an s1_2, a Composer and an int. The
     * five Function2 fields use ComposeBodyB and match the five entry points without an s1_2.
     */
    private static Function3 lambda$1731418256 = new a1.k_2(new ComposeBodyA(12), false, 1731418256);

    /**
     * A leading underscore in the name stands for a minus sign in the key: _lambda$_1739666537 is
     * built with -1739666537.
     */
    private static Function2 _lambda$_1739666537 = new a1.k_2(new ComposeBodyB(2), false, -1739666537);

    private static Function3 lambda$595493604 = new a1.k_2(new ComposeBodyA(13), false, 595493604);

    private static Function3 lambda$24804891 = new a1.k_2(new ComposeBodyA(14), false, 24804891);

    private static Function3 lambda$1274347136 = new a1.k_2(new ComposeBodyA(15), false, 1274347136);

    private static Function3 _lambda$_143386618 = new a1.k_2(new ComposeBodyA(16), false, -143386618);

    private static Function3 _lambda$_1116761937 = new a1.k_2(new ComposeBodyA(17), false, -1116761937);

    private static Function3 lambda$2075823876 = new a1.k_2(new ComposeBodyA(18), false, 2075823876);

    private static Function3 lambda$1234755323 = new a1.k_2(new ComposeBodyA(19), false, 1234755323);

    private static Function3 _lambda$_1975070757 = new a1.k_2(new ComposeBodyA(20), false, -1975070757);

    private static Function3 _lambda$_1661128594 = new a1.k_2(new ComposeBodyA(21), false, -1661128594);

    private static Function3 _lambda$_1300880489 = new a1.k_2(new ComposeBodyA(22), false, -1300880489);

    private static Function3 _lambda$_2087472392 = new a1.k_2(new ComposeBodyA(23), false, -2087472392);

    private static Function3 lambda$1647420359 = new a1.k_2(new ComposeBodyA(24), false, 1647420359);

    /**
     * ComposeBodyB indexes 3 to 6 continue from the 2 used above, and indexes 7 and 8 appear in
     * the settings dialog singletons.
     */
    private static Function2 _lambda$_388391412 = new a1.k_2(new ComposeBodyB(3), false, -388391412);

    private static Function2 _lambda$_1463856153 = new a1.k_2(new ComposeBodyB(4), false, -1463856153);

    private static Function2 _lambda$_1700473978 = new a1.k_2(new ComposeBodyB(5), false, -1700473978);

    private static Function3 lambda$1737172442 = new a1.k_2(new ComposeBodyA(25), false, 1737172442);

    private static Function2 _lambda$_1792692575 = new a1.k_2(new ComposeBodyB(6), false, -1792692575);

    // Static entry points invoked by the shared lambda classes.
    public static Unit openGitHubLabel(s1_2 DialogContent, Composer $composer, int $changed) {
        // Each entry point passes its arguments through unchanged and returns the Unit from the
        // private method whose name carries the same key as the matching field, here -1116761937.
        return lambda__1116761937$lambda$0(DialogContent, $composer, $changed);
    }

    public static Unit closeMutedLabel(s1_2 DialogContent, Composer $composer, int $changed) {
        return lambda_1274347136$lambda$0(DialogContent, $composer, $changed);
    }

    public static Unit closeLabel(s1_2 DialogContent, Composer $composer, int $changed) {
        return lambda_1731418256$lambda$0(DialogContent, $composer, $changed);
    }

    /**
     * Entry points without an s1_2 parameter lead to bodies that test ($changed & 3) rather than
     * ($changed & 0x11).
     */
    public static Unit workNameLabel(Composer $composer, int $changed) {
        return lambda__1463856153$lambda$0($composer, $changed);
    }

    public static Unit blank52Label(s1_2 DialogContent, Composer $composer, int $changed) {
        return lambda_24804891$lambda$0(DialogContent, $composer, $changed);
    }

    public static Unit browserDownloadLabel(s1_2 DialogContent, Composer $composer, int $changed) {
        return lambda__1661128594$lambda$0(DialogContent, $composer, $changed);
    }

    public static Unit blank29Label(s1_2 DialogContent, Composer $composer, int $changed) {
        return lambda_595493604$lambda$0(DialogContent, $composer, $changed);
    }

    public static Unit saveLabel(s1_2 DialogContent, Composer $composer, int $changed) {
        return lambda__2087472392$lambda$0(DialogContent, $composer, $changed);
    }

    public static Unit copyAddressLabel(s1_2 DialogContent, Composer $composer, int $changed) {
        return lambda__143386618$lambda$0(DialogContent, $composer, $changed);
    }

    public static Unit updateNowLabel(s1_2 DialogContent, Composer $composer, int $changed) {
        return lambda__1975070757$lambda$0(DialogContent, $composer, $changed);
    }

    public static Unit laterLabel(s1_2 DialogContent, Composer $composer, int $changed) {
        return lambda__1300880489$lambda$0(DialogContent, $composer, $changed);
    }

    public static Unit cancelLabel(s1_2 DialogContent, Composer $composer, int $changed) {
        return lambda_1647420359$lambda$0(DialogContent, $composer, $changed);
    }

    public static Unit renameTitle(Composer $composer, int $changed) {
        return lambda__388391412$lambda$0($composer, $changed);
    }

    /**
     * Reaches a body identical to closeMutedLabel's (same text, InkMuted color and trailing ints),
     * but through key 1737172442 instead of 1274347136, so the two are separate objects with
     * separate keys.
     */
    public static Unit closeMutedLabelAlt(s1_2 DialogContent, Composer $composer, int $changed) {
        return lambda_1737172442$lambda$0(DialogContent, $composer, $changed);
    }

    public static Unit replaceColorsTitle(Composer $composer, int $changed) {
        return lambda__1792692575$lambda$0($composer, $changed);
    }

    public static Unit downloadingLabel(s1_2 DialogContent, Composer $composer, int $changed) {
        return lambda_1234755323$lambda$0(DialogContent, $composer, $changed);
    }

    public static Unit builtInLibraryTitle(Composer $composer, int $changed) {
        return lambda__1739666537$lambda$0($composer, $changed);
    }

    public static Unit installNowLabel(s1_2 DialogContent, Composer $composer, int $changed) {
        return lambda_2075823876$lambda$0(DialogContent, $composer, $changed);
    }

    public static Unit workNamePlaceholder(Composer $composer, int $changed) {
        return lambda__1700473978$lambda$0($composer, $changed);
    }

    private static final Unit lambda_1731418256$lambda$0(s1_2 DialogContent, Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        // S gets the low bit of $changed and whether bits 0 and 4 differ from exactly 16. For
        // $changed = 16 the masked value is 16, so the second argument is false and the first is
        // 0. For $changed = 17 the masked value is 17, so it is true with a first argument of 1.
        if (composerImpl.S($changed & 1, ($changed & 0x11) != 16)) {
            // Plain label pattern: apart from the text, every argument before composerImpl is
            // null, 0L, 0 or false, and the trailing ints are 6, 0 and 262142; the other plain
            // labels here repeat it.
            t7.b("关闭", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            // Taken whenever S returns false; t7.b is not called, and the method still returns
            // Unit.INSTANCE.
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__1739666537$lambda$0(Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        // Two-argument bodies look only at the low two bits: $changed = 2 makes ($changed & 3) !=
        // 2 false, while 0, 1 or 3 make it true.
        if (composerImpl.S($changed & 1, ($changed & 3) != 2)) {
            // Passing u2.k_2.i as the fifth argument comes with trailing ints 1572870 and 262078
            // instead of the plain 6 and 262142.
            t7.b("内置猫咪作品库 & 空白拼板", null, 0L, 0L, u2.k_2.i, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 1572870, 0, 262078);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda_595493604$lambda$0(s1_2 DialogContent, Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 0x11) != 16)) {
            // The sizes are part of the literal string; nothing here reads them as numbers.
            t7.b("空白 29×29", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda_24804891$lambda$0(s1_2 DialogContent, Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 0x11) != 16)) {
            t7.b("空白 52×52", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda_1274347136$lambda$0(s1_2 DialogContent, Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 0x11) != 16)) {
            // In every call shown, adding a color adds 384 to the first trailing int and subtracts
            // 4 from the last: 6 + 384 = 390 and 262142 - 4 = 262138.
            t7.b("关闭", null, ColorKt.getInkMuted(), 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 390, 0, 262138);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__143386618$lambda$0(s1_2 DialogContent, Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 0x11) != 16)) {
            // Filling the fourth argument with i5.b_2.G(12) comes with trailing ints 24582 and
            // 262126.
            t7.b("复制地址", null, 0L, i5.b_2.G(12), null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24582, 0, 262126);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__1116761937$lambda$0(s1_2 DialogContent, Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 0x11) != 16)) {
            // Combines the copy-address label's i5.b_2.G(12) with the TerracottaAccent color. The
            // ints follow the same rule: 24582 + 384 = 24966 and 262126 - 4 = 262122.
            long fontSize = i5.b_2.G(12);
            t7.b("打开 GitHub", null, ColorKt.getTerracottaAccent(), fontSize, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24966, 0, 262122);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda_2075823876$lambda$0(s1_2 DialogContent, Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 0x11) != 16)) {
            t7.b("立即安装", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda_1234755323$lambda$0(s1_2 DialogContent, Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 0x11) != 16)) {
            // The trailing ellipsis is part of the literal text.
            t7.b("下载中…", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__1975070757$lambda$0(s1_2 DialogContent, Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 0x11) != 16)) {
            t7.b("立即更新", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__1661128594$lambda$0(s1_2 DialogContent, Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 0x11) != 16)) {
            t7.b("浏览器备用下载", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__1300880489$lambda$0(s1_2 DialogContent, Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 0x11) != 16)) {
            // Same plain pattern as the other action labels; only the string differs.
            t7.b("稍后", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__2087472392$lambda$0(s1_2 DialogContent, Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 0x11) != 16)) {
            t7.b("保存", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda_1647420359$lambda$0(s1_2 DialogContent, Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 0x11) != 16)) {
            // Same InkMuted pattern and ints as the muted close label, with different text.
            t7.b("取消", null, ColorKt.getInkMuted(), 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 390, 0, 262138);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__388391412$lambda$0(Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 3) != 2)) {
            // fontWeight is the same u2.k_2.i the built-in library title passes, joined here by
            // InkCharcoal. Against that title's ints this gives 1572870 + 384 = 1573254 and 262078
            // - 4 = 262074.
            u2.k_2 fontWeight = u2.k_2.i;
            t7.b("重命名当前作品", null, ColorKt.getInkCharcoal(), 0L, fontWeight, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 1573254, 0, 262074);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__1463856153$lambda$0(Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 3) != 2)) {
            // Plain text like the placeholder below; the two bodies differ only in the string.
            t7.b("作品名称", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__1700473978$lambda$0(Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 3) != 2)) {
            // The example name is shown as literal text; nothing here reads it back.
            t7.b("例如：蓝床单小白猫", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda_1737172442$lambda$0(s1_2 DialogContent, Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 0x11) != 16)) {
            t7.b("关闭", null, ColorKt.getInkMuted(), 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 390, 0, 262138);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__1792692575$lambda$0(Composer $composer, int $changed) {
        ComposerImpl composerImpl = (ComposerImpl) $composer;
        if (composerImpl.S($changed & 1, ($changed & 3) != 2)) {
            // Same InkCharcoal and u2.k_2.i pattern and ints as the rename title.
            u2.k_2 fontWeight = u2.k_2.i;
            t7.b("缺豆平替与全局换色", null, ColorKt.getInkCharcoal(), 0L, fontWeight, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 1573254, 0, 262074);
        } else {
            composerImpl.V();
        }
        return Unit.INSTANCE;
    }

    /**
     * Getters return the stored field itself rather than building a new object, so repeated calls
     * hand out the same instance; each getter's name carries its field's key.
     */
    public final Function3 getLambda$1731418256$app() {
        return lambda$1731418256;
    }

    public final Function2 getLambda$_1739666537$app() {
        return _lambda$_1739666537;
    }

    public final Function3 getLambda$_1975070757$app() {
        return _lambda$_1975070757;
    }

    public final Function3 getLambda$_1661128594$app() {
        return _lambda$_1661128594;
    }

    public final Function3 getLambda$_1300880489$app() {
        return _lambda$_1300880489;
    }

    public final Function3 getLambda$_2087472392$app() {
        return _lambda$_2087472392;
    }

    public final Function3 getLambda$1647420359$app() {
        return lambda$1647420359;
    }

    public final Function2 getLambda$_388391412$app() {
        return _lambda$_388391412;
    }

    public final Function2 getLambda$_1463856153$app() {
        return _lambda$_1463856153;
    }

    public final Function2 getLambda$_1700473978$app() {
        return _lambda$_1700473978;
    }

    public final Function3 getLambda$1737172442$app() {
        return lambda$1737172442;
    }

    public final Function2 getLambda$_1792692575$app() {
        return _lambda$_1792692575;
    }

    public final Function3 getLambda$595493604$app() {
        return lambda$595493604;
    }

    public final Function3 getLambda$24804891$app() {
        return lambda$24804891;
    }

    public final Function3 getLambda$1274347136$app() {
        return lambda$1274347136;
    }

    public final Function3 getLambda$_143386618$app() {
        return _lambda$_143386618;
    }

    public final Function3 getLambda$_1116761937$app() {
        return _lambda$_1116761937;
    }

    public final Function3 getLambda$2075823876$app() {
        return lambda$2075823876;
    }

    /**
     * Each of the nineteen fields has exactly one getter.
     */
    public final Function3 getLambda$1234755323$app() {
        return lambda$1234755323;
    }
}
