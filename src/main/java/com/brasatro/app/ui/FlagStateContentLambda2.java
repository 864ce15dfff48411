/*
 * Lets one class serve six BrasaTroScreenKt content functions, each given the captured boolean,
 * the captured t2_2, then the composer and int from invoke, with kind picking which function runs.
 * Codes 0 to 4 are named and any other value goes to settingsRow.
 */
package com.brasatro.app.ui;

import g5.p_2;

import s0.n_2;
import s0.t2_2;

public final class FlagStateContentLambda2 implements p_2 {
  public final int kind;
  public final boolean flag;
  public final t2_2 state;

  /**
   * Takes kind last, after the boolean and the t2_2, unlike FlagContentLambda2 which takes it
   * first.
   */
  public FlagStateContentLambda2(boolean hasPreview, t2_2 menuExpanded, int i) {
    this.kind = i;
    this.flag = hasPreview;
    state = menuExpanded;
  }

  @Override
  public Object invoke(Object a, Object b) {
    switch (kind) {
      case 0: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result = BrasaTroScreenKt.exportPdfMenuItem(flag, state, composer, changed);
          return result;
        }
      }
      case 1: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result22 = BrasaTroScreenKt.brandDiameterLabel(flag, state, composer, changed);
          return result22;
        }
      }
      case 2: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result23 = BrasaTroScreenKt.paperFormatMenuItem(flag, state, composer, changed);
          return result23;
        }
      }
      case 3: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result24 = BrasaTroScreenKt.exportPngMenuItem(flag, state, composer, changed);
          return result24;
        }
      }
      case 4: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result25 = BrasaTroScreenKt.exportBakedMenuItem(flag, state, composer, changed);
          return result25;
        }
      }
      // Any kind other than 0 to 4, negative included, lands here.
      default: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result26 = BrasaTroScreenKt.settingsRow(flag, state, composer, changed);
          return result26;
        }
      }
    }
  }
}
