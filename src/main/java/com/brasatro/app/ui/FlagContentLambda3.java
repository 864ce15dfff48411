/*
 * Dispatches a three-argument invoke to one of twenty-two label or content functions in the
 * archive, AI settings, AI studio, studio settings and photo conversion screens, chosen by kind,
 * with the captured boolean always passed first. Argument a is cast to a type that depends on
 * kind, b to n_2 and c to Integer, and the target's result is returned as is. Passing a value for
 * a that does not fit the kind therefore fails with ClassCastException on entry to that case.
 */
package com.brasatro.app.ui;

import com.brasatro.app.ui.ai.AiSettingsDialogKt;
import com.brasatro.app.ui.ai.AiStudioCardsKt;
import com.brasatro.app.ui.components.StudioSettingsDialogsKt;
import com.brasatro.app.ui.tabs.PhotoConvertTabKt;

import g5.q_2;

import s0.n_2;

import u.s1_2;

public final class FlagContentLambda3 implements q_2 {
  /**
   * Codes 0 to 20 name a target; any other value, negative included, runs pickPhotoLabel.
   */
  public final int kind;
  public final boolean flag;

  /**
   * The boolean is stored once as flag and forwarded unchanged to whichever target runs.
   */
  public FlagContentLambda3(int kind, boolean z) {
    this.kind = kind;
    this.flag = z;
  }

  @Override
  public Object invoke(Object a, Object b, Object c) {
    switch (kind) {
      // Code 0 is the only case that expects a as w.c_2.
      case 0: {
        w.c_2 state = (w.c_2) a;
        n_2 composer = (n_2) b;
        // c is unboxed here, so a null c throws NullPointerException before the target is called.
        int changed = (Integer) c;
        {
          Object result = ArchivePortfolioTabKt.emptyStateCard(flag, state, composer, changed);
          return result;
        }
      }
      // Codes 0 through 4 all belong to ArchivePortfolioTabKt.
      case 1: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result2 = ArchivePortfolioTabKt.openGitHubLabel(flag, state, composer, changed);
          return result2;
        }
      }
      // Codes 2 and 7 expect a as u.v_2; every remaining case expects s1_2.
      case 2: {
        u.v_2 state = (u.v_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result3 = ArchivePortfolioTabKt.emptyStateContent(flag, state, composer, changed);
          return result3;
        }
      }
      case 3: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result4 = ArchivePortfolioTabKt.saveButtonLabel(flag, state, composer, changed);
          return result4;
        }
      }
      case 4: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result5 = ArchivePortfolioTabKt.ocrButtonLabel(flag, state, composer, changed);
          return result5;
        }
      }
      // Codes 5 to 7 go to AiSettingsDialogKt; saveButtonLabel exists both in
      // ArchivePortfolioTabKt and here, so the kind, not the name, decides which one runs.
      case 5: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result6 = AiSettingsDialogKt.saveButtonLabel(flag, state, composer, changed);
          return result6;
        }
      }
      case 6: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result7 = AiSettingsDialogKt.closeButtonLabel(flag, state, composer, changed);
          return result7;
        }
      }
      case 7: {
        u.v_2 state = (u.v_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result8 = AiSettingsDialogKt.zeroCostNoteText(flag, state, composer, changed);
          return result8;
        }
      }
      // Codes 8 to 11 go to AiStudioCardsKt, each taking the s1_2, the composer and the int after
      // flag.
      case 8: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result9 = AiStudioCardsKt.loadIntoStudioLabel(flag, state, composer, changed);
          return result9;
        }
      }
      case 9: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result10 = AiStudioCardsKt.resetDialsLabel(flag, state, composer, changed);
          return result10;
        }
      }
      case 10: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result11 = AiStudioCardsKt.copyPromptLabel(flag, state, composer, changed);
          return result11;
        }
      }
      case 11: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result12 = AiStudioCardsKt.importImageLabel(flag, state, composer, changed);
          return result12;
        }
      }
      // Codes 12 to 16 form the StudioSettingsDialogsKt group.
      case 12: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result13 = StudioSettingsDialogsKt.doneButton(flag, state, composer, changed);
          return result13;
        }
      }
      case 13: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result14 = StudioSettingsDialogsKt.aiConfigLabel(flag, state, composer, changed);
          return result14;
        }
      }
      case 14: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result15 = StudioSettingsDialogsKt.rerunWelcomeButton(flag, state, composer, changed);
          return result15;
        }
      }
      case 15: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result16 = StudioSettingsDialogsKt.useDefaultsButton(flag, state, composer, changed);
          return result16;
        }
      }
      case 16: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result17 = StudioSettingsDialogsKt.enterStudioButton(flag, state, composer, changed);
          return result17;
        }
      }
      // Codes 17 to 20 and the default all go to PhotoConvertTabKt.
      case 17: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result18 = PhotoConvertTabKt.pickPixelImageLabel(flag, state, composer, changed);
          return result18;
        }
      }
      case 18: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result19 = PhotoConvertTabKt.chartOcrButton(flag, state, composer, changed);
          return result19;
        }
      }
      case 19: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result20 = PhotoConvertTabKt.resetCropLabel(flag, state, composer, changed);
          return result20;
        }
      }
      case 20: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result21 = PhotoConvertTabKt.zoomCropLabel(flag, state, composer, changed);
          return result21;
        }
      }
      // Reached by 21 and by every unlisted code, so a bad kind shows pickPhotoLabel rather than
      // throwing.
      default: {
        s1_2 state = (s1_2) a;
        n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result22 = PhotoConvertTabKt.pickPhotoLabel(flag, state, composer, changed);
          return result22;
        }
      }
    }
  }
}
