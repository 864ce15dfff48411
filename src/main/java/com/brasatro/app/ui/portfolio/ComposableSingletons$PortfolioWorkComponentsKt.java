/*
 * Holds eleven shared content values for the portfolio work screens, each a k_2 built once in the
 * static initializer from a content object, false and a numeric key. Eight sit in three-argument
 * q_2 fields and three in two-argument p_2 fields, matching the private bodies that take an s1_2
 * receiver or only the composer. Each private body passes one fixed string literal to t7.b,
 * optionally with a colour, size or weight. Public bridge methods forward to those bodies, which
 * lets PortfolioDispatchLambda variants 0 to 3 reach them, and the getters return the stored
 * wrappers.
 */
package com.brasatro.app.ui.portfolio;

import app.ui.convert.k_2;

import app.anim.e2_2;

import com.brasatro.app.ui.theme.ColorKt;

import g5.p_2;
import g5.q_2;

import p0.t7;

import s0.n_2;
import s0.r;

import t4.l_2;

import u.s1_2;

public final class ComposableSingletons$PortfolioWorkComponentsKt {
   public static final ComposableSingletons$PortfolioWorkComponentsKt INSTANCE = new ComposableSingletons$PortfolioWorkComponentsKt();
   /**
    * No shown code reassigns these fields after the static block, so each getter hands out the
    * same wrapper on every call.
    */
   private static q_2 _lambda$_2052558966;
   private static q_2 lambda$1060649395;
   private static q_2 lambda$1631878738;
   private static q_2 lambda$1757525109;
   private static q_2 lambda$335479497;
   private static q_2 _lambda$_745807349;
   private static q_2 _lambda$_1616740509;
   private static q_2 lambda$1317501042;
   private static p_2 _lambda$_887491209;
   private static p_2 lambda$678011026;
   private static p_2 lambda$921547889;

   static {
      // Each key equals the digits in its field name, negated when the name starts with an
      // underscore, for example -2052558966 for _lambda$_2052558966.
      c0.b_2 renameContent = new c0.b_2(26);
      _lambda$_2052558966 = new k_2(renameContent, false, -2052558966);
      c0.b_2 loadCanvasContent = new c0.b_2(27);
      lambda$1060649395 = new k_2(loadCanvasContent, false, 1060649395);
      c0.b_2 deleteContent = new c0.b_2(28);
      lambda$1631878738 = new k_2(deleteContent, false, 1631878738);
      c0.b_2 closeContent = new c0.b_2(29);
      lambda$1757525109 = new k_2(closeContent, false, 1757525109);
      // Dispatch variants 0 to 3 route back into clearImageButton, replaceFromAlbumButton,
      // saveButton and cancelButton below, so these four wrappers reach the matching private
      // bodies through the public bridges.
      PortfolioDispatchLambda clearImageContent = new PortfolioDispatchLambda(0);
      lambda$335479497 = new k_2(clearImageContent, false, 335479497);
      PortfolioDispatchLambda replaceFromAlbumContent = new PortfolioDispatchLambda(1);
      _lambda$_745807349 = new k_2(replaceFromAlbumContent, false, -745807349);
      PortfolioDispatchLambda saveContent = new PortfolioDispatchLambda(2);
      _lambda$_1616740509 = new k_2(saveContent, false, -1616740509);
      PortfolioDispatchLambda cancelContent = new PortfolioDispatchLambda(3);
      lambda$1317501042 = new k_2(cancelContent, false, 1317501042);
      // k_2 is assigned to both q_2 and p_2 fields, so one wrapper type serves both arities; the
      // e2_2-based ones go into p_2 fields, matching the composer-only bodies.
      e2_2 renameWorkTitleContent = new e2_2(11);
      _lambda$_887491209 = new k_2(renameWorkTitleContent, false, -887491209);
      e2_2 workNameLabelContent = new e2_2(9);
      lambda$678011026 = new k_2(workNameLabelContent, false, 678011026);
      e2_2 workNamePlaceholderContent = new e2_2(10);
      lambda$921547889 = new k_2(workNamePlaceholderContent, false, 921547889);
   }

   /**
    * Each bridge only forwards its arguments unchanged to one private body and returns that body's
    * result. Being public, the bridges let code outside this class, such as
    * PortfolioDispatchLambda, call bodies that are private here.
    */
   public static l_2 closeButton(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      return lambda_1757525109$lambda$0($this$TextButton, $composer, $changed);
   }

   public static l_2 saveButton(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      return lambda__1616740509$lambda$0($this$TextButton, $composer, $changed);
   }

   public static l_2 cancelButton(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      return lambda_1317501042$lambda$0($this$TextButton, $composer, $changed);
   }

   /**
    * Composer-only bridges take no receiver and forward just the composer and change bits.
    */
   public static l_2 workNameLabel(n_2 $composer, int $changed) {
      return lambda_678011026$lambda$0($composer, $changed);
   }

   public static l_2 renameButton(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      return lambda__2052558966$lambda$0($this$TextButton, $composer, $changed);
   }

   public static l_2 renameWorkTitle(n_2 $composer, int $changed) {
      return lambda__887491209$lambda$0($composer, $changed);
   }

   public static l_2 deleteButton(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      return lambda_1631878738$lambda$0($this$TextButton, $composer, $changed);
   }

   public static l_2 replaceFromAlbumButton(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      return lambda__745807349$lambda$0($this$TextButton, $composer, $changed);
   }

   public static l_2 workNamePlaceholder(n_2 $composer, int $changed) {
      return lambda_921547889$lambda$0($composer, $changed);
   }

   public static l_2 loadCanvasButton(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      return lambda_1060649395$lambda$0($this$TextButton, $composer, $changed);
   }

   public static l_2 clearImageButton(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      return lambda_335479497$lambda$0($this$TextButton, $composer, $changed);
   }

   /**
    * The receiver is never read. This body passes the getTerracottaAccent colour, the value from
    * i5.b_2.G(12) and weight u2.k_2.h along with its string.
    */
   private static final l_2 lambda_1060649395$lambda$0(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      // skip the content when the composer reports nothing has changed
      boolean shouldRun = ($changed & 0x11) != 16;
      int forceFlag = $changed & 1;
      r composerImpl = (r) $composer;
      // When S returns true the t7.b call runs; otherwise V is called instead. Either way the
      // shared l_2.a is returned.
      if (composerImpl.S(forceFlag, shouldRun)) {
         long fontSize = i5.b_2.G(12);
         u2.k_2 fontWeight = u2.k_2.h;
         // Because this body passes a colour, a size and a weight, its trailing ints differ from
         // those of the string-only bodies, which pass 6 and 262142.
         t7.b("载入画布", null, ColorKt.getTerracottaAccent(), fontSize, fontWeight, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 1597830, 0, 262058);
      } else {
         composerImpl.V();
      }
      return l_2.a;
   }

   /**
    * Passes the getInkMuted colour with no size value, giving trailing ints 390 and 262138.
    */
   private static final l_2 lambda_1317501042$lambda$0(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      boolean shouldRun = ($changed & 0x11) != 16;
      int forceFlag = $changed & 1;
      r composerImpl = (r) $composer;
      if (composerImpl.S(forceFlag, shouldRun)) {
         t7.b("取消", null, ColorKt.getInkMuted(), 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 390, 0, 262138);
      } else {
         composerImpl.V();
      }
      return l_2.a;
   }

   /**
    * Uses the same G(12) size source as the load-canvas body, but with the getInkMuted colour and
    * no weight.
    */
   private static final l_2 lambda_1631878738$lambda$0(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      boolean shouldRun = ($changed & 0x11) != 16;
      int forceFlag = $changed & 1;
      r composerImpl = (r) $composer;
      if (composerImpl.S(forceFlag, shouldRun)) {
         long fontSize = i5.b_2.G(12);
         t7.b("删除", null, ColorKt.getInkMuted(), fontSize, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24966, 0, 262122);
      } else {
         composerImpl.V();
      }
      return l_2.a;
   }

   /**
    * The close, clear-image, save and replace-from-album bodies pass only their string, so their
    * argument lists and trailing ints are identical apart from the literal.
    */
   private static final l_2 lambda_1757525109$lambda$0(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      boolean shouldRun = ($changed & 0x11) != 16;
      int forceFlag = $changed & 1;
      r composerImpl = (r) $composer;
      if (composerImpl.S(forceFlag, shouldRun)) {
         t7.b("关闭", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
      } else {
         composerImpl.V();
      }
      return l_2.a;
   }

   private static final l_2 lambda_335479497$lambda$0(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      boolean shouldRun = ($changed & 0x11) != 16;
      int forceFlag = $changed & 1;
      r composerImpl = (r) $composer;
      if (composerImpl.S(forceFlag, shouldRun)) {
         t7.b("清除此图", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
      } else {
         composerImpl.V();
      }
      return l_2.a;
   }

   /**
    * Composer-only bodies test ($changed & 3) != 2 instead of the 0x11 mask: $changed 2 gives
    * false, while 0, 1 or 3 give true.
    */
   private static final l_2 lambda_678011026$lambda$0(n_2 $composer, int $changed) {
      boolean shouldRun = ($changed & 3) != 2;
      int forceFlag = $changed & 1;
      r composerImpl = (r) $composer;
      if (composerImpl.S(forceFlag, shouldRun)) {
         t7.b("作品名称", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
      } else {
         composerImpl.V();
      }
      return l_2.a;
   }

   private static final l_2 lambda_921547889$lambda$0(n_2 $composer, int $changed) {
      boolean shouldRun = ($changed & 3) != 2;
      int forceFlag = $changed & 1;
      r composerImpl = (r) $composer;
      if (composerImpl.S(forceFlag, shouldRun)) {
         t7.b("输入容易辨认的名字", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
      } else {
         composerImpl.V();
      }
      return l_2.a;
   }

   private static final l_2 lambda__1616740509$lambda$0(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      boolean shouldRun = ($changed & 0x11) != 16;
      int forceFlag = $changed & 1;
      r composerImpl = (r) $composer;
      if (composerImpl.S(forceFlag, shouldRun)) {
         t7.b("保存", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
      } else {
         composerImpl.V();
      }
      return l_2.a;
   }

   /**
    * Uses the getInkCharcoal colour with the G(12) size. It shares the trailing ints 24966 and
    * 262122 with the delete body, which also sets only a colour and a size.
    */
   private static final l_2 lambda__2052558966$lambda$0(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      boolean shouldRun = ($changed & 0x11) != 16;
      int forceFlag = $changed & 1;
      r composerImpl = (r) $composer;
      if (composerImpl.S(forceFlag, shouldRun)) {
         long fontSize = i5.b_2.G(12);
         t7.b("重命名", null, ColorKt.getInkCharcoal(), fontSize, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24966, 0, 262122);
      } else {
         composerImpl.V();
      }
      return l_2.a;
   }

   private static final l_2 lambda__745807349$lambda$0(s1_2 $this$TextButton, n_2 $composer, int $changed) {
      boolean shouldRun = ($changed & 0x11) != 16;
      int forceFlag = $changed & 1;
      r composerImpl = (r) $composer;
      if (composerImpl.S(forceFlag, shouldRun)) {
         t7.b("从相册替换", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
      } else {
         composerImpl.V();
      }
      return l_2.a;
   }

   /**
    * Uses the getInkCharcoal colour with weight u2.k_2.i rather than the u2.k_2.h of the
    * load-canvas body, and no explicit size.
    */
   private static final l_2 lambda__887491209$lambda$0(n_2 $composer, int $changed) {
      boolean shouldRun = ($changed & 3) != 2;
      int forceFlag = $changed & 1;
      r composerImpl = (r) $composer;
      if (composerImpl.S(forceFlag, shouldRun)) {
         t7.b("重命名作品", null, ColorKt.getInkCharcoal(), 0L, u2.k_2.i, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 1573254, 0, 262074);
      } else {
         composerImpl.V();
      }
      return l_2.a;
   }

   /**
    * Getters return the static fields directly. A name with an underscore after the dollar sign
    * maps to a field whose key is negative.
    */
   public final q_2 getLambda$_1616740509$app() {
      return _lambda$_1616740509;
   }

   public final q_2 getLambda$_2052558966$app() {
      return _lambda$_2052558966;
   }

   public final q_2 getLambda$_745807349$app() {
      return _lambda$_745807349;
   }

   public final p_2 getLambda$_887491209$app() {
      return _lambda$_887491209;
   }

   public final q_2 getLambda$1060649395$app() {
      return lambda$1060649395;
   }

   public final q_2 getLambda$1317501042$app() {
      return lambda$1317501042;
   }

   public final q_2 getLambda$1631878738$app() {
      return lambda$1631878738;
   }

   public final q_2 getLambda$1757525109$app() {
      return lambda$1757525109;
   }

   public final q_2 getLambda$335479497$app() {
      return lambda$335479497;
   }

   public final p_2 getLambda$678011026$app() {
      return lambda$678011026;
   }

   public final p_2 getLambda$921547889$app() {
      return lambda$921547889;
   }
}
