/*
 * Wraps a PindouViewModel and a y0_2 so one no-argument invoke can fire one of seven
 * BrasaTroScreenKt export or share handlers, picked by kind; codes 0 to 5 are named and every
 * other code runs onExportBakedJpgClick. Each handler receives model and state in that order, and
 * its result is returned unchanged.
 */
package com.brasatro.app.ui;

import s0.y0_2;

import g5.a_2;

public final class ModelStateThunkFunction0 implements a_2 {
  public final int kind;
  public final PindouViewModel model;
  public final y0_2 state;

  /**
   * Kind comes last; the two captured values are stored as given.
   */
  public ModelStateThunkFunction0(PindouViewModel modelValue, y0_2 stateValue,
      int kind) {
    this.kind = kind;
    model = modelValue;
    state = stateValue;
  }

  @Override
  public Object invoke() {
    switch (kind) {
      case 0: {
        Object result = BrasaTroScreenKt.onExportCsvClick(model, state);
        return result;
      }
      case 1: {
        Object result2 = BrasaTroScreenKt.onExportPindouJsonClick(model, state);
        return result2;
      }
      case 2: {
        Object result3 = BrasaTroScreenKt.onExport1To1PdfClick(model, state);
        return result3;
      }
      case 3: {
        Object result4 = BrasaTroScreenKt.onSharePngClick(model, state);
        return result4;
      }
      case 4: {
        Object result5 = BrasaTroScreenKt.onSaveArchiveClick(model, state);
        return result5;
      }
      case 5: {
        Object result6 = BrasaTroScreenKt.onExportSheetPngClick(model, state);
        return result6;
      }
      default: {
        Object result7 = BrasaTroScreenKt.onExportBakedJpgClick(model, state);
        return result7;
      }
    }
  }
}
