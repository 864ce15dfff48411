/*
 * Routes a two-argument invoke to one of twenty-six content functions spread over several screen
 * and dialog files, choosing by kind and passing the captured boolean first. Both arguments are
 * cast on every call: a must be an n_2 and b an Integer, which is unboxed, so a null b throws
 * NullPointerException before any content function runs. Each target's return value is handed back
 * unchanged.
 */
package com.brasatro.app.ui;

import com.brasatro.app.ui.ai.AiSettingsDialogKt;
import com.brasatro.app.ui.ai.AiStudioCardsKt;
import com.brasatro.app.ui.components.StudioCommonComponentsKt;
import com.brasatro.app.ui.components.StudioSettingsDialogsKt;
import com.brasatro.app.ui.tabs.BomChecklistTabKt;
import com.brasatro.app.ui.tabs.CanvasWorkspaceTabKt;
import com.brasatro.app.ui.tabs.PhotoConvertTabKt;

import g5.p_2;

import s0.n_2;

public final class FlagContentLambda2 implements p_2 {
  /**
   * Codes are matched by number alone: 0 through 24 pick named targets and every other value,
   * negative included, falls to nameHint, so changing a case number silently changes what every
   * constructor call using that number shows.
   */
  public final int kind;
  /**
   * The same value goes to every target, always as the first argument; what it means is up to each
   * target function.
   */
  public final boolean flag;

  /**
   * Takes kind first and the boolean second; the parameter name does not constrain how targets use
   * the boolean.
   */
  public FlagContentLambda2(int kind, boolean hasPreview) {
    this.kind = kind;
    this.flag = hasPreview;
  }

  @Override
  public Object invoke(Object a, Object b) {
    switch (kind) {
      // Codes 0 through 6 all go to BrasaTroScreenKt, each with the argument order flag, composer,
      // changed.
      case 0: {
        n_2 composer = (n_2) a;
        // Unboxing happens here, before the call, so a b of the wrong type fails with
        // ClassCastException at this point rather than inside the target.
        int changed = (Integer) b;
        {
          Object result = BrasaTroScreenKt.renameMenuItem(flag, composer, changed);
          return result;
        }
      }
      case 1: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result2 = BrasaTroScreenKt.exportCsvMenuItem(flag, composer, changed);
          return result2;
        }
      }
      case 2: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result3 = BrasaTroScreenKt.exportJsonMenuItem(flag, composer, changed);
          return result3;
        }
      }
      case 3: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result4 = BrasaTroScreenKt.sharePngMenuItem(flag, composer, changed);
          return result4;
        }
      }
      case 4: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result5 = BrasaTroScreenKt.saveArchiveMenuItem(flag, composer, changed);
          return result5;
        }
      }
      case 5: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result6 = BrasaTroScreenKt.samplesActionLabel(flag, composer, changed);
          return result6;
        }
      }
      case 6: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result7 = BrasaTroScreenKt.exportActionLabel(flag, composer, changed);
          return result7;
        }
      }
      // Codes 7 to 9 reach AiSettingsDialogKt and 10 to 11 AiStudioCardsKt; the casts repeat in
      // each case because every branch unpacks the arguments itself.
      case 7: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result8 = AiSettingsDialogKt.baseUrlLabel(flag, composer, changed);
          return result8;
        }
      }
      case 8: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result9 = AiSettingsDialogKt.apiKeyLabel(flag, composer, changed);
          return result9;
        }
      }
      case 9: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result10 = AiSettingsDialogKt.modelIdLabel(flag, composer, changed);
          return result10;
        }
      }
      case 10: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result11 = AiStudioCardsKt.editablePromptLabel(flag, composer, changed);
          return result11;
        }
      }
      case 11: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result12 = AiStudioCardsKt.extraNotesLabel(flag, composer, changed);
          return result12;
        }
      }
      // Code 12 is the only one sent to StudioCommonComponentsKt; 13 to 15 go to
      // StudioSettingsDialogsKt.
      case 12: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result13 = StudioCommonComponentsKt.searchHint(flag, composer, changed);
          return result13;
        }
      }
      case 13: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result14 = StudioSettingsDialogsKt.brandAndPrintLabel(flag, composer, changed);
          return result14;
        }
      }
      case 14: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result15 = StudioSettingsDialogsKt.tuningLabel(flag, composer, changed);
          return result15;
        }
      }
      case 15: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result16 = StudioSettingsDialogsKt.aiAndAppLabel(flag, composer, changed);
          return result16;
        }
      }
      // Codes 16 to 19 route to BomChecklistTabKt and 20 to 21 to CanvasWorkspaceTabKt.
      case 16: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result17 = BomChecklistTabKt.changeSpecButton(flag, composer, changed);
          return result17;
        }
      }
      case 17: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result18 = BomChecklistTabKt.clearButton(flag, composer, changed);
          return result18;
        }
      }
      case 18: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result19 = BomChecklistTabKt.copyBomButton(flag, composer, changed);
          return result19;
        }
      }
      case 19: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result20 = BomChecklistTabKt.paletteButton(flag, composer, changed);
          return result20;
        }
      }
      case 20: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result21 = CanvasWorkspaceTabKt.domesticBrandHeader(flag, composer, changed);
          return result21;
        }
      }
      case 21: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result22 = CanvasWorkspaceTabKt.overseasBrandHeader(flag, composer, changed);
          return result22;
        }
      }
      // Codes 22 to 24 and the default all draw from PhotoConvertTabKt.
      case 22: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result23 = PhotoConvertTabKt.exampleNameHint(flag, composer, changed);
          return result23;
        }
      }
      case 23: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result24 = PhotoConvertTabKt.ocrChartLabel(flag, composer, changed);
          return result24;
        }
      }
      case 24: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result25 = PhotoConvertTabKt.modeDropdownLabel(flag, composer, changed);
          return result25;
        }
      }
      // Reached for 25 and also for any code never listed, such as 26 or -1, so an out-of-range
      // kind still renders nameHint instead of failing.
      default: {
        n_2 composer = (n_2) a;
        int changed = (Integer) b;
        {
          Object result26 = PhotoConvertTabKt.nameHint(flag, composer, changed);
          return result26;
        }
      }
    }
  }
}
