/*
 * Builds a bead-craft portfolio statistics card from one PortfolioStats value, worded in English
 * or in a second language chosen by the isEnglish flag. CraftStatsDashboardCard works out its
 * dirty bits and passes a PortfolioTabLambda to p0.r.c. The body in
 * CraftStatsDashboardCard$lambda$0 then lays out, in order, a header with a rank chip, a progress
 * bar, four figure boxes built by StatKpiBox, an optional chain summary, achievement tiles in
 * rows, and optional ring, per-work bar and top-color sections. Each of the three composables puts
 * a restart lambda with its own arguments on the scope returned by composerImpl.t().
 * localizedAchievement and localizedRankTitle supply the English wording, and the public static
 * methods at the end forward to the private bodies.
 */
package com.brasatro.app.ui.portfolio;

import app.ui.convert.q_2;

import com.brasatro.app.data.CraftAchievement;
import com.brasatro.app.data.PortfolioColorCount;
import com.brasatro.app.data.PortfolioStats;
import com.brasatro.app.data.SeriesStat;
import com.brasatro.app.data.WorkBeadBar;
import com.brasatro.app.model.BeadBrand;
import com.brasatro.app.ui.PindouViewModel;
import com.brasatro.app.ui.UiDispatchLambda;
import com.brasatro.app.ui.ai.ComposeHelpers;
import com.brasatro.app.ui.components.ComposeDispatchLambda;
import com.brasatro.app.ui.components.DispatchingLambda;
import com.brasatro.app.ui.theme.ColorKt;

import d2.q0_2;

import f2.g_2;

import g1.c_2;
import g1.i_2;
import g1.o_2;
import g1.r;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import n0.g0_2;

import n1.s_2;
import n1.y_2;

import o.m_2;

import p0.l4_2;
import p0.t7;
import p0.y6;

import s0.n_2;
import s0.r1_2;

import t4.l_2;

import u.d1_2;
import u.q1_2;
import u.s1_2;
import u.t1_2;
import u.u_2;
import u.v1_2;
import u.v_2;

import u2.k_2;
import u2.p_2;

import u4.c0_2;

/**
 * Has no instance state: every member is static, and all data arrives through parameters such as
 * PortfolioStats, BeadBrand and PindouViewModel.
 */
public final class CraftStatsDashboardCardKt {
    /**
     * Renders one achievement as a rounded tile. isEnglish is controlled by bit 2 of defaults and
     * modifier by bit 4. Each parameter gets a two-bit slot in the dirty mask: bits 1-2, 4-5 and
     * 7-8. When the caller has already filled a slot in changed, that slot is kept. Otherwise it
     * is filled from a composerImpl comparison, giving the higher code (4, 32, 256) or the lower
     * code (2, 16, 128).
     */
    private static final void AchievementBadgeTile(CraftAchievement achievement, boolean isEnglish, r modifier,
            n_2 composer, int changed, int defaults) {
        s0.r composerImpl = (s0.r) composer;
        composerImpl.b0(739265410);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composerImpl.f(achievement) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Bit 2 of defaults means isEnglish was omitted. Its slot is then set to 0x30 instead of
        // being compared, and the value is replaced by false inside the compose branch below.
        int isEnglishDefault = defaults & 2;
        if (isEnglishDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= composerImpl.g(isEnglish) ? 32 : 16;
        }
        // tileModifier always starts as the passed modifier. It is swapped for o_2.a only later,
        // inside the compose branch, when bit 4 of defaults is set. This means the restart lambda
        // at the end captures the substituted value whenever the branch ran.
        int modifierDefault = defaults & 4;
        r tileModifier;
        if (modifierDefault != 0) {
            dirty |= 0x180;
            tileModifier = modifier;
        } else if ((changed & 0x180) == 0) {
            tileModifier = modifier;
            dirty |= composerImpl.f(modifier) ? 256 : 128;
        } else {
            tileModifier = modifier;
        }
        // 0x93 keeps bits 0, 1, 4 and 7, and 146 is bits 1, 4 and 7. The second argument is
        // therefore false only when every slot holds its lower code and bit 0 is clear. Example:
        // achievement compared true (4), isEnglish defaulted (0x30), modifier compared false (128)
        // gives 0xB4. 0xB4 & 0x93 = 0x90, not 146, so the body runs. All-lower 0xB2 gives exactly
        // 146, and control falls to composerImpl.V().
        if (composerImpl.S(dirty & 1, (dirty & 0x93) != 146)) {
            if (isEnglishDefault != 0) {
                isEnglish = false;
            }
            if (modifierDefault != 0) {
                tileModifier = o_2.a;
            }
            // texts.d is read as the title and texts.e as the description, matching the order in
            // which localizedAchievement builds its t4.f_2 pairs.
            t4.f_2 texts = localizedAchievement(achievement, isEnglish);
            String title = (String) texts.d;
            String desc = (String) texts.e;
            // An unlocked achievement gets the soft terracotta fill and a 1-wide border of the
            // terracotta accent at alpha 0.65. A locked one gets the parchment fill and the
            // hairline border. The last mask moves the modifier slot (bits 7-8) down to bits 1-2
            // and keeps only 0xe, so 128 becomes 2 and 0x180 becomes 6; 0xc00000 is then ORed on.
            y6.a(tileModifier, b0.e_2.a(10),
                    achievement.getUnlocked() ? ColorKt.getTerracottaSoft() : ColorKt.getParchmentBg(),
                    0L, 0.0F, 0.0F,
                    m_2.a(1,
                    achievement.getUnlocked() ? s_2.b(0.65F, ColorKt.getTerracottaAccent())
                    : ColorKt.getHairlineBorder()),
                    q_2.c(1750276125, new AchievementTileContentLambda(achievement, title, desc, isEnglish),
                    composerImpl), composerImpl,
                    dirty >> 6 & 0xe | 0xc00000, 56);
        } else {
            composerImpl.V();
        }
        // The scope can be null. When it is not, its d field gets a UiDispatchLambda holding the
        // original changed and defaults plus the possibly substituted isEnglish and tileModifier.
        // Keeping the original defaults lets a re-run apply the same default rules again.
        r1_2 scope = composerImpl.t();
        if (scope != null) {
            scope.d = new UiDispatchLambda(achievement, isEnglish, tileModifier, changed, defaults, 2);
        }
    }

    /**
     * Body passed to y6.a for one tile: a padded column, centred horizontally, holding three text
     * calls in a fixed order: title, description and status line. The title and desc strings are
     * resolved by the caller, so this body does no localization of its own except for the unlocked
     * label.
     */
    private static final l_2 AchievementBadgeTile$lambda$0(CraftAchievement achievement, String title, String desc,
            boolean isEnglish, n_2 composer, int changed) {
        // Only the two low bits of changed matter here. The value 2 with bit 0 clear yields false,
        // which sends control to composerImpl.V(); any other combination makes composerImpl.S
        // return through the compose branch.
        boolean shouldCompose = (changed & 3) != 2;
        int forceCompose = changed & 1;
        s0.r composerImpl = (s0.r) composer;
        if (composerImpl.S(forceCompose, shouldCompose)) {
            r paddedModifier = u.b_2.x(o_2.a, 6, 7);
            g1.h_2 columnCenter = c_2.q;
            u_2 columnPolicy = u.s_2.a(u.h_2.h(2), columnCenter, composerImpl, 54);
            int compositeKey = Long.hashCode(composerImpl.T);
            a1.o_2 locals = composerImpl.l();
            r materialized = g1.a_2.c(paddedModifier, composerImpl);
            f2.e_2 nodeFactory = f2.f_2.b;
            composerImpl.d0();
            if (composerImpl.S) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.n0();
            }
            s0.s_2.C(f2.f_2.f, columnPolicy, composerImpl);
            s0.s_2.C(f2.f_2.e, locals, composerImpl);
            s0.s_2.t(composerImpl, compositeKey, f2.f_2.g);
            s0.s_2.y(composerImpl, f2.f_2.h);
            s0.s_2.C(f2.f_2.d, materialized, composerImpl);
            // Unlocked tiles get a fixed prefix joined in front of the title by
            // ComposeHelpers.concat. Locked tiles show the bare title, and their colour switches
            // from the terracotta accent to the muted ink.
            String titleText = achievement.getUnlocked() ? ComposeHelpers.concat("\u2605 ", title) : title;
            long titleSize = i5.b_2.G(11);
            k_2 boldWeight = k_2.i;
            t7.b(titleText, null, achievement.getUnlocked() ? ColorKt.getTerracottaAccent() : ColorKt.getInkMuted(),
                    titleSize, boldWeight,
                    null, 0L, 0L, 0, false, 1, 0, null, composerImpl, 1597440, 24576, 245674);
            long descSize = i5.b_2.F(9.5);
            t7.b(desc, null, ColorKt.getInkMuted(), descSize, null, null, 0L, 0L, 2, false, 1, 0, null, composerImpl,
                    24960, 24960, 241642);
            // An unlocked achievement shows a fixed label: "Unlocked" in English, or the other
            // literal otherwise. A locked one shows getProgressText() unchanged, so the progress
            // text is never translated by this code.
            String statusText = achievement.getUnlocked() ? isEnglish ? "Unlocked" : "\u5df2\u89e3\u9501"
                    : achievement.getProgressText();
            long statusSize = i5.b_2.F(9.5);
            t7.b(statusText, null, achievement.getUnlocked() ? ColorKt.getSageCompletion() : ColorKt.getInkMuted(),
                    statusSize, boldWeight,
                    p_2.c, 0L, 0L, 0, false, 0, 0, null, composerImpl, 1597440, 0, 261930);
            composerImpl.p(true);
        } else {
            composerImpl.V();
        }
        return l_2.a;
    }

    /**
     * Restart target for AchievementBadgeTile. It sets bit 0 on the saved changed mask and passes
     * it through s0.s_2.F, then calls the composable again with the saved arguments. The incoming
     * ignoredChanged value is dropped.
     */
    private static final l_2 AchievementBadgeTile$lambda$1(CraftAchievement achievement, boolean isEnglish,
            r modifier, int changed, int defaults, n_2 composer, int ignoredChanged) {
        AchievementBadgeTile(achievement, isEnglish, modifier, composer, s0.s_2.F(changed | 1), defaults);
        return l_2.a;
    }

    /**
     * Public entry for the whole card. stats, brand and model have no default bits, and only
     * isEnglish can be defaulted, via bit 8 of defaults. brand is compared by ordinal rather than
     * by reference, and stats and model go through composerImpl.h instead of composerImpl.f.
     */
    public static final void CraftStatsDashboardCard(PortfolioStats stats, BeadBrand brand, PindouViewModel model,
            boolean isEnglish, n_2 composer, int changed, int defaults) {
        int dirty = changed;
        s0.r composerImpl = (s0.r) composer;
        composerImpl.b0(-1043278074);
        if ((changed & 6) == 0) {
            dirty = (composerImpl.h(stats) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            // Using brand.ordinal() means two calls with the same enum constant fill the slot with
            // the same integer. The slot value then depends only on what composerImpl.d reports
            // for that number.
            dirty |= composerImpl.d(brand.ordinal()) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composerImpl.h(model) ? 256 : 128;
        }
        int isEnglishDefault = defaults & 8;
        if (isEnglishDefault != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= composerImpl.g(isEnglish) ? 2048 : 1024;
        }
        // 0x493 adds bit 10, the lower code of the isEnglish slot, to the pattern used by the
        // tile. 1170 is 2 | 16 | 128 | 1024, so the card body is skipped only when all four slots
        // hold their lower codes and bit 0 is clear.
        if (composerImpl.S(dirty & 1, (dirty & 0x493) != 1170)) {
            if (isEnglishDefault != 0) {
                isEnglish = false;
            }
            // The whole card content is the PortfolioTabLambda passed to p0.r.c. Its container
            // colour comes from p0.r.m applied to the craft surface colour, and it has a 1-wide
            // hairline border.
            p0.r.c(null, null, p0.r.m(ColorKt.getCraftSurface(), composerImpl, 6), null,
                    m_2.a(1, ColorKt.getHairlineBorder()),
                    q_2.c(965660408, new PortfolioTabLambda(stats, isEnglish, brand, model), composerImpl),
                    composerImpl, 221184, 11);
        } else {
            composerImpl.V();
        }
        // finalIsEnglish exists because the lambda can capture only an effectively final local,
        // and isEnglish may have been reassigned to false above. The original changed and defaults
        // are captured as well, so dashboardCardRestart repeats the same dirty-bit computation on
        // the next run.
        r1_2 scope = composerImpl.t();
        if (scope != null) {
            boolean finalIsEnglish = isEnglish;
            scope.d = (nextComposer, nextChanged) -> dashboardCardRestart(stats, brand, model, finalIsEnglish,
                    changed, defaults, (n_2) nextComposer, (Integer) nextChanged);
        }
    }

    /**
     * Card body, run inside the column scope. It builds a 14-padded column spaced 12 apart and
     * fills it section by section. Three sections are conditional: the green box needs totalBeads
     * > 0, the ring needs series data and totalBeads > 0, and the bars and top colours each need a
     * non-empty list. Every conditional section has separate a0 keys for its if and else paths.
     */
    private static final l_2 CraftStatsDashboardCard$lambda$0(PortfolioStats stats, boolean isEnglish,
            BeadBrand brand, PindouViewModel model, v_2 columnScope, n_2 composer, int changed) {
        g1.j_2 barAlignment = c_2.d;
        i_2 rowTop = c_2.m;
        g1.h_2 columnStart = c_2.p;
        i_2 rowCenter = c_2.n;
        // This body checks bits 0 and 4 only. It skips (composerImpl.V()) when bit 4 is set and
        // bit 0 is clear, and composes otherwise.
        boolean shouldCompose = (changed & 0x11) != 16;
        int forceCompose = changed & 1;
        s0.r composerImpl = (s0.r) composer;
        if (composerImpl.S(forceCompose, shouldCompose)) {
            o_2 modifier = o_2.a;
            r fullWidth = v1_2.e(modifier);
            // largeSpacing is used twice: as the root padding here and as the gap between the ring
            // box and its legend further down. Changing it moves both.
            float largeSpacing = 14;
            r rootModifier = u.b_2.w(fullWidth, largeSpacing);
            u_2 rootPolicy = u.s_2.a(u.h_2.h(12), columnStart, composerImpl, 6);
            int rootKey = Long.hashCode(s0.s_2.r(composerImpl));
            a1.o_2 rootLocals = composerImpl.z();
            r rootMaterialized = g1.a_2.c(rootModifier, composerImpl);
            f2.e_2 rootFactory = ComposeHelpers.startNode(g_2.a_3, composerImpl);
            if (composerImpl.D()) {
                composerImpl.k(rootFactory);
            } else {
                composerImpl.n0();
            }
            s0.s_2.C(f2.f_2.c(), rootPolicy, composerImpl);
            s0.s_2.C(f2.f_2.e(), rootLocals, composerImpl);
            ComposeHelpers.completeNode(composerImpl, rootKey, composerImpl, composerImpl, rootMaterialized);

            // Header: title, subtitle and rank chip
            r headerModifier = v1_2.e(modifier);
            u.r1_2 headerPolicy = q1_2.a(u.h_2.a(), rowCenter, composerImpl, 54);
            int headerKey = Long.hashCode(s0.s_2.r(composerImpl));
            a1.o_2 headerLocals = composerImpl.z();
            r headerMaterialized = g1.a_2.c(headerModifier, composerImpl);
            f2.e_2 headerFactory = f2.f_2.b();
            composerImpl.d0();
            if (composerImpl.D()) {
                composerImpl.k(headerFactory);
            } else {
                composerImpl.n0();
            }
            ComposeHelpers.completeNode(composerImpl,
                    ComposeHelpers.updateRowNode(composerImpl, headerPolicy, composerImpl, headerLocals, headerKey),
                    composerImpl, composerImpl, headerMaterialized);
            t1_2 rowScope = t1_2.a;
            r titleColumnModifier = s1_2.b(rowScope, modifier, 1.0F);
            u_2 titleColumnPolicy = u.s_2.a(u.h_2.c, columnStart, composerImpl, 0);
            int titleColumnKey = Long.hashCode(s0.s_2.r(composerImpl));
            a1.o_2 titleColumnLocals = composerImpl.z();
            r titleColumnMaterialized = g1.a_2.c(titleColumnModifier, composerImpl);
            f2.e_2 titleColumnFactory = f2.f_2.b();
            composerImpl.d0();
            if (composerImpl.D()) {
                composerImpl.k(titleColumnFactory);
            } else {
                composerImpl.n0();
            }
            s0.s_2.C(f2.f_2.c(), titleColumnPolicy, composerImpl);
            s0.s_2.C(f2.f_2.e(), titleColumnLocals, composerImpl);
            ComposeHelpers.completeNode(composerImpl, titleColumnKey, composerImpl, composerImpl,
                    titleColumnMaterialized);
            String title = isEnglish ? "My Bead Craft Dashboard"
                    : "\u6211\u7684\u62fc\u8c46\u6218\u7ee9\u7edf\u8ba1\u76d8";
            k_2 titleWeight = k_2.e;
            k_2 titleFontWeight = g0_2.q();
            long titleSize = i5.b_2.F(15.5);
            t7.b(title, null, ColorKt.getInkCharcoal(), titleSize, titleFontWeight, null, 0L, 0L, 0, false, 0, 0,
                    null, composerImpl, 1597824, 0, 262058);
            String subtitle;
            // The remaining count is shown only while totalBeads is below rankNextGoal. Example:
            // 3200 beads with a goal of 5000 gives remaining 1800 and the English text "1800 beads
            // to next rank". At or above the goal, a fixed milestone message is used instead, so a
            // goal already reached never produces a zero or negative count.
            if (stats.getTotalBeads() < stats.getRankNextGoal()) {
                long remaining = stats.getRankNextGoal() - stats.getTotalBeads();
                StringBuilder builder;
                String suffix;
                if (isEnglish) {
                    builder = new StringBuilder();
                    builder.append(remaining);
                    suffix = " beads to next rank";
                } else {
                    builder = new StringBuilder("\u8ddd\u4e0b\u4e00\u79f0\u53f7\u8fd8\u5dee ");
                    builder.append(remaining);
                    suffix = " \u9897\u8c46";
                }
                subtitle = builder.append(suffix).toString();
            } else {
                subtitle = isEnglish ? "Top Craft Milestone Unlocked!"
                        : "\u5df2\u767b\u9876\u6700\u9ad8\u624b\u4f5c\u91cc\u7a0b\u7891\uff01";
            }
            long subtitleSize = i5.b_2.F(11.5);
            t7.b(subtitle, null, ColorKt.getInkMuted(), subtitleSize, null, null, 0L, 0L, 0, false, 0, 0, null,
                    composerImpl, 24960, 0, 262122);
            composerImpl.r();
            long terracottaSoft = ColorKt.getTerracottaSoft();
            // pillRadius 99 is reused as the corner radius for the rank chip, the progress bar,
            // both bar tracks and both bar fills, so all of them share one corner value.
            float pillRadius = 99;
            y6.a(null, b0.e_2.a(pillRadius), terracottaSoft, 0L, 0.0F, 0.0F, null,
                    q_2.c(1810225965, new PortfolioStatsLambda(stats, isEnglish), composerImpl), composerImpl,
                    12583296, 121);
            composerImpl.r();

            // Rank progress bar
            boolean statsChanged = composerImpl.h(stats);
            Object progressProvider = composerImpl.P();
            s0.f_2 emptySlot = s0.m_2.a;
            if (statsChanged || progressProvider == emptySlot) {
                progressProvider = new a0.i_2(8, stats);
                composerImpl.k0(progressProvider);
            }
            g5.a_2 progress = (g5.a_2) progressProvider;
            r progressModifier = v1_2.e(modifier);
            float spacing = 8;
            l4_2.b(progress, k1.g_2.a(v1_2.f(progressModifier, spacing), b0.e_2.a(pillRadius)),
                    ColorKt.getTerracottaAccent(), ColorKt.getParchmentBg(),
                    0, 0.0F, null, composerImpl, 3456, 112);

            // First row of key figures
            r beadsRowModifier = v1_2.e(modifier);
            u.r1_2 beadsRowPolicy = q1_2.a(u.h_2.h(spacing), rowTop, composerImpl, 6);
            int beadsRowKey = Long.hashCode(s0.s_2.r(composerImpl));
            a1.o_2 beadsRowLocals = composerImpl.z();
            r beadsRowMaterialized = g1.a_2.c(beadsRowModifier, composerImpl);
            f2.e_2 beadsRowFactory = f2.f_2.b();
            composerImpl.d0();
            if (composerImpl.D()) {
                composerImpl.k(beadsRowFactory);
            } else {
                composerImpl.n0();
            }
            ComposeHelpers.completeNode(composerImpl,
                    ComposeHelpers.updateRowNode(composerImpl, beadsRowPolicy, composerImpl, beadsRowLocals,
                    beadsRowKey), composerImpl, composerImpl,
                    beadsRowMaterialized);
            // Both language branches build "total / completed" from getTotalBeads and
            // getCompletedBeads. Only the non-English branch appends a unit literal, so 5000 and
            // 1800 read "5000 / 1800" in English.
            String plannedLabel = isEnglish ? "Planned / Completed"
                    : "\u603b\u89c4\u5212 / \u5df2\u5b8c\u5de5\u62fc\u8c46";
            StringBuilder plannedBuilder;
            if (isEnglish) {
                long totalBeads = stats.getTotalBeads();
                long completedBeads = stats.getCompletedBeads();
                plannedBuilder = new StringBuilder();
                plannedBuilder.append(totalBeads);
                plannedBuilder.append(" / ");
                plannedBuilder.append(completedBeads);
            } else {
                long totalBeads = stats.getTotalBeads();
                long completedBeads = stats.getCompletedBeads();
                plannedBuilder = new StringBuilder();
                plannedBuilder.append(totalBeads);
                plannedBuilder.append(" / ");
                plannedBuilder.append(completedBeads);
                plannedBuilder.append(" \u9897");
            }
            // Both boxes in this row get the same 1.0F argument through s1_2.b on rowScope, and
            // each call passes 0 for changed and defaults. StatKpiBox therefore compares label,
            // value and modifier itself and keeps the modifier as given.
            StatKpiBox(plannedLabel, plannedBuilder.toString(), s1_2.b(rowScope, modifier, 1.0F), composerImpl, 0, 0);
            String worksLabel = isEnglish ? "Saved / Finished" : "\u6536\u5f55\u4f5c\u54c1 / \u5df2\u5b8c\u5de5";
            int totalWorks = stats.getTotalWorks();
            int completedWorks = stats.getCompletedWorks();
            StringBuilder worksBuilder;
            if (isEnglish) {
                worksBuilder = new StringBuilder();
                worksBuilder.append(totalWorks);
                worksBuilder.append(" / ");
                worksBuilder.append(completedWorks);
            } else {
                worksBuilder = new StringBuilder();
                worksBuilder.append(totalWorks);
                worksBuilder.append(" / ");
                worksBuilder.append(completedWorks);
                worksBuilder.append(" \u4ef6");
            }
            StatKpiBox(worksLabel, worksBuilder.toString(), s1_2.b(rowScope, modifier, 1.0F), composerImpl, 0, 0);
            composerImpl.r();

            // Second row of key figures
            r areaRowModifier = v1_2.e(modifier);
            u.r1_2 areaRowPolicy = q1_2.a(u.h_2.h(spacing), rowTop, composerImpl, 6);
            int areaRowKey = Long.hashCode(s0.s_2.r(composerImpl));
            a1.o_2 areaRowLocals = composerImpl.z();
            r areaRowMaterialized = g1.a_2.c(areaRowModifier, composerImpl);
            f2.e_2 areaRowFactory = f2.f_2.b();
            composerImpl.d0();
            if (composerImpl.D()) {
                composerImpl.k(areaRowFactory);
            } else {
                composerImpl.n0();
            }
            ComposeHelpers.completeNode(composerImpl,
                    ComposeHelpers.updateRowNode(composerImpl, areaRowPolicy, composerImpl, areaRowLocals,
                    areaRowKey), composerImpl, composerImpl,
                    areaRowMaterialized);
            String areaLabel = isEnglish ? "Area / Bead Chain"
                    : "\u7d2f\u8ba1\u9762\u79ef / \u8c46\u94fe\u603b\u957f";
            StringBuilder areaBuilder;
            String chainUnit;
            // The area and chain values are appended as raw doubles by StringBuilder.append, with
            // no rounding here. 1234.0 prints as "1234.0", and an inexact sum such as 0.1 + 0.2
            // prints as 0.30000000000000004. Any formatting must already be present in
            // PortfolioStats.
            if (isEnglish) {
                double totalAreaCm2 = stats.getTotalAreaCm2();
                double chainMeters = stats.getChainMeters();
                areaBuilder = new StringBuilder();
                areaBuilder.append(totalAreaCm2);
                areaBuilder.append("cm\u00b2 \u00b7 ");
                areaBuilder.append(chainMeters);
                chainUnit = "m";
            } else {
                double totalAreaCm2 = stats.getTotalAreaCm2();
                double chainMeters = stats.getChainMeters();
                areaBuilder = new StringBuilder();
                areaBuilder.append(totalAreaCm2);
                areaBuilder.append("cm\u00b2 \u00b7 ");
                areaBuilder.append(chainMeters);
                chainUnit = "\u7c73";
            }
            StatKpiBox(areaLabel, areaBuilder.append(chainUnit).toString(), s1_2.b(rowScope, modifier, 1.0F),
                    composerImpl, 0, 0);
            // Shade count and photo count come from getUniqueColorsUsed and getDocumentedPhotos.
            // The English form joins them with a "shades" word, and the other form appends
            // separate unit literals after each number.
            String colorsLabel = isEnglish ? "Colors / Photos"
                    : "\u9a7e\u9a6d\u8272\u53f7 / \u8fc7\u7a0b\u56fe\u96c6";
            int uniqueColorsUsed = stats.getUniqueColorsUsed();
            int documentedPhotos = stats.getDocumentedPhotos();
            StringBuilder colorsBuilder;
            if (isEnglish) {
                colorsBuilder = new StringBuilder();
                colorsBuilder.append(uniqueColorsUsed);
                colorsBuilder.append(" shades \u00b7 ");
                colorsBuilder.append(documentedPhotos);
            } else {
                colorsBuilder = new StringBuilder();
                colorsBuilder.append(uniqueColorsUsed);
                colorsBuilder.append(" \u8272 \u00b7 ");
                colorsBuilder.append(documentedPhotos);
                colorsBuilder.append(" \u5f20");
            }
            StatKpiBox(colorsLabel, colorsBuilder.toString(), s1_2.b(rowScope, modifier, 1.0F), composerImpl, 0, 0);
            composerImpl.r();
            // The green box built from PortfolioStatsLambda(isEnglish, stats) is shown only for a
            // positive planned-bead total. Zero or a negative total takes the empty else path,
            // which still has a matched a0 and s pair.
            long plannedBeads = stats.getTotalBeads();
            // seriesTotal is declared here but is added to only inside the ring section below. It
            // stays 0 whenever that section is not entered.
            long seriesTotal = 0L;
            if (plannedBeads > 0L) {
                composerImpl.a0(612897946);
                long sageSoft = ColorKt.getSageSoft();
                y6.a(null, b0.e_2.a(9), sageSoft, 0L, 0.0F, 0.0F,
                        m_2.a(1, s_2.b(0.28F, ColorKt.getSageCompletion())),
                        q_2.c(1060465572, new PortfolioStatsLambda(isEnglish, stats), composerImpl), composerImpl,
                        14156160, 57);
                composerImpl.s();
            } else {
                composerImpl.a0(613920884);
                composerImpl.s();
            }
            // A p0.r.f call with the hairline colour separates the figures from the badge section.
            // The same call with the same arguments starts the ring, bar and colour sections.
            p0.r.f(null, 0.0F, ColorKt.getHairlineBorder(), composerImpl, 384, 3);

            // Achievement badges
            List<CraftAchievement> achievements = stats.getAchievements();
            // Unlocked achievements are counted by a manual loop. The pre-increment is checked for
            // a wrap to a negative value, which throws ArithmeticException; an empty list
            // short-cuts to 0.
            int unlockedCount;
            if (achievements.isEmpty()) {
                unlockedCount = 0;
            } else {
                Iterator<CraftAchievement> achievementIterator = achievements.iterator();
                unlockedCount = 0;
                while (achievementIterator.hasNext()) {
                    if (achievementIterator.next().getUnlocked() && ++unlockedCount < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
            }
            r badgeHeaderModifier = v1_2.e(modifier);
            u.r1_2 badgeHeaderPolicy = q1_2.a(u.h_2.a(), rowCenter, composerImpl, 54);
            int badgeHeaderKey = Long.hashCode(s0.s_2.r(composerImpl));
            a1.o_2 badgeHeaderLocals = composerImpl.z();
            r badgeHeaderMaterialized = g1.a_2.c(badgeHeaderModifier, composerImpl);
            f2.e_2 badgeHeaderFactory = ComposeHelpers.startNode(g_2.a_3, composerImpl);
            if (composerImpl.D()) {
                composerImpl.k(badgeHeaderFactory);
            } else {
                composerImpl.n0();
            }
            ComposeHelpers.completeNode(composerImpl,
                    ComposeHelpers.updateRowNode(composerImpl, badgeHeaderPolicy, composerImpl, badgeHeaderLocals,
                    badgeHeaderKey), composerImpl, composerImpl,
                    badgeHeaderMaterialized);
            String badgeTitle = isEnglish ? "Achievement Badges" : "\u62fc\u8c46\u6210\u5c31\u52cb\u7ae0\u5899";
            k_2 badgeHeaderWeight = k_2.e;
            k_2 badgeTitleWeight = g0_2.q();
            long badgeTitleSize = i5.b_2.F(12.5);
            t7.b(badgeTitle, null, ColorKt.getInkCharcoal(), badgeTitleSize, badgeTitleWeight, null, 0L, 0L, 0, false,
                    0, 0, null, composerImpl, 1597824, 0,
                    262058);
            // v2.n_2.a receives the unlocked count, the total achievement count and two literals:
            // the "Unlocked " prefix (or the other-language one) and " / ". getAchievements() is
            // called again here, so it must return the same list that was counted above.
            String unlockedText = v2.n_2.a(unlockedCount, stats.getAchievements().size(),
                    isEnglish ? "Unlocked " : "\u5df2\u70b9\u4eae ", " / ");
            long unlockedSize = i5.b_2.G(11);
            long terracottaAccent = ColorKt.getTerracottaAccent();
            k_2 unlockedWeight = g0_2.q();
            u2.m_2 monoFamily = p_2.c;
            t7.b(unlockedText, null, terracottaAccent, unlockedSize, unlockedWeight, monoFamily, 0L, 0L, 0, false, 0,
                    0, null, composerImpl, 1597824, 0, 261930);
            composerImpl.r();
            float smallSpacing = 6;
            u_2 badgeGridPolicy = u.s_2.a(u.h_2.h(smallSpacing), columnStart, composerImpl, 6);
            int badgeGridKey = Long.hashCode(s0.s_2.r(composerImpl));
            a1.o_2 badgeGridLocals = composerImpl.z();
            r badgeGridMaterialized = g1.a_2.c(modifier, composerImpl);
            f2.e_2 badgeGridFactory = f2.f_2.b();
            composerImpl.d0();
            if (composerImpl.D()) {
                composerImpl.k(badgeGridFactory);
            } else {
                composerImpl.n0();
            }
            s0.s_2.C(f2.f_2.c(), badgeGridPolicy, composerImpl);
            s0.s_2.C(f2.f_2.e(), badgeGridLocals, composerImpl);
            ComposeHelpers.completeNode(composerImpl, badgeGridKey, composerImpl, composerImpl,
                    badgeGridMaterialized);
            composerImpl.a0(-1950308016);
            // Split the achievements into rows of three badges
            List allAchievements = stats.getAchievements();
            ArrayList badgeRows;
            if (allAchievements instanceof RandomAccess) {
                int achievementCount = allAchievements.size();
                int fullRows = achievementCount / 3;
                int partialRow = achievementCount % 3 == 0 ? 0 : 1;
                badgeRows = new ArrayList<>(fullRows + partialRow);
                // The start >= 0 test stops the loop if start += 3 ever wraps past
                // Integer.MAX_VALUE. Without it, a negative start would pass the start <
                // achievementCount test.
                for (int start = 0; start >= 0 && start < achievementCount; start += 3) {
                    int chunkSize = achievementCount - start;
                    if (3 <= chunkSize) {
                        chunkSize = 3;
                    }
                    ArrayList chunk = new ArrayList<>(chunkSize);
                    for (int offset = 0; offset < chunkSize; offset++) {
                        chunk.add(allAchievements.get(offset + start));
                    }
                    badgeRows.add(chunk);
                }
            } else {
                badgeRows = new ArrayList<>();
                Iterator source = allAchievements.iterator();
                Iterator chunks;
                if (!source.hasNext()) {
                    chunks = u4.s_2.d;
                } else {
                    chunks = g0_2.z(new c0_2(source, null));
                }
                while (chunks.hasNext()) {
                    badgeRows.add((List) chunks.next());
                }
            }
            int badgeRowCount = badgeRows.size();
            int badgeRowIndex = 0;
            // Each row becomes its own horizontal block spaced smallSpacing (6) apart. A last row
            // of one or two tiles still gives each tile the same 1.0F weight argument, so short
            // rows fill the width with fewer, wider tiles.
            while (badgeRowIndex < badgeRowCount) {
                Object badgeRowItem = badgeRows.get(badgeRowIndex);
                badgeRowIndex++;
                Iterable rowAchievements = (List) badgeRowItem;
                r badgeRowModifier = v1_2.e(modifier);
                u.r1_2 badgeRowPolicy = q1_2.a(u.h_2.h(smallSpacing), rowTop, composerImpl, 6);
                int badgeRowKey = Long.hashCode(s0.s_2.r(composerImpl));
                a1.o_2 badgeRowLocals = composerImpl.z();
                r badgeRowMaterialized = g1.a_2.c(badgeRowModifier, composerImpl);
                f2.e_2 badgeRowFactory = ComposeHelpers.startNode(g_2.a_3, composerImpl);
                if (composerImpl.D()) {
                    composerImpl.k(badgeRowFactory);
                } else {
                    composerImpl.n0();
                }
                ComposeHelpers.completeNode(composerImpl,
                        ComposeHelpers.updateRowNode(composerImpl, badgeRowPolicy, composerImpl, badgeRowLocals,
                        badgeRowKey), composerImpl,
                        composerImpl, badgeRowMaterialized);
                composerImpl.a0(1907917366);
                for (CraftAchievement achievement : (Iterable<CraftAchievement>) rowAchievements) {
                    if (!(1.0F > 0.0)) {
                        v.a_2.a("invalid weight; must be greater than zero");
                    }
                    // Each tile is called with changed 0 and defaults 0, so isEnglish is passed
                    // explicitly and never defaulted. The modifier is a fresh d1_2(true, 1.0F) on
                    // every call.
                    AchievementBadgeTile(achievement, isEnglish, new d1_2(true, 1.0F), composerImpl, 0, 0);
                }
                composerImpl.s();
                composerImpl.r();
            }
            composerImpl.s();
            composerImpl.r();
            // The ring section needs both a non-empty getSeriesStats() and a positive
            // getTotalBeads(). The closing literal is set to ")" here so that the top-colours
            // title further down can reuse it for English.
            boolean noSeries = stats.getSeriesStats().isEmpty();
            String closing = ")";
            if (!noSeries && stats.getTotalBeads() > 0L) {
                // Color fingerprint ring with its legend
                composerImpl.a0(615476371);
                p0.r.f(null, 0.0F, ColorKt.getHairlineBorder(), composerImpl, 384, 3);
                String ringTitle = isEnglish ? "Color Fingerprint Ring"
                        : "\u4e2a\u4eba\u914d\u8272\u6307\u7eb9\u73af\u5f62\u56fe";
                k_2 ringHeaderWeight = k_2.e;
                k_2 ringTitleWeight = g0_2.q();
                long ringTitleSize = i5.b_2.F(12.5);
                t7.b(ringTitle, null, ColorKt.getInkCharcoal(), ringTitleSize, ringTitleWeight, null, 0L, 0L, 0, false,
                        0, 0, null, composerImpl, 1597824, 0,
                        262058);
                r ringRowModifier = v1_2.e(modifier);
                u.r1_2 ringRowPolicy = q1_2.a(u.h_2.h(largeSpacing), rowCenter, composerImpl, 54);
                int ringRowKey = Long.hashCode(s0.s_2.r(composerImpl));
                a1.o_2 ringRowLocals = composerImpl.z();
                r ringRowMaterialized = g1.a_2.c(ringRowModifier, composerImpl);
                f2.e_2 ringRowFactory = ComposeHelpers.startNode(g_2.a_3, composerImpl);
                if (composerImpl.D()) {
                    composerImpl.k(ringRowFactory);
                } else {
                    composerImpl.n0();
                }
                ComposeHelpers.completeNode(composerImpl,
                        ComposeHelpers.updateRowNode(composerImpl, ringRowPolicy, composerImpl, ringRowLocals,
                        ringRowKey), composerImpl,
                        composerImpl, ringRowMaterialized);
                // The ring sits in a 110-sized box holding the canvas and, layered over it, a
                // centred column showing the shade count and its caption.
                r ringBoxModifier = v1_2.k(modifier, 110);
                q0_2 ringBoxPolicy = u.n_2.d(c_2.h, false);
                int ringBoxKey = Long.hashCode(s0.s_2.r(composerImpl));
                a1.o_2 ringBoxLocals = composerImpl.z();
                r ringBoxMaterialized = g1.a_2.c(ringBoxModifier, composerImpl);
                f2.e_2 ringBoxFactory = f2.f_2.b();
                composerImpl.d0();
                if (composerImpl.D()) {
                    composerImpl.k(ringBoxFactory);
                } else {
                    composerImpl.n0();
                }
                s0.s_2.C(f2.f_2.c(), ringBoxPolicy, composerImpl);
                s0.s_2.C(f2.f_2.e(), ringBoxLocals, composerImpl);
                s0.s_2.t(composerImpl, ringBoxKey, f2.f_2.g);
                s0.s_2.y(composerImpl, f2.f_2.a());
                s0.s_2.C(f2.f_2.d(), ringBoxMaterialized, composerImpl);
                r canvasModifier = v1_2.c();
                // The draw object c0.e_2(2, stats) is rebuilt only when stats compares as changed
                // or the slot is still empty, the same rule used for the progress provider. It is
                // then handed to m_2.b together with the canvas modifier.
                boolean ringStatsChanged = composerImpl.h(stats);
                Object drawRing = composerImpl.P();
                if (ringStatsChanged || drawRing == emptySlot) {
                    drawRing = new c0.e_2(2, stats);
                    composerImpl.k0(drawRing);
                }
                m_2.b(canvasModifier, (g5.l_2) drawRing, composerImpl, 6);
                g1.h_2 columnCenter = c_2.q;
                u_2 ringCenterPolicy = u.s_2.a(u.h_2.c, columnCenter, composerImpl, 48);
                int ringCenterKey = Long.hashCode(s0.s_2.r(composerImpl));
                a1.o_2 ringCenterLocals = composerImpl.z();
                r ringCenterMaterialized = g1.a_2.c(modifier, composerImpl);
                f2.e_2 ringCenterFactory = f2.f_2.b();
                composerImpl.d0();
                if (composerImpl.D()) {
                    composerImpl.k(ringCenterFactory);
                } else {
                    composerImpl.n0();
                }
                s0.s_2.C(f2.f_2.c(), ringCenterPolicy, composerImpl);
                s0.s_2.C(f2.f_2.e(), ringCenterLocals, composerImpl);
                ComposeHelpers.completeNode(composerImpl, ringCenterKey, composerImpl, composerImpl,
                        ringCenterMaterialized);
                // The centre figure is getUniqueColorsUsed(). In English it is shown bare via
                // String.valueOf; otherwise a unit literal is appended, so 18 becomes "18"
                // followed by that unit.
                int shadeCount = stats.getUniqueColorsUsed();
                String shadeText = isEnglish ? String.valueOf(shadeCount) : shadeCount + "\u8272";
                k_2 shadeWeight = g0_2.q();
                long shadeSize = i5.b_2.G(14);
                t7.b(shadeText, null, ColorKt.getInkCharcoal(), shadeSize, shadeWeight, monoFamily, 0L, 0L, 0, false,
                        0, 0, null, composerImpl, 1597824, 0,
                        261930);
                String shadeCaption = isEnglish ? "Shades" : "\u914d\u8272\u6307\u7eb9";
                long captionSize = i5.b_2.F(9.5);
                t7.b(shadeCaption, null, ColorKt.getInkMuted(), captionSize, null, null, 0L, 0L, 0, false, 0, 0, null,
                        composerImpl, 24960, 0,
                        262122);
                composerImpl.r();
                composerImpl.r();
                if (!(1.0F > 0.0)) {
                    v.a_2.a("invalid weight; must be greater than zero");
                }
                d1_2 legendWeight = new d1_2(true, 1.0F);
                u_2 legendPolicy = u.s_2.a(u.h_2.h(4), columnStart, composerImpl, 6);
                int legendKey = Long.hashCode(s0.s_2.r(composerImpl));
                a1.o_2 legendLocals = composerImpl.z();
                r legendMaterialized = g1.a_2.c(legendWeight, composerImpl);
                f2.e_2 legendFactory = f2.f_2.b();
                composerImpl.d0();
                if (composerImpl.D()) {
                    composerImpl.k(legendFactory);
                } else {
                    composerImpl.n0();
                }
                s0.s_2.C(f2.f_2.c(), legendPolicy, composerImpl);
                s0.s_2.C(f2.f_2.e(), legendLocals, composerImpl);
                ComposeHelpers.completeNode(composerImpl, legendKey, composerImpl, composerImpl, legendMaterialized);
                // The counts of all series are summed into seriesTotal, which then serves as the
                // base for each percentage.
                Iterator<SeriesStat> seriesIterator = stats.getSeriesStats().iterator();
                while (seriesIterator.hasNext()) {
                    seriesTotal = seriesIterator.next().getCount() + seriesTotal;
                }
                // divisor is held at 1 or more, so the percentage below never divides by zero. It
                // stays 1 when every count is 0, which makes every share 0.
                long divisor = 1L;
                if (seriesTotal >= 1L) {
                    divisor = seriesTotal;
                }
                composerImpl.a0(1885536452);
                for (SeriesStat stat : stats.getSeriesStats()) {
                    // Each share is count times 100.0 divided by divisor, passed to i5.b_2.Q.
                    // Example: counts 30 and 10 give divisor 40 and inputs 75.0 and 25.0. Using
                    // 100.0 keeps the division in double arithmetic, so 1 of 3 gives 33.33...
                    // rather than 0.
                    int percent = i5.b_2.Q(stat.getCount() * 100.0 / divisor);
                    // A sampleArgb of -1 selects the fixed colour passed to y_2.d. Any other value
                    // is used as an ARGB int through y_2.c, so series without a sample still get a
                    // visible swatch.
                    long swatchColor = stat.getSampleArgb() == -1 ? y_2.d(4292267456L) : y_2.c(stat.getSampleArgb());
                    r legendRowModifier = v1_2.e(modifier);
                    u.r1_2 legendRowPolicy = q1_2.a(u.h_2.a(), rowCenter, composerImpl, 54);
                    int legendRowKey = Long.hashCode(s0.s_2.r(composerImpl));
                    a1.o_2 legendRowLocals = composerImpl.z();
                    r legendRowMaterialized = g1.a_2.c(legendRowModifier, composerImpl);
                    f2.e_2 legendRowFactory = ComposeHelpers.startNode(g_2.a_3, composerImpl);
                    if (composerImpl.D()) {
                        composerImpl.k(legendRowFactory);
                    } else {
                        composerImpl.n0();
                    }
                    ComposeHelpers.completeNode(composerImpl,
                            ComposeHelpers.updateRowNode(composerImpl, legendRowPolicy, composerImpl, legendRowLocals,
                            legendRowKey), composerImpl, composerImpl, legendRowMaterialized);
                    u.r1_2 legendLabelPolicy = q1_2.a(u.h_2.h(smallSpacing), rowCenter, composerImpl, 54);
                    int legendLabelKey = Long.hashCode(s0.s_2.r(composerImpl));
                    a1.o_2 legendLabelLocals = composerImpl.z();
                    r legendLabelMaterialized = g1.a_2.c(modifier, composerImpl);
                    f2.e_2 legendLabelFactory = f2.f_2.b();
                    composerImpl.d0();
                    if (composerImpl.D()) {
                        composerImpl.k(legendLabelFactory);
                    } else {
                        composerImpl.n0();
                    }
                    ComposeHelpers.completeNode(composerImpl,
                            ComposeHelpers.updateRowNode(composerImpl, legendLabelPolicy, composerImpl,
                            legendLabelLocals, legendLabelKey), composerImpl, composerImpl, legendLabelMaterialized);
                    u.n_2.a(m_2.g(swatchColor, k1.g_2.a(v1_2.k(modifier, 9), b0.e_2.a)), composerImpl, 0);
                    String label = stat.getLabel();
                    long labelSize = i5.b_2.F(11.5);
                    t7.b(label, null, ColorKt.getInkCharcoal(), labelSize, null, null, 0L, 0L, 0, false, 0, 0, null,
                            composerImpl,
                            24960, 0, 262122);
                    composerImpl.r();
                    // The share line joins the percentage, the literal "% (", the raw count and
                    // ")". Example: 75 and 30 give "75% (30)".
                    String shareText = percent + "% (" + stat.getCount() + ")";
                    long shareSize = i5.b_2.G(11);
                    k_2 shareHeaderWeight = k_2.e;
                    k_2 shareWeight = g0_2.v();
                    t7.b(shareText, null, ColorKt.getInkMuted(), shareSize, shareWeight, monoFamily, 0L, 0L, 0, false,
                            0, 0, null, composerImpl, 1597824, 0,
                            261930);
                    composerImpl.r();
                }
                composerImpl.s();
                composerImpl.r();
                composerImpl.r();
                composerImpl.s();
            } else {
                composerImpl.a0(619567348);
                composerImpl.s();
            }
            // This section lists one bar per WorkBeadBar, each bar scaled against the largest bead
            // count in the list. Completed works are drawn in the sage colour and pending ones in
            // the terracotta accent.
            if (!stats.getWorkBars().isEmpty()) {
                // Bead usage per work
                composerImpl.a0(619690914);
                p0.r.f(null, 0.0F, ColorKt.getHairlineBorder(), composerImpl, 384, 3);
                String barsTitle = isEnglish ? "Bead Usage Ranking (Green=Done)"
                        : "\u4f5c\u54c1\u7528\u8c46\u91cf\u6392\u884c\u5bf9\u6bd4\uff08\u7eff=\u5df2\u5b8c\u5de5 \u00b7 \u6a59=\u5f85\u62fc\u8c46\uff09";
                k_2 barsHeaderWeight = k_2.e;
                k_2 barsTitleWeight = g0_2.q();
                long barsTitleSize = i5.b_2.F(12.5);
                t7.b(barsTitle, null, ColorKt.getInkCharcoal(), barsTitleSize, barsTitleWeight, null, 0L, 0L, 0, false,
                        0, 0, null, composerImpl, 1597824, 0,
                        262058);
                Iterator<WorkBeadBar> barIterator = stats.getWorkBars().iterator();
                if (!barIterator.hasNext()) {
                    androidx.lifecycle.m_2.n();
                    return null;
                }
                // The largest getBeads() value is found with a plain linear scan that starts from
                // the first element. Equal values keep the earlier maximum.
                int maxBeads = barIterator.next().getBeads();
                while (barIterator.hasNext()) {
                    int beads = barIterator.next().getBeads();
                    if (maxBeads < beads) {
                        maxBeads = beads;
                    }
                }
                // barScale is at least 1, so a list where every work has 0 beads still divides
                // safely and gives ratios of 0.
                int barScale = Math.max(1, maxBeads);
                u_2 barsPolicy = u.s_2.a(u.h_2.h(5), columnStart, composerImpl, 6);
                int barsKey = Long.hashCode(s0.s_2.r(composerImpl));
                a1.o_2 barsLocals = composerImpl.z();
                r barsMaterialized = g1.a_2.c(modifier, composerImpl);
                f2.e_2 barsFactory = ComposeHelpers.startNode(g_2.a_3, composerImpl);
                if (composerImpl.D()) {
                    composerImpl.k(barsFactory);
                } else {
                    composerImpl.n0();
                }
                s0.s_2.C(f2.f_2.c(), barsPolicy, composerImpl);
                s0.s_2.C(f2.f_2.e(), barsLocals, composerImpl);
                ComposeHelpers.completeNode(composerImpl, barsKey, composerImpl, composerImpl, barsMaterialized);
                composerImpl.a0(-809964343);
                for (WorkBeadBar bar : stats.getWorkBars()) {
                    r barRowModifier = v1_2.e(modifier);
                    u.r1_2 barRowPolicy = q1_2.a(u.h_2.h(spacing), rowCenter, composerImpl, 54);
                    int barRowKey = Long.hashCode(s0.s_2.r(composerImpl));
                    a1.o_2 barRowLocals = composerImpl.z();
                    r barRowMaterialized = g1.a_2.c(barRowModifier, composerImpl);
                    f2.e_2 barRowFactory = ComposeHelpers.startNode(g_2.a_3, composerImpl);
                    if (composerImpl.D()) {
                        composerImpl.k(barRowFactory);
                    } else {
                        composerImpl.n0();
                    }
                    ComposeHelpers.completeNode(composerImpl,
                            ComposeHelpers.updateRowNode(composerImpl, barRowPolicy, composerImpl, barRowLocals,
                            barRowKey),
                            composerImpl, composerImpl, barRowMaterialized);
                    String barTitle = bar.getTitle();
                    long barTitleSize = i5.b_2.G(11);
                    long inkCharcoal = ColorKt.getInkCharcoal();
                    // Each title is passed with a fixed width of 108 through v1_2.o and with the
                    // values 2 and 1 in the later text arguments. This keeps the tracks lined up
                    // across rows.
                    t7.b(barTitle, v1_2.o(modifier, 108), inkCharcoal, barTitleSize, null, null, 0L, 0L, 2, false, 1,
                            0, null, composerImpl, 25008,
                            24960, 241640);
                    if (!(1.0F > 0.0)) {
                        v.a_2.a("invalid weight; must be greater than zero");
                    }
                    d1_2 trackWeight = new d1_2(true, 1.0F);
                    float barHeight = 10;
                    r trackShape = k1.g_2.a(v1_2.f(trackWeight, barHeight), b0.e_2.a(pillRadius));
                    r trackModifier = m_2.g(ColorKt.getParchmentBg(), trackShape);
                    q0_2 trackPolicy = u.n_2.d(barAlignment, false);
                    int trackKey = Long.hashCode(s0.s_2.r(composerImpl));
                    a1.o_2 trackLocals = composerImpl.z();
                    r trackMaterialized = g1.a_2.c(trackModifier, composerImpl);
                    f2.e_2 trackFactory = f2.f_2.b();
                    composerImpl.d0();
                    if (composerImpl.D()) {
                        composerImpl.k(trackFactory);
                    } else {
                        composerImpl.n0();
                    }
                    s0.s_2.C(f2.f_2.c(), trackPolicy, composerImpl);
                    s0.s_2.C(f2.f_2.e(), trackLocals, composerImpl);
                    ComposeHelpers.completeNode(composerImpl, trackKey, composerImpl, composerImpl,
                            trackMaterialized);
                    // The fill fraction is beads divided by barScale, computed in float
                    // arithmetic, and it is passed to i5.b_2.q with 0.08F and 1.0F. Example: 1200
                    // beads against a maximum of 4800 gives 0.25. 100 beads gives about 0.0208,
                    // which is below the 0.08 argument.
                    r fillModifier = k1.g_2.a(
                            v1_2.f(v1_2.d(modifier, i5.b_2.q((float) bar.getBeads() / barScale, 0.08F, 1.0F)),
                            barHeight),
                            b0.e_2.a(pillRadius));
                    u.n_2.a(m_2.g(bar.getCompleted() ? ColorKt.getSageCompletion() : ColorKt.getTerracottaAccent(),
                            fillModifier),
                            composerImpl, 0);
                    composerImpl.r();
                    int beadCount = bar.getBeads();
                    // The bead count is shown bare in English and followed by a unit literal
                    // otherwise. Its colour is sage for completed works and charcoal for the rest.
                    String beadsText = isEnglish ? String.valueOf(beadCount) : beadCount + "\u9897";
                    k_2 beadsHeaderWeight = k_2.e;
                    k_2 beadsWeight = g0_2.q();
                    long beadsSize = i5.b_2.G(11);
                    t7.b(beadsText, null,
                            bar.getCompleted() ? ColorKt.getSageCompletion() : ColorKt.getInkCharcoal(), beadsSize,
                            beadsWeight, monoFamily, 0L, 0L, 0, false, 0, 0, null, composerImpl, 1597440, 0, 261930);
                    composerImpl.r();
                }
                composerImpl.s();
                composerImpl.r();
                composerImpl.s();
            } else {
                composerImpl.a0(622076116);
                composerImpl.s();
            }
            // This section lists the top colours with codes converted to the selected brand. It is
            // skipped entirely, apart from its matched a0 and s keys, when getTopColors() is
            // empty.
            if (!stats.getTopColors().isEmpty()) {
                // Most used colors, with codes in the selected brand
                composerImpl.a0(622226683);
                p0.r.f(null, 0.0F, ColorKt.getHairlineBorder(), composerImpl, 384, 3);
                // English uses brand.localizedLabel(true) between "Top Shades (" and the ")" set
                // earlier. The other language uses brand.getLabel() and replaces closing with its
                // own literal. The three parts are joined by ComposeHelpers.concat3.
                String brandLabel;
                String prefix;
                if (isEnglish) {
                    brandLabel = brand.localizedLabel(true);
                    prefix = "Top Shades (";
                } else {
                    brandLabel = brand.getLabel();
                    prefix = "\u6700\u7231\u795e\u4ed9\u8272\u53f7\u6392\u884c\uff08";
                    closing = " \u5bf9\u7167\uff09";
                }
                String colorsTitle = ComposeHelpers.concat3(prefix, brandLabel, closing);
                k_2 colorsHeaderWeight = k_2.e;
                k_2 colorsTitleWeight = g0_2.q();
                long colorsTitleSize = i5.b_2.F(12.5);
                t7.b(colorsTitle, null, ColorKt.getInkCharcoal(), colorsTitleSize, colorsTitleWeight, null, 0L, 0L, 0,
                        false, 0, 0, null, composerImpl, 1597824, 0,
                        262058);
                // The bar scale is the count of the PortfolioColorCount that u4.m_2.Z returns from
                // getTopColors(), raised to at least 1. Each bar is that colour's count divided by
                // this scale, with the same bounds, 0.08F and 1.0F, as the work bars.
                int colorScale = Math.max(1,
                        ((PortfolioColorCount) u4.m_2.Z(stats.getTopColors())).getCount());
                u_2 colorsPolicy = u.s_2.a(u.h_2.h(5), columnStart, composerImpl, 6);
                int colorsKey = Long.hashCode(s0.s_2.r(composerImpl));
                a1.o_2 colorsLocals = composerImpl.z();
                r colorsMaterialized = g1.a_2.c(modifier, composerImpl);
                f2.e_2 colorsFactory = ComposeHelpers.startNode(g_2.a_3, composerImpl);
                if (composerImpl.D()) {
                    composerImpl.k(colorsFactory);
                } else {
                    composerImpl.n0();
                }
                s0.s_2.C(f2.f_2.c(), colorsPolicy, composerImpl);
                s0.s_2.C(f2.f_2.e(), colorsLocals, composerImpl);
                ComposeHelpers.completeNode(composerImpl, colorsKey, composerImpl, composerImpl, colorsMaterialized);
                composerImpl.a0(-1204367068);
                // Rows are taken from u4.m_2.l0(getTopColors(), 6), not from the full list. The
                // scale above, however, is computed from the full list.
                for (PortfolioColorCount count
                        : (List<PortfolioColorCount>) u4.m_2.l0(stats.getTopColors(), 6)) {
                    // Every colour code is stored as a getMardCode() value and converted for the
                    // selected brand through the palette repository on each composition. The
                    // converted code is then shown with a fixed width of 46.
                    String code = model.getPaletteRepo().translateCode(count.getMardCode(), brand);
                    r colorRowModifier = v1_2.e(modifier);
                    u.r1_2 colorRowPolicy = q1_2.a(u.h_2.h(spacing), rowCenter, composerImpl, 54);
                    int colorRowKey = Long.hashCode(s0.s_2.r(composerImpl));
                    a1.o_2 colorRowLocals = composerImpl.z();
                    r colorRowMaterialized = g1.a_2.c(colorRowModifier, composerImpl);
                    f2.e_2 colorRowFactory = ComposeHelpers.startNode(g_2.a_3, composerImpl);
                    if (composerImpl.D()) {
                        composerImpl.k(colorRowFactory);
                    } else {
                        composerImpl.n0();
                    }
                    ComposeHelpers.completeNode(composerImpl,
                            ComposeHelpers.updateRowNode(composerImpl, colorRowPolicy, composerImpl, colorRowLocals,
                            colorRowKey),
                            composerImpl, composerImpl, colorRowMaterialized);
                    r swatchSize = v1_2.k(modifier, 15);
                    float swatchRadius = 4;
                    r swatchClip = k1.g_2.a(swatchSize, b0.e_2.a(swatchRadius));
                    // The swatch is a 15-sized square with corner radius 4, filled with getArgb()
                    // and outlined with a 1-wide hairline border. Unlike the fill bar below, it
                    // does not apply the -1 fallback.
                    u.n_2.a(m_2.h(m_2.g(y_2.c(count.getArgb()), swatchClip), 1, ColorKt.getHairlineBorder(),
                            b0.e_2.a(swatchRadius)), composerImpl,
                            0);
                    k_2 codeHeaderWeight = k_2.e;
                    k_2 codeWeight = g0_2.q();
                    long codeSize = i5.b_2.F(11.5);
                    t7.b(code, v1_2.o(modifier, 46), 0L, codeSize, codeWeight, monoFamily, 0L, 0L, 0, false, 1, 0,
                            null, composerImpl, 1597488, 24576, 245548);
                    String nameZh = count.getNameZh();
                    long nameSize = i5.b_2.G(11);
                    long inkMuted = ColorKt.getInkMuted();
                    t7.b(nameZh, v1_2.o(modifier, 54), inkMuted, nameSize, null, null, 0L, 0L, 2, false, 1, 0, null,
                            composerImpl, 25008,
                            24960, 241640);
                    if (!(1.0F > 0.0)) {
                        v.a_2.a("invalid weight; must be greater than zero");
                    }
                    d1_2 colorTrackWeight = new d1_2(true, 1.0F);
                    float colorBarHeight = 9;
                    r colorTrackShape = k1.g_2.a(v1_2.f(colorTrackWeight, colorBarHeight), b0.e_2.a(pillRadius));
                    r colorTrackModifier = m_2.g(ColorKt.getParchmentBg(), colorTrackShape);
                    q0_2 colorTrackPolicy = u.n_2.d(barAlignment, false);
                    int colorTrackKey = Long.hashCode(s0.s_2.r(composerImpl));
                    a1.o_2 colorTrackLocals = composerImpl.z();
                    r colorTrackMaterialized = g1.a_2.c(colorTrackModifier, composerImpl);
                    f2.e_2 colorTrackFactory = f2.f_2.b();
                    composerImpl.d0();
                    if (composerImpl.D()) {
                        composerImpl.k(colorTrackFactory);
                    } else {
                        composerImpl.n0();
                    }
                    s0.s_2.C(f2.f_2.c(), colorTrackPolicy, composerImpl);
                    s0.s_2.C(f2.f_2.e(), colorTrackLocals, composerImpl);
                    ComposeHelpers.completeNode(composerImpl, colorTrackKey, composerImpl, composerImpl,
                            colorTrackMaterialized);
                    r colorFillModifier = k1.g_2.a(
                            v1_2.f(v1_2.d(modifier, i5.b_2.q((float) count.getCount() / colorScale, 0.08F, 1.0F)),
                            colorBarHeight),
                            b0.e_2.a(pillRadius));
                    // The fill bar uses a fixed colour from y_2.d when getArgb() is -1. This
                    // fallback is a different constant from the one used for series swatches.
                    u.n_2.a(m_2.g(count.getArgb() == -1 ? y_2.d(4292004028L) : y_2.c(count.getArgb()),
                            colorFillModifier), composerImpl, 0);
                    composerImpl.r();
                    String countText = String.valueOf(count.getCount());
                    k_2 countWeight = g0_2.v();
                    long countSize = i5.b_2.G(11);
                    t7.b(countText, null, ColorKt.getInkCharcoal(), countSize, countWeight, monoFamily, 0L, 0L, 0,
                            false, 0, 0, null, composerImpl, 1597824, 0,
                            261930);
                    composerImpl.r();
                }
                composerImpl.s();
                composerImpl.r();
                composerImpl.s();
            } else {
                composerImpl.a0(625418164);
                composerImpl.s();
            }
            composerImpl.r();
        } else {
            composerImpl.V();
        }
        return l_2.a;
    }

    /**
     * Content of the rank chip. It joins a fixed prefix with the localized rank title and shows it
     * in bold terracotta, with padding of 10 and 4.
     */
    private static final l_2 CraftStatsDashboardCard$lambda$0$0$0$1(PortfolioStats stats, boolean isEnglish,
            n_2 composer, int changed) {
        boolean shouldCompose = (changed & 3) != 2;
        int forceCompose = changed & 1;
        s0.r composerImpl = (s0.r) composer;
        if (composerImpl.S(forceCompose, shouldCompose)) {
            // localizedRankTitle returns the stored title unchanged when isEnglish is false. In
            // English, any title it does not know comes back as "Bead Novice".
            String rankText = ComposeHelpers.concat("\u2605 ", localizedRankTitle(stats.getRankTitle(), isEnglish));
            long terracottaAccent = ColorKt.getTerracottaAccent();
            k_2 boldWeight = k_2.i;
            long rankSize = i5.b_2.G(12);
            t7.b(rankText, u.b_2.x(o_2.a, 10, 4), terracottaAccent, rankSize, boldWeight, null, 0L, 0L, 0, false, 0,
                    0, null, composerImpl, 1597872,
                    0, 262056);
        } else {
            composerImpl.V();
        }
        return l_2.a;
    }

    /**
     * Reads getRankProgress() as it is; the value is not bounded here.
     */
    private static final float CraftStatsDashboardCard$lambda$0$0$1$0(PortfolioStats stats) {
        return stats.getRankProgress();
    }

    /**
     * Content of the green summary box: a full-width padded row holding one sage, semi-bold line
     * that combines the chain length in metres with getEquivalentBoards52().
     */
    private static final l_2 CraftStatsDashboardCard$lambda$0$0$4(boolean isEnglish, PortfolioStats stats,
            n_2 composer, int changed) {
        boolean shouldCompose = (changed & 3) != 2;
        int forceCompose = changed & 1;
        s0.r composerImpl = (s0.r) composer;
        if (composerImpl.S(forceCompose, shouldCompose)) {
            r paddedModifier = u.b_2.x(v1_2.d(o_2.a, 1.0F), 10, 7);
            u.r1_2 rowPolicy = q1_2.a(u.h_2.f, c_2.n, composerImpl, 54);
            int compositeKey = Long.hashCode(composerImpl.T);
            a1.o_2 locals = composerImpl.l();
            r materialized = g1.a_2.c(paddedModifier, composerImpl);
            f2.e_2 nodeFactory = f2.f_2.b;
            composerImpl.d0();
            if (composerImpl.S) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.n0();
            }
            s0.s_2.C(f2.f_2.f, rowPolicy, composerImpl);
            s0.s_2.C(f2.f_2.e, locals, composerImpl);
            s0.s_2.t(composerImpl, compositeKey, f2.f_2.g);
            s0.s_2.y(composerImpl, f2.f_2.h);
            s0.s_2.C(f2.f_2.d, materialized, composerImpl);
            // Both numbers are concatenated as they are. Example: chainMeters 12.5 and 3 boards
            // give an English line that starts with "12.5m bead chain" and contains 3 before the
            // pegboard suffix. The other branch puts the same two values inside its own literals.
            String chainText = isEnglish
                    ? stats.getChainMeters() + "m bead chain \u00b7 \u2248" + stats.getEquivalentBoards52()
                    + " 52\u00d752 pegboards"
                    : "\u6392\u6210\u4e00\u6392\u957f\u8fbe " + stats.getChainMeters() + " \u7c73 \u00b7 \u7ea6\u5360 "
                    + stats.getEquivalentBoards52() + " \u5757 52\u00d752 \u6807\u51c6\u62fc\u677f";
            long chainSize = i5.b_2.F(11.5);
            k_2 semiBoldWeight = k_2.h;
            t7.b(chainText, null, ColorKt.getSageCompletion(), chainSize, semiBoldWeight, null, 0L, 0L, 0, false, 0,
                    0, null, composerImpl, 1597824, 0,
                    262058);
            composerImpl.p(true);
        } else {
            composerImpl.V();
        }
        return l_2.a;
    }

    /**
     * Draws one stroked arc per series, all inside a square inset from the canvas edges. Each
     * arc's length is proportional to its count, and the first arc starts at -90.
     */
    private static final l_2 CraftStatsDashboardCard$lambda$0$0$8$0$0$0(PortfolioStats stats, p1.d_2 drawScope) {
        // The inset is half the stroke plus 2, so the stroke stays inside the canvas. Example: if
        // drawScope.y(22) returns 66, then inset is 35 and doubleInset is 70. A 300 by 300 canvas
        // then gives a 230 by 230 arc box whose top-left corner is at 35, 35.
        float strokeWidth = drawScope.y(22);
        float inset = strokeWidth / 2.0F + 2.0F;
        // drawScope.d() packs width in its high 32 bits and height in its low 32 bits. Each half
        // is unpacked with Float.intBitsToFloat.
        float width = Float.intBitsToFloat((int) (drawScope.d() >> 32));
        float doubleInset = inset * 2.0F;
        float arcHeight = Float.intBitsToFloat((int) (drawScope.d() & 0xffffffffL)) - doubleInset;
        // Packed size of the arc bounds: width in the high bits, height in the low bits
        long arcSize = (long) Float.floatToRawIntBits(width - doubleInset) << 32
                | Float.floatToRawIntBits(arcHeight) & 0xffffffffL;
        Iterator<SeriesStat> totalIterator = stats.getSeriesStats().iterator();
        long total = 0L;
        while (totalIterator.hasNext()) {
            total += totalIterator.next().getCount();
        }
        // The total is floored at 1 so that an all-zero series list divides safely. Each arc then
        // gets sweep 0 and is drawn at the 2.0 minimum.
        if (total < 1L) {
            total = 1L;
        }
        Iterator<SeriesStat> seriesIterator = stats.getSeriesStats().iterator();
        float startAngle = -90.0F;
        while (seriesIterator.hasNext()) {
            SeriesStat stat = seriesIterator.next();
            // Each sweep is the count divided by total, times 360. Example: counts 3 and 1 give
            // total 4 and sweeps 270 and 90. The first arc starts at -90 and the second at 180.
            float sweep = (float) stat.getCount() / total * 360.0F;
            long arcColor = stat.getSampleArgb() == -1 ? y_2.d(4292267456L) : y_2.c(stat.getSampleArgb());
            // Each arc is shortened by 2.2 to leave a gap, but is never drawn shorter than 2.0.
            // With the counts above, the drawn sweeps are 267.8 and 87.8. A count of 1 out of 1000
            // has sweep 0.36 and is drawn at 2.0, while the next start still advances by only
            // 0.36.
            float gappedSweep = sweep - 2.2F;
            float drawnSweep = gappedSweep < 2.0F ? 2.0F : gappedSweep;
            long insetBits = Float.floatToRawIntBits(inset);
            // The top-left point is packed the same way as the size, with inset in both halves.
            // Here the mask is applied to the low half, and shifting left by 32 pushes the sign
            // extension of insetBits out of the high half.
            drawScope.S(arcColor, startAngle, drawnSweep, Float.floatToRawIntBits(inset) & 0xffffffffL | insetBits << 32,
                    arcSize, new p1.h_2(strokeWidth, 0.0F, 0, 0, 26));
            // startAngle advances by the full, unshortened sweep. As a result, the gaps come only
            // from the 2.2 reduction, and the arcs together still span 360.
            startAngle += sweep;
        }
        return l_2.a;
    }

    /**
     * Restart target for the card. It calls CraftStatsDashboardCard again with the saved arguments
     * and with bit 0 set on the saved changed mask before the mask is passed through s0.s_2.F.
     */
    private static final l_2 CraftStatsDashboardCard$lambda$1(PortfolioStats stats, BeadBrand brand,
            PindouViewModel model, boolean isEnglish, int changed, int defaults, n_2 composer, int ignoredChanged) {
        CraftStatsDashboardCard(stats, brand, model, isEnglish, composer, s0.s_2.F(changed | 1), defaults);
        return l_2.a;
    }

    /**
     * Renders one labelled figure box. Only modifier can be defaulted, via bit 4 of defaults. The
     * dirty-mask test matches the one in AchievementBadgeTile: the body is skipped only when
     * label, value and modifier all hold their lower codes and bit 0 is clear.
     */
    private static final void StatKpiBox(String label, String value, r modifier, n_2 composer, int changed,
            int defaults) {
        s0.r composerImpl = (s0.r) composer;
        composerImpl.b0(93863276);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composerImpl.f(label) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.f(value) ? 32 : 16;
        }
        int modifierDefault = defaults & 4;
        r boxModifier;
        if (modifierDefault != 0) {
            dirty |= 0x180;
            boxModifier = modifier;
        } else if ((changed & 0x180) == 0) {
            boxModifier = modifier;
            dirty |= composerImpl.f(modifier) ? 256 : 128;
        } else {
            boxModifier = modifier;
        }
        if (composerImpl.S(dirty & 1, (dirty & 0x93) != 146)) {
            if (modifierDefault != 0) {
                boxModifier = o_2.a;
            }
            long parchmentBg = ColorKt.getParchmentBg();
            // As in the tile, dirty >> 6 & 0xe moves the modifier slot into bits 1-2 for the y6.a
            // call, and 0xd80180 is ORed on. The content is a ComposeDispatchLambda that carries
            // the label and the value.
            y6.a(boxModifier, b0.e_2.a(10), parchmentBg, 0L, 0.0F, 0.0F, m_2.a(1, ColorKt.getHairlineBorder()),
                    q_2.c(-1913100815, new ComposeDispatchLambda(2, label, value), composerImpl), composerImpl,
                    dirty >> 6 & 0xe | 0xd80180, 56);
        } else {
            composerImpl.V();
        }
        r1_2 scope = composerImpl.t();
        if (scope != null) {
            // The restart lambda keeps the original defaults, but it captures boxModifier after
            // any substitution with o_2.a.
            scope.d = new DispatchingLambda(label, value, boxModifier, changed, defaults, 1);
        }
    }

    /**
     * Box content: a padded column holding the label in muted ink and size 10.5, then the value in
     * bold charcoal and size 12 using the p_2.c family.
     */
    private static final l_2 StatKpiBox$lambda$0(String label, String value, n_2 composer, int changed) {
        boolean shouldCompose = (changed & 3) != 2;
        int forceCompose = changed & 1;
        s0.r composerImpl = (s0.r) composer;
        if (composerImpl.S(forceCompose, shouldCompose)) {
            r paddedModifier = u.b_2.x(o_2.a, 10, 8);
            u_2 columnPolicy = u.s_2.a(u.h_2.c, c_2.p, composerImpl, 0);
            int compositeKey = Long.hashCode(composerImpl.T);
            a1.o_2 locals = composerImpl.l();
            r materialized = g1.a_2.c(paddedModifier, composerImpl);
            f2.e_2 nodeFactory = f2.f_2.b;
            composerImpl.d0();
            if (composerImpl.S) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.n0();
            }
            s0.s_2.C(f2.f_2.f, columnPolicy, composerImpl);
            s0.s_2.C(f2.f_2.e, locals, composerImpl);
            s0.s_2.t(composerImpl, compositeKey, f2.f_2.g);
            s0.s_2.y(composerImpl, f2.f_2.h);
            s0.s_2.C(f2.f_2.d, materialized, composerImpl);
            long labelSize = i5.b_2.F(10.5);
            t7.b(label, null, ColorKt.getInkMuted(), labelSize, null, null, 0L, 0L, 0, false, 1, 0, null,
                    composerImpl, 24960, 24576,
                    245738);
            long valueSize = i5.b_2.G(12);
            k_2 boldWeight = k_2.i;
            t7.b(value, null, ColorKt.getInkCharcoal(), valueSize, boldWeight, p_2.c, 0L, 0L, 0, false, 1, 0, null,
                    composerImpl, 1597824, 24576,
                    245546);
            composerImpl.p(true);
        } else {
            composerImpl.V();
        }
        return l_2.a;
    }

    private static final l_2 StatKpiBox$lambda$1(String label, String value, r modifier, int changed, int defaults,
            n_2 composer, int ignoredChanged) {
        StatKpiBox(label, value, modifier, composer, s0.s_2.F(changed | 1), defaults);
        return l_2.a;
    }

    /**
     * Public forwarder to the private card restart lambda. It keeps the argument order: isEnglish
     * before changed and defaults, and the composer after them.
     */
    public static l_2 dashboardCardRestart(PortfolioStats stats, BeadBrand brand, PindouViewModel model,
            boolean isEnglish, int changed, int defaults, n_2 composer, int ignoredChanged) {
        return CraftStatsDashboardCard$lambda$1(stats, brand, model, isEnglish, changed, defaults, composer,
                ignoredChanged);
    }

    public static l_2 achievementBadgeTileRestart(CraftAchievement achievement, boolean isEnglish, r modifier,
            int changed, int defaults, n_2 composer, int ignoredChanged) {
        return AchievementBadgeTile$lambda$1(achievement, isEnglish, modifier, changed, defaults, composer,
                ignoredChanged);
    }

    /**
     * Public forwarder to the StatKpiBox content body. Unlike the restart forwarders, it takes no
     * modifier or defaults.
     */
    public static l_2 statKpiBoxContent(String label, String value, n_2 composer, int changed) {
        return StatKpiBox$lambda$0(label, value, composer, changed);
    }

    public static l_2 statKpiBoxRestart(String label, String value, r modifier, int changed, int defaults,
            n_2 composer, int ignoredChanged) {
        return StatKpiBox$lambda$1(label, value, modifier, changed, defaults, composer, ignoredChanged);
    }

    public static float rankProgress(PortfolioStats stats) {
        return CraftStatsDashboardCard$lambda$0$0$1$0(stats);
    }

    public static l_2 rankChipContent(PortfolioStats stats, boolean isEnglish, n_2 composer, int changed) {
        return CraftStatsDashboardCard$lambda$0$0$0$1(stats, isEnglish, composer, changed);
    }

    /**
     * Forwarder whose parameter order, stats then isEnglish, differs from the private target,
     * which takes isEnglish first; the values are swapped back in the call.
     */
    public static l_2 chainSummaryContent(PortfolioStats stats, boolean isEnglish, n_2 composer, int changed) {
        return CraftStatsDashboardCard$lambda$0$0$4(isEnglish, stats, composer, changed);
    }

    public static l_2 drawColorRing(PortfolioStats stats, p1.d_2 drawScope) {
        return CraftStatsDashboardCard$lambda$0$0$8$0$0$0(stats, drawScope);
    }

    public static l_2 achievementBadgeTileContent(CraftAchievement achievement, String title, String desc,
            boolean isEnglish, n_2 composer, int changed) {
        return AchievementBadgeTile$lambda$0(achievement, title, desc, isEnglish, composer, changed);
    }

    /**
     * Forwarder to the card body. Note the order stats, isEnglish, brand, model, which differs
     * from the public CraftStatsDashboardCard signature.
     */
    public static l_2 dashboardCardContent(PortfolioStats stats, boolean isEnglish, BeadBrand brand,
            PindouViewModel model, v_2 columnScope, n_2 composer, int changed) {
        return CraftStatsDashboardCard$lambda$0(stats, isEnglish, brand, model, columnScope, composer, changed);
    }

    /**
     * Returns a title and description pair. Outside English, the stored title and description are
     * used as they are. In English, six known ids map to fixed texts, and any other id falls back
     * to the stored strings, which are then shown untranslated.
     */
    private static final t4.f_2 localizedAchievement(CraftAchievement achievement, boolean isEnglish) {
        if (!isEnglish) {
            String title = achievement.getTitle();
            String desc = achievement.getDesc();
            return new t4.f_2(title, desc);
        }
        // A Java switch on a String matches with equals after a hashCode check. A null id would
        // make this switch throw NullPointerException, and matching is case-sensitive, so
        // "First_done" falls to the default.
        switch (achievement.getId()) {
            case "first_done":
                return new t4.f_2("First Finish", "Finish 1st build");
            case "first_work":
                return new t4.f_2("First Pattern", "Archive 1st chart");
            case "master_5k":
                return new t4.f_2("5K Master", "Place 5,000 beads");
            case "photo_album":
                return new t4.f_2("Archivist", "Save \u22656 photos");
            case "kilo_beads":
                return new t4.f_2("1K Beads", "Place 1,000 beads");
            case "color_hunter":
                return new t4.f_2("Colorist", "Use \u226518 shades");
            default:
                break;
        }
        String title = achievement.getTitle();
        String desc = achievement.getDesc();
        return new t4.f_2(title, desc);
    }

    /**
     * Maps a stored rank title to English when isEnglish is true. Five exact stored strings have
     * fixed English names.
     */
    private static final String localizedRankTitle(String rankTitle, boolean isEnglish) {
        if (!isEnglish) {
            return rankTitle;
        }
        switch (rankTitle) {
            case "\u9ad8\u4ea7\u624b\u4f5c\u4eba":
                return "Pro Builder";
            case "\u5168\u80fd\u62fc\u8c46\u5e08":
                return "Master Crafter";
            case "\u6bbf\u5802\u7ea7\u62fc\u8c46\u5b97\u5e08":
                return "Grandmaster";
            case "\u5165\u5751\u8c46\u53cb":
                return "Hobbyist";
            case "\u719f\u7ec3\u8c46\u5320":
                return "Skilled Crafter";
            default:
                break;
        }
        // Every title not listed above, including an empty string, becomes "Bead Novice" in
        // English. A new rank added elsewhere therefore shows this fallback until it is added to
        // the switch.
        return "Bead Novice";
    }
}
