/*
 * Wraps a single y0_2 so that a no-argument invoke can run one of seventeen state-changing
 * actions, chosen by kind. Codes 0 and 1 go to ArchivePortfolioTabKt, 2 to 15 to BrasaTroScreenKt,
 * and every other code runs openBomPanel. The captured y0_2 is the only argument each target
 * receives, so each instance acts on that one value.
 */
package com.brasatro.app.ui;

import s0.y0_2;

import g5.a_2;

public final class StateGetterFunction0 implements a_2 {
  public final int kind;
  public final y0_2 state;

  /**
   * Kind comes after the state; codes are matched by number only, so case 10 openExportMenuState
   * and case 12 openExportMenu are distinct targets despite their similar names.
   */
  public StateGetterFunction0(y0_2 stateValue, int kind) {
    this.kind = kind;
    state = stateValue;
  }

  @Override
  public Object invoke() {
    switch (kind) {
      case 0: {
        Object result = ArchivePortfolioTabKt.dismissLightbox(state);
        return result;
      }
      case 1: {
        Object result2 = ArchivePortfolioTabKt.dismissRenameDialog(state);
        return result2;
      }
      case 2: {
        Object result3 = BrasaTroScreenKt.hideSamplesMenu(state);
        return result3;
      }
      case 3: {
        Object result4 = BrasaTroScreenKt.hideExportMenu(state);
        return result4;
      }
      case 4: {
        Object result5 = BrasaTroScreenKt.closeSamplesLibrary(state);
        return result5;
      }
      case 5: {
        Object result6 = BrasaTroScreenKt.openOnboardingSetup(state);
        return result6;
      }
      case 6: {
        Object result7 = BrasaTroScreenKt.closePaletteDialog(state);
        return result7;
      }
      case 7: {
        Object result8 = BrasaTroScreenKt.openPaletteDialog(state);
        return result8;
      }
      case 8: {
        Object result9 = BrasaTroScreenKt.openExportPanel(state);
        return result9;
      }
      case 9: {
        Object result10 = BrasaTroScreenKt.openSamplesMenu(state);
        return result10;
      }
      case 10: {
        Object result11 = BrasaTroScreenKt.openExportMenuState(state);
        return result11;
      }
      case 11: {
        Object result12 = BrasaTroScreenKt.closeExportMenu(state);
        return result12;
      }
      case 12: {
        Object result13 = BrasaTroScreenKt.openExportMenu(state);
        return result13;
      }
      case 13: {
        Object result14 = BrasaTroScreenKt.openSettingsPanel(state);
        return result14;
      }
      case 14: {
        Object result15 = BrasaTroScreenKt.openHighlightPicker(state);
        return result15;
      }
      case 15: {
        Object result16 = BrasaTroScreenKt.openSubstituteDialog(state);
        return result16;
      }
      // Reached by 16 and by any unlisted code, negative included.
      default: {
        Object result17 = BrasaTroScreenKt.openBomPanel(state);
        return result17;
      }
    }
  }
}
