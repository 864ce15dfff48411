/*
 * Holds nine prebuilt composable content blocks for an external-image import dialog. Each is a
 * static k_2 created once in the static initializer and handed out by a getLambda…$app getter. The
 * public static methods such as closeText or sourceExamplesContent call the private bodies
 * directly. Each body tests the change bits, then either emits its content through the composer
 * cast to s0.r or calls V on it, and returns the shared t4.l_2.a. Seven bodies emit a single
 * styled Chinese label. The other two build a column or row with several children and finish it
 * with p(true).
 */
package com.brasatro.app.ui;

import app.ui.convert.k_2;

import app.anim.e2_2;

import com.brasatro.app.ui.theme.ColorKt;

import g5.p_2;

import p0.l4_2;
import p0.t7;

import s0.r;

import u.q1_2;
import u.r1_2;
import u.s1_2;
import u.v1_2;

public final class ComposableSingletons$ExternalImportDialogKt {
   /**
    * Single instance through which callers reach the non-static getters below.
    */
   public static final ComposableSingletons$ExternalImportDialogKt INSTANCE = new ComposableSingletons$ExternalImportDialogKt();
   /**
    * Each field is assigned once in the static block and read only by its matching getter. The
    * digits in a name repeat the key passed to k_2, and a leading underscore marks a negative key:
    * _lambda$_1089239657 holds key -1089239657.
    */
   private static g5.q_2 _lambda$_1089239657;
   private static g5.q_2 _lambda$_44264447;
   private static g5.q_2 _lambda$_427591634;
   private static g5.q_2 lambda$295910706;
   private static g5.q_2 _lambda$_831290758;
   /**
    * The only field typed p_2 instead of g5.q_2, and the only one built from e2_2 rather than
    * c0.b_2.
    */
   private static p_2 lambda$64602595;
   private static g5.q_2 _lambda$_62426410;
   private static g5.q_2 _lambda$_863630764;
   private static g5.q_2 _lambda$_825497308;

   static {
      // Every wrapper here receives false and the key from its field name. The c0.b_2 selectors
      // run 1 to 8 in this class and continue 9 to 11 in the crop-dialog class, so each selector
      // value is used once across the two.
      c0.b_2 closeBody = new c0.b_2(1);
      _lambda$_1089239657 = new k_2(closeBody, false, -1089239657);
      c0.b_2 pickFromAlbumBody = new c0.b_2(2);
      _lambda$_44264447 = new k_2(pickFromAlbumBody, false, -44264447);
      c0.b_2 replaceFromAlbumBody = new c0.b_2(3);
      _lambda$_427591634 = new k_2(replaceFromAlbumBody, false, -427591634);
      c0.b_2 restoreFullImageBody = new c0.b_2(4);
      lambda$295910706 = new k_2(restoreFullImageBody, false, 295910706);
      c0.b_2 recognizingBody = new c0.b_2(5);
      _lambda$_831290758 = new k_2(recognizingBody, false, -831290758);
      e2_2 workNameBody = new e2_2(1);
      lambda$64602595 = new k_2(workNameBody, false, 64602595);
      c0.b_2 loadIntoCanvasBody = new c0.b_2(6);
      _lambda$_62426410 = new k_2(loadIntoCanvasBody, false, -62426410);
      c0.b_2 saveToGalleryBody = new c0.b_2(7);
      _lambda$_863630764 = new k_2(saveToGalleryBody, false, -863630764);
      c0.b_2 sourceExamplesBody = new c0.b_2(8);
      _lambda$_825497308 = new k_2(sourceExamplesBody, false, -825497308);
   }

   /**
    * These static entry points bypass the cached wrappers and run the private bodies with the
    * caller's own scope, composer and change bits.
    */
   public static t4.l_2 saveToGalleryText(s1_2 rowScope, s0.n_2 composer, int changed) {
      return lambda__863630764$lambda$0(rowScope, composer, changed);
   }

   public static t4.l_2 pickFromAlbumText(s1_2 rowScope, s0.n_2 composer, int changed) {
      return lambda__44264447$lambda$0(rowScope, composer, changed);
   }

   public static t4.l_2 restoreFullImageText(s1_2 rowScope, s0.n_2 composer, int changed) {
      return lambda_295910706$lambda$0(rowScope, composer, changed);
   }

   public static t4.l_2 closeText(s1_2 rowScope, s0.n_2 composer, int changed) {
      return lambda__1089239657$lambda$0(rowScope, composer, changed);
   }

   public static t4.l_2 loadIntoCanvasText(s1_2 rowScope, s0.n_2 composer, int changed) {
      return lambda__62426410$lambda$0(rowScope, composer, changed);
   }

   public static t4.l_2 sourceExamplesContent(u.v_2 columnScope, s0.n_2 composer, int changed) {
      return lambda__825497308$lambda$0(columnScope, composer, changed);
   }

   /**
    * Takes no scope argument, matching the two-argument body that tests the change bits with mask
    * 3 instead of 0x11.
    */
   public static t4.l_2 workNameLabel(s0.n_2 composer, int changed) {
      return lambda_64602595$lambda$0(composer, changed);
   }

   public static t4.l_2 replaceFromAlbumText(s1_2 rowScope, s0.n_2 composer, int changed) {
      return lambda__427591634$lambda$0(rowScope, composer, changed);
   }

   public static t4.l_2 recognizingProgressContent(u.v_2 columnScope, s0.n_2 composer, int changed) {
      return lambda__831290758$lambda$0(columnScope, composer, changed);
   }

   private static final t4.l_2 lambda_295910706$lambda$0(s1_2 rowScope, s0.n_2 composer, int changed) {
      // getClass() throws NullPointerException when the scope is null. Beyond that check, the
      // scope is not used.
      rowScope.getClass();
      // The body is skipped when the composer reports no relevant changes.
      boolean notSkipping = (changed & 0x11) != 16;
      // Masking with 0x11 keeps bits 0 and 4. For changed = 16 the result is 16, so notSkipping is
      // false. For 17 the result is 17 and for 0 it is 0, both true. Bit 0 is also passed on
      // separately as forceFlag.
      int forceFlag = changed & 1;
      r composerImpl = (r) composer;
      if (composerImpl.S(forceFlag, notSkipping)) {
         // Sizes in this class go through i5.b_2.F with doubles: 11.5 for this label and the
         // smaller texts, 12.5 for the buttons and titles.
         long fontSize = i5.b_2.F(11.5);
         t7.b("恢复识别整张原图", null, ColorKt.getTerracottaAccent(), fontSize, null,
               null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24966, 0, 262122);
      } else {
         composerImpl.V();
      }

      return t4.l_2.a;
   }

   private static final t4.l_2 lambda_64602595$lambda$0(s0.n_2 composer, int changed) {
      // The two-argument form compares changed & 3 with 2. For changed = 2 notSkipping is false;
      // for 3 or 0 it is true.
      boolean notSkipping = (changed & 3) != 2;
      int forceFlag = changed & 1;
      r composerImpl = (r) composer;
      if (composerImpl.S(forceFlag, notSkipping)) {
         // Passes 0L for color and size and null for weight, whereas the accent labels supply
         // ColorKt values.
         t7.b("作品名称", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
      } else {
         composerImpl.V();
      }

      return t4.l_2.a;
   }

   private static final t4.l_2 lambda__1089239657$lambda$0(s1_2 rowScope, s0.n_2 composer, int changed) {
      rowScope.getClass();
      boolean notSkipping = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      r composerImpl = (r) composer;
      if (composerImpl.S(forceFlag, notSkipping)) {
         // The color comes from ColorKt.getTerracottaAccent, the same accent used by the restore
         // label above and the progress indicator below.
         t7.b("关闭", null, ColorKt.getTerracottaAccent(), 0L, u2.k_2.i, null, 0L, 0L, 0, false, 0, 0, null,
               composerImpl, 1573254, 0, 262074);
      } else {
         composerImpl.V();
      }

      return t4.l_2.a;
   }

   private static final t4.l_2 lambda__427591634$lambda$0(s1_2 rowScope, s0.n_2 composer, int changed) {
      rowScope.getClass();
      boolean notSkipping = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      r composerImpl = (r) composer;
      if (composerImpl.S(forceFlag, notSkipping)) {
         u2.k_2 weight = u2.k_2.i;
         t7.b("相册换图", null, 0L, i5.b_2.F(12.5), weight, null, 0L, 0L, 0, false, 0, 0, null, composerImpl,
               1597446, 0, 262062);
      } else {
         composerImpl.V();
      }

      return t4.l_2.a;
   }

   private static final t4.l_2 lambda__44264447$lambda$0(s1_2 rowScope, s0.n_2 composer, int changed) {
      rowScope.getClass();
      boolean notSkipping = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      r composerImpl = (r) composer;
      if (composerImpl.S(forceFlag, notSkipping)) {
         t7.b("从相册选图纸 / 成品照", null, 0L, 0L, u2.k_2.i, null, 0L, 0L, 0,
               false, 0, 0, null, composerImpl, 1572870, 0, 262078);
      } else {
         composerImpl.V();
      }

      return t4.l_2.a;
   }

   private static final t4.l_2 lambda__62426410$lambda$0(s1_2 rowScope, s0.n_2 composer, int changed) {
      rowScope.getClass();
      boolean notSkipping = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      r composerImpl = (r) composer;
      if (composerImpl.S(forceFlag, notSkipping)) {
         t7.b("载入画布精修", null, 0L, i5.b_2.F(12.5), u2.k_2.h, null, 0L, 0L, 0, false, 0,
               0, null, composerImpl, 1597446, 0, 262062);
      } else {
         composerImpl.V();
      }

      return t4.l_2.a;
   }

   private static final t4.l_2 lambda__825497308$lambda$0(u.v_2 columnScope, s0.n_2 composer, int changed) {
      columnScope.getClass();
      boolean notSkipping = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      r composerImpl = (r) composer;
      if (composerImpl.S(forceFlag, notSkipping)) {
         // The modifier starts from g1.o_2.a, is passed through v1_2.d(…, 1.0F), then through
         // u.b_2.w(…, 12). The column policy gets u.h_2.h(4) and g1.c_2.p.
         g1.r modifier = u.b_2.w(v1_2.d(g1.o_2.a, 1.0F), 12);
         u.u_2 measurePolicy = u.s_2.a(u.h_2.h(4), g1.c_2.p, composerImpl, 6);
         // Long.hashCode folds the composer's 64-bit T into an int as (int)(T ^ (T >>> 32)). The
         // result is stored later through s0.s_2.t.
         int hashCode = Long.hashCode(composerImpl.T);
         a1.o_2 localMap = composerImpl.l();
         g1.r materializedModifier = g1.a_2.c(modifier, composerImpl);
         f2.g_2.a_3.getClass();
         f2.e_2 nodeFactory = f2.f_2.b;
         // Node setup follows a fixed sequence, and the row body below repeats it: d0, then
         // k(nodeFactory) or n0(), then the five s0.s_2 calls, then the children, then p(true).
         composerImpl.d0();
         // This reads the boolean field S, which is separate from the S(int, boolean) method
         // called above.
         if (composerImpl.S) {
            composerImpl.k(nodeFactory);
         } else {
            composerImpl.n0();
         }

         s0.s_2.C(f2.f_2.f, measurePolicy, composerImpl);
         s0.s_2.C(f2.f_2.e, localMap, composerImpl);
         s0.s_2.t(composerImpl, hashCode, f2.f_2.g);
         s0.s_2.y(composerImpl, f2.f_2.h);
         s0.s_2.C(f2.f_2.d, materializedModifier, composerImpl);
         u2.k_2 weight = u2.k_2.i;
         long titleSize = i5.b_2.F(12.5);
         // The title uses InkCharcoal at 12.5 with weight u2.k_2.i. The two bullets below use
         // InkMuted at 11.5 and describe grid pattern images and photos of finished bead work as
         // importable sources.
         t7.b("支持导入的图源示例：", null, ColorKt.getInkCharcoal(), titleSize, weight,
               null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 1597830, 0, 262058);
         long firstItemSize = i5.b_2.F(11.5);
         t7.b("• 小红书 / 其他拼豆生成器导出的 MARD 网格图纸（自动剥离标尺并避让字码提取纯色与格数）",
               null, ColorKt.getInkMuted(), firstItemSize, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24966, 0, 262122);
         long secondItemSize = i5.b_2.F(11.5);
         t7.b("• 以前拼好或烫好的实物豆画照片（自动抠除桌面与豆孔反光，换算成可编辑图纸与用豆统计）",
               null, ColorKt.getInkMuted(), secondItemSize, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24966, 0, 262122);
         composerImpl.p(true);
      } else {
         composerImpl.V();
      }

      return t4.l_2.a;
   }

   private static final t4.l_2 lambda__831290758$lambda$0(u.v_2 columnScope, s0.n_2 composer, int changed) {
      columnScope.getClass();
      boolean notSkipping = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      r composerImpl = (r) composer;
      if (composerImpl.S(forceFlag, notSkipping)) {
         g1.o_2 baseModifier = g1.o_2.a;
         // Same modifier chain as the column body, but with 14 instead of 12. The row policy gets
         // spacing u.h_2.h(10) and alignment g1.c_2.n.
         g1.r modifier = u.b_2.w(v1_2.d(baseModifier, 1.0F), 14);
         g1.i_2 alignment = g1.c_2.n;
         r1_2 rowMeasurePolicy = q1_2.a(u.h_2.h(10), alignment, composerImpl, 54);
         int hashCode = Long.hashCode(composerImpl.T);
         a1.o_2 localMap = composerImpl.l();
         g1.r materializedModifier = g1.a_2.c(modifier, composerImpl);
         f2.g_2.a_3.getClass();
         f2.e_2 nodeFactory = f2.f_2.b;
         composerImpl.d0();
         if (composerImpl.S) {
            composerImpl.k(nodeFactory);
         } else {
            composerImpl.n0();
         }

         s0.s_2.C(f2.f_2.f, rowMeasurePolicy, composerImpl);
         s0.s_2.C(f2.f_2.e, localMap, composerImpl);
         s0.s_2.t(composerImpl, hashCode, f2.f_2.g);
         s0.s_2.y(composerImpl, f2.f_2.h);
         s0.s_2.C(f2.f_2.d, materializedModifier, composerImpl);
         // The first child in the row is l4_2.a, given v1_2.k(baseModifier, 20), the accent color
         // and 2.5F. The status text follows it.
         l4_2.a(v1_2.k(baseModifier, 20), ColorKt.getTerracottaAccent(), (float) 2.5, 0L, 0, 0.0F, composerImpl, 438, 56);
         long fontSize = i5.b_2.F(12.5);
         t7.b("正在离线识别网格周期与色号…", null,
               ColorKt.getInkCharcoal(), fontSize, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24966, 0, 262122);
         composerImpl.p(true);
      } else {
         composerImpl.V();
      }

      return t4.l_2.a;
   }

   private static final t4.l_2 lambda__863630764$lambda$0(s1_2 rowScope, s0.n_2 composer, int changed) {
      rowScope.getClass();
      boolean notSkipping = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      r composerImpl = (r) composer;
      if (composerImpl.S(forceFlag, notSkipping)) {
         t7.b("收录进作品馆", null, 0L, i5.b_2.F(12.5), u2.k_2.i, null, 0L, 0L, 0, false, 0,
               0, null, composerImpl, 1597446, 0, 262062);
      } else {
         composerImpl.V();
      }

      return t4.l_2.a;
   }

   /**
    * Each getter returns the one object built in the static block, so repeated calls yield the
    * same instance.
    */
   public final g5.q_2 getLambda$_1089239657$app() {
      return _lambda$_1089239657;
   }

   public final g5.q_2 getLambda$_427591634$app() {
      return _lambda$_427591634;
   }

   public final g5.q_2 getLambda$_44264447$app() {
      return _lambda$_44264447;
   }

   public final g5.q_2 getLambda$_62426410$app() {
      return _lambda$_62426410;
   }

   public final g5.q_2 getLambda$_825497308$app() {
      return _lambda$_825497308;
   }

   public final g5.q_2 getLambda$_831290758$app() {
      return _lambda$_831290758;
   }

   public final g5.q_2 getLambda$_863630764$app() {
      return _lambda$_863630764;
   }

   public final g5.q_2 getLambda$295910706$app() {
      return lambda$295910706;
   }

   public final p_2 getLambda$64602595$app() {
      return lambda$64602595;
   }
}
