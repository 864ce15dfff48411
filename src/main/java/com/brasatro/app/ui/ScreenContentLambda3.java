/*
 * Captures the inputs for one of three content calls and replays them when invoke receives the
 * scope value, composer and int. Each constructor sets a fixed kind of 0, 1 or 2 and scatters its
 * arguments over the six Object fields in its own pattern, and invoke reads them back in the order
 * its target wants, so the field names say nothing about what they hold.
 */
package com.brasatro.app.ui;

import com.brasatro.app.model.PhysicalSpec;
import com.brasatro.app.ui.components.StudioCommonComponentsKt;
import com.brasatro.app.ui.tabs.BomChecklistTabKt;

import java.util.List;

import g5.a_2;
import g5.q_2;

import s0.n_2;
import s0.t2_2;
import s0.y0_2;

import u.s1_2;

public final class ScreenContentLambda3 implements q_2 {
  public final int kind;
  public final Object first;
  public final boolean flag;
  public final Object second;
  public final Object model;
  public final Object third;
  public final Object fifth;
  public final Object fourth;

  /**
   * For kind 0, studioPanel receives first, then flag, then second, model, third, fourth and
   * fifth, matching this constructor's argument order.
   */
  public ScreenContentLambda3(y0_2 drawerExpanded, boolean isTablet, y0_2 compactActivePanel, PindouViewModel model, y0_2 onToggle, t2_2 query, y0_2 chipRow) {
    this.kind = 0;
    first = drawerExpanded;
    flag = isTablet;
    second = compactActivePanel;
    this.model = model;
    third = onToggle;
    fourth = query;
    this.fifth = chipRow;
  }

  public ScreenContentLambda3(boolean flag, PindouUiState state, List colors, PindouViewModel model, a_2 placingTool, y0_2 importText, y0_2 showImportDialog) {
    this.kind = 1;
    this.flag = flag;
    third = state;
    fifth = colors;
    this.model = model;
    fourth = placingTool;
    first = importText;
    second = showImportDialog;
  }

  /**
   * For kind 2 the field named model holds an a_2 rather than a view model, and it is passed to
   * colorHeader between fifth and fourth.
   */
  public ScreenContentLambda3(boolean flag, PindouUiState state, PhysicalSpec colors, a_2 placingTool, a_2 importText, a_2 showImportDialog, a_2 spec) {
    this.kind = 2;
    this.flag = flag;
    first = state;
    second = colors;
    third = placingTool;
    fifth = importText;
    model = showImportDialog;
    fourth = spec;
  }

  @Override
  public Object invoke(Object a, Object b, Object c) {
    switch (kind) {
      case 0: {
        // The local named placingTool holds the composer and importText holds the int; the same
        // holds in the default branch.
        s1_2 state = (s1_2) a;
        n_2 placingTool = (n_2) b;
        int importText = (Integer) c;
        {
          Object result = BrasaTroScreenKt.studioPanel((y0_2) first, flag, (y0_2) second, (PindouViewModel) model, (y0_2) third, (t2_2) fourth, (y0_2) fifth, state, placingTool, importText);
          return result;
        }
      }
      case 1: {
        u.v_2 state = (u.v_2) a;
        final n_2 composer = (n_2) b;
        int changed = (Integer) c;
        {
          Object result22 = StudioCommonComponentsKt.paletteSheetContent(flag, (PindouUiState) third, (List) fifth, (PindouViewModel) model, (a_2) fourth, (y0_2) first, (y0_2) second, state, composer, changed);
          return result22;
        }
      }
      // Only kind 2 reaches this branch, since no constructor sets any other kind.
      default: {
        w.c_2 state = (w.c_2) a;
        n_2 placingTool = (n_2) b;
        int importText = (Integer) c;
        {
          Object result23 = BomChecklistTabKt.colorHeader(flag, (PindouUiState) first, (PhysicalSpec) second, (a_2) third, (a_2) fifth, (a_2) model, (a_2) fourth, state, placingTool, importText);
          return result23;
        }
      }
    }
  }
}
