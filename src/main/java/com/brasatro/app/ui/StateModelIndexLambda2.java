/*
 * Captures a PindouUiState, a PindouViewModel and an int index, and on a two-argument invoke
 * passes all three plus the call's arguments to one of four dialog or tab functions chosen by
 * kind. Codes 0 to 2 are named and any other code runs showAboutUpdateDialog.
 */
package com.brasatro.app.ui;

import com.brasatro.app.ui.components.StudioDialogsKt;

import g5.p_2;

import s0.n_2;

public final class StateModelIndexLambda2 implements p_2 {
  public final int kind;
  public final PindouUiState state;
  public final PindouViewModel model;
  public final int index;

  public StateModelIndexLambda2(PindouUiState stateParam, PindouViewModel model, int index, int i) {
    this.kind = i;
    state = stateParam;
    this.model = model;
    this.index = index;
  }

  @Override
  public Object invoke(Object a, Object b) {
    switch (kind) {
      case 0: {
        // The local named position holds the n_2 argument and color holds the unboxed Integer;
        // both are forwarded after index in that order.
        n_2 position = (n_2) a;
        int color = (Integer) b;
        {
          Object result = ArchivePortfolioTabKt.archivePortfolioTabUpdate(state, model, index, position, color);
          return result;
        }
      }
      case 1: {
        n_2 position = (n_2) a;
        int color = (Integer) b;
        {
          Object result22 = ExternalImportDialogKt.rerenderDialog(state, model, index, position, color);
          return result22;
        }
      }
      case 2: {
        n_2 position = (n_2) a;
        int color = (Integer) b;
        {
          Object result23 = ExternalImportDialogKt.rerenderDialogFromState(state, model, index, position, color);
          return result23;
        }
      }
      default: {
        n_2 position = (n_2) a;
        int color = (Integer) b;
        {
          Object result24 = StudioDialogsKt.showAboutUpdateDialog(state, model, index, position, color);
          return result24;
        }
      }
    }
  }
}
