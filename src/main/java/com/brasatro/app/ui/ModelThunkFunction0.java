/*
 * Holds a PindouViewModel and runs one of five actions on it when invoke is called with no
 * arguments, with kind choosing between two ArchivePortfolioTabKt actions and three
 * BrasaTroScreenKt ones. Codes 0 to 3 are named; any other code calls createOnboardingState and
 * returns its result.
 */
package com.brasatro.app.ui;

import g5.a_2;

public final class ModelThunkFunction0 implements a_2 {
  public final int kind;
  public final PindouViewModel model;

  public ModelThunkFunction0(PindouViewModel modelValue, int kind) {
    this.kind = kind;
    model = modelValue;
  }

  @Override
  public Object invoke() {
    switch (kind) {
      case 0: {
        Object result = ArchivePortfolioTabKt.openGitHubRepoAction(model);
        return result;
      }
      case 1: {
        Object result2 = ArchivePortfolioTabKt.checkForUpdateAction(model);
        return result2;
      }
      case 2: {
        Object result3 = BrasaTroScreenKt.onAboutUpdateClick(model);
        return result3;
      }
      case 3: {
        Object result4 = BrasaTroScreenKt.onPaperFormatClick(model);
        return result4;
      }
      default: {
        Object result5 = BrasaTroScreenKt.createOnboardingState(model);
        return result5;
      }
    }
  }
}
