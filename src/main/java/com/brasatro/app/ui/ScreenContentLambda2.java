/*
 * Packs two objects and a boolean behind a two-argument invoke that renders one of three content
 * functions, taking the composer and int from the call. Each target wants its arguments in a
 * different order, so each case casts first and second to its own types and places flag where that
 * target expects it.
 */
package com.brasatro.app.ui;

import android.graphics.Bitmap;

import com.brasatro.app.model.MainTab;
import com.brasatro.app.ui.tabs.PhotoConvertTabKt;

import g5.p_2;

import s0.n_2;
import s0.t2_2;
import s0.y0_2;

public final class ScreenContentLambda2 implements p_2 {
  public final int kind;
  public final Object first;
  public final boolean flag;
  public final Object second;

  /**
   * Fixes kind at 1; case 1 casts second to t2_2, so the y0_2 given here must also be a t2_2 at
   * run time.
   */
  public ScreenContentLambda2(PindouViewModel firstValue, y0_2 secondValue, boolean flagValue) {
    this.kind = 1;
    first = firstValue;
    second = secondValue;
    flag = flagValue;
  }

  public ScreenContentLambda2(int kind, Object firstValue, Object secondValue, boolean flagValue) {
    this.kind = kind;
    first = firstValue;
    flag = flagValue;
    second = secondValue;
  }

  @Override
  public Object invoke(Object a, Object b) {
    switch (kind) {
      case 0: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result = BrasaTroScreenKt.mainTabContent((MainTab) first, flag, (t2_2) second, composer, changed);
          return result;
        }
      }
      case 1: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result22 = BrasaTroScreenKt.tabBarSurface((PindouViewModel) first, (t2_2) second, flag, composer, changed);
          return result22;
        }
      }
      // Covers code 2 and any other unlisted code, expecting first as PindouUiState and second as
      // Bitmap.
      default: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result23 = PhotoConvertTabKt.cropStatusLabel((PindouUiState) first, flag, (Bitmap) second, composer, changed);
          return result23;
        }
      }
    }
  }
}
