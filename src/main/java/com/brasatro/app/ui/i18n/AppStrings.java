/*
 * Stateless table of bilingual UI text, in which each public method takes an english flag or an
 * AppLanguage and returns either English or Simplified Chinese. The text is either a fixed literal
 * or the En or Chinese getter of a model or engine enum passed in. The largest method builds a
 * plain-text bill of materials for the clipboard from a BomSummary: a size line, a brand line,
 * then one line per item, joined by newlines. Nothing is cached or shared between calls, so the
 * methods can be called in any order.
 */
package com.brasatro.app.ui.i18n;

import com.brasatro.app.engine.ai.AiApiProtocol;
import com.brasatro.app.engine.ai.AiBgStrategy;
import com.brasatro.app.engine.ai.AiContourMode;
import com.brasatro.app.engine.ai.AiEyeStylePreset;
import com.brasatro.app.engine.ai.AiPixelStylePreset;
import com.brasatro.app.engine.ai.ConvertPipelineRoute;
import com.brasatro.app.model.AppLanguage;
import com.brasatro.app.model.BeadBrand;
import com.brasatro.app.model.BomItem;
import com.brasatro.app.model.BomSummary;
import com.brasatro.app.model.ConvertMode;
import com.brasatro.app.model.ConvertStyle;
import com.brasatro.app.model.PaperFormat;
import com.brasatro.app.model.PhysicalSpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AppStrings {
    public static final int $stable = 0;
    public static final AppStrings INSTANCE = new AppStrings();

    /**
     * The private constructor leaves INSTANCE as the only instance, and because every method is
     * static, callers never need that instance.
     */
    private AppStrings() {
    }

    public static String appTitle(boolean english) {
        return english ? "Bead Studio" : "豆绘工坊";
    }

    public static String bgLabel(AiBgStrategy strategy, boolean english) {
        return english ? strategy.getLabelEn() : strategy.getLabel();
    }

    public static String bomHeaderSummary(PhysicalSpec spec, boolean english) {
        if (english) {
            // Width and height come straight from the spec, so a 29 by 29 spec ends with "29×29
            // pegs".
            return "9 Global Brands Instant Sync · " + spec.getWidth() + "×" + spec.getHeight() + " pegs";
        }
        return "国内外 9 品牌实时转换 · " + spec.getWidth() + "×" + spec.getHeight() + "格";
    }

    public static String brandSectionHeader(boolean english, boolean overseas) {
        // There are four cases: overseas with english gives "International Standards", and
        // overseas without english gives the Chinese overseas heading. Without overseas, the
        // english flag picks "Domestic Standards (CN)" or the Chinese domestic heading.
        return (overseas && english) ? "International Standards" : overseas ? "海外主流标准 (Perler / Hama / Artkal)" : english ? "Domestic Standards (CN)" : "国内通用标准 (MARD 221 主基准)";
    }

    /**
     * pw and ph are the peg counts printed in the header, while the size in real units comes from
     * summary.getPhysical(). The English header lists inches before centimetres, and the Chinese
     * header lists centimetres first and marks inches with a double quote.
     */
    public static String buildBomClipboardText(String title, int pw, int ph, BomSummary summary, boolean english) {
        PhysicalSpec physical = summary.getPhysical();
        List<String> lines = new ArrayList<>();
        if (english) {
            StringBuilder builder = new StringBuilder("[");
            builder.append(title);
            builder.append("] ");
            builder.append(pw);
            builder.append("x");
            builder.append(ph);
            builder.append(" pegs · ");
            builder.append(physical.getBeadMm());
            builder.append("mm ≈ ");
            builder.append(physical.getWidthIn());
            builder.append("x").append(physical.getHeightIn()).append(" in (");
            builder.append(physical.getWidthCm());
            builder.append("x").append(physical.getHeightCm()).append(" cm) · ");
            lines.add(builder.append(summary.getTotalBeads()).append(" beads (").append(summary.getColorCount()).append(" colors)").toString());
            // The English brand line uses localizedLabel(true), while the Chinese line below uses
            // getLabel(), which is the same split that menuExportPng uses.
            lines.add("Active Brand: " + summary.getBrand().localizedLabel(true));
        } else {
            StringBuilder builder = new StringBuilder("【");
            builder.append(title);
            builder.append("】");
            builder.append(pw);
            builder.append("×");
            builder.append(ph);
            builder.append("格 · ");
            builder.append(physical.getBeadMm());
            builder.append("mm 成品约 ");
            builder.append(physical.getWidthCm());
            builder.append("×").append(physical.getHeightCm()).append("cm (");
            builder.append(physical.getWidthIn());
            builder.append("×").append(physical.getHeightIn()).append("\") · 共 ");
            lines.add(builder.append(summary.getTotalBeads()).append(" 颗（").append(summary.getColorCount()).append(" 色）").toString());
            lines.add("主选品牌：" + summary.getBrand().getLabel());
        }
        // Each item becomes one line. The MARD code comes from the item itself, but the other
        // brand codes are looked up in the color's brand map by fixed keys. A missing key prints
        // as an empty code rather than "null", for example "Perler: Hama:".
        for (BomItem item : summary.getItems()) {
            Map<String, String> brands = item.getColor().getBrands();
            String displayCode = item.getDisplayCode();
            String localizedName = item.getColor().localizedName(english);
            int count = item.getCount();
            int spareCount = item.getSpareCount();
            String mardCode = item.getMardCode();
            String perler = brands.get("PERLER");
            if (perler == null) {
                perler = "";
            }
            String hama = brands.get("HAMA");
            if (hama == null) {
                hama = "";
            }
            String artkalC = brands.get("ARTKAL_C");
            if (artkalC == null) {
                artkalC = "";
            }
            String artkalS = brands.get("ARTKAL_S");
            if (artkalS == null) {
                artkalS = "";
            }
            String coco = brands.get("COCO");
            // COCO gets the same null-to-empty treatment, only written inline instead of through a
            // reassigned local.
            lines.add(displayCode + " (" + localizedName + ") ×" + count + " [+" + spareCount + "] | MARD:" + mardCode + " Perler:" + perler + " Hama:" + hama + " Artkal-C:" + artkalC + " Artkal-S:" + artkalS + " COCO:" + (coco != null ? coco : ""));
        }
        // Lines are joined with a single newline and no trailing newline, so a summary with no
        // items yields just the two header lines.
        return String.join("\n", lines);
    }

    public static String contourLabel(AiContourMode mode, boolean english) {
        return english ? mode.getLabelEn() : mode.getLabel();
    }

    public static String convModeDesc(ConvertMode mode, boolean english) {
        return english ? mode.getDescEn() : mode.getDesc();
    }

    public static String convModeLabel(ConvertMode mode, boolean english) {
        return english ? mode.getLabelEn() : mode.getLabel();
    }

    public static String convStyleDesc(ConvertStyle style, boolean english) {
        return english ? style.getDescEn() : style.getDesc();
    }

    public static String convStyleLabel(ConvertStyle style, boolean english) {
        return english ? style.getLabelEn() : style.getLabel();
    }

    public static String exportAction(boolean english) {
        return english ? "Export" : "导出";
    }

    public static String eyeLabel(AiEyeStylePreset preset, boolean english) {
        return english ? preset.getLabelEn() : preset.getLabel();
    }

    /**
     * English puts inches on the first line and centimetres in parentheses on the second. Chinese
     * reverses this and marks the inch pair with a double quote.
     */
    public static String formatPhysicalHeadline(PhysicalSpec spec, boolean english) {
        if (english) {
            StringBuilder builder = new StringBuilder();
            builder.append(spec.getWidthIn());
            builder.append("×");
            builder.append(spec.getHeightIn());
            builder.append(" in\n(").append(spec.getWidthCm()).append("×");
            return builder.append(spec.getHeightCm()).append(" cm)").toString();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(spec.getWidthCm());
        builder.append("×");
        builder.append(spec.getHeightCm());
        builder.append(" cm\n(").append(spec.getWidthIn()).append("×");
        return builder.append(spec.getHeightIn()).append("\")").toString();
    }

    /**
     * Only AppLanguage.EN gets the English toast, and any other value, including null, gets the
     * Chinese one.
     */
    public static String langSwitchedToast(AppLanguage lang) {
        return lang == AppLanguage.EN ? "Switched UI to English · Overseas Perler/Hama ready" : "已切换为简体中文界面";
    }

    /**
     * beadMm is joined as a Java float, so 2.5f prints "2.5" and 3f prints "3.0".
     */
    public static String menuExportBaked(boolean english, float beadMm) {
        return english ? "Save " + beadMm + "mm Melted Preview (JPG)" : "保存 " + beadMm + "mm 熨烫图到相册 (JPG)";
    }

    public static String menuExportCsv(boolean english) {
        return english ? "Save 9-Brand BOM Table (CSV)" : "保存 9 品牌对照清单到下载 (CSV)";
    }

    public static String menuExportJson(boolean english) {
        return english ? "Export Editable .pindou.json" : "保存 .pindou.json 工程到下载";
    }

    public static String menuExportPdf(boolean english, PaperFormat paper) {
        // Both languages print paper.getKey() here, whereas menuPaperPrefix and paperSwitchedToast
        // use the language-specific labels getLabelEn and getLabelZh.
        return english ? "Export 1:1 True-Scale Mat (" + paper.getKey() + " PDF)" : "导出 1:1 真实尺寸垫板 (" + paper.getKey() + " PDF)";
    }

    public static String menuExportPng(boolean english, BeadBrand brand) {
        return english ? "Save " + brand.localizedLabel(true) + " Pattern Sheet (PNG)" : "保存 " + brand.getLabel() + " 施工图到相册 (PNG)";
    }

    public static String menuPaperPrefix(boolean english, PaperFormat paper) {
        return english ? "PDF Paper: " + paper.getLabelEn() + " ⇄" : "1:1 打印纸张：" + paper.getLabelZh() + " ⇄";
    }

    public static String menuRename(boolean english) {
        return english ? "Rename current pattern" : "重命名当前作品";
    }

    public static String menuSaveArchive(boolean english) {
        return english ? "Save to Gallery Portfolio" : "收录到作品馆（存图纸/实物对照）";
    }

    public static String menuSharePng(boolean english) {
        return english ? "Share Pattern Sheet PNG…" : "分享施工图给其他应用…";
    }

    public static String paperSwitchedToast(PaperFormat paper, boolean english) {
        return english ? "1:1 PDF page size set to " + paper.getLabelEn() : "1:1 打印纸张已切换为 " + paper.getLabelZh();
    }

    public static String pegUnit(boolean english) {
        return english ? "pegs" : "格";
    }

    public static String protoLabel(AiApiProtocol protocol, boolean english) {
        return english ? protocol.getLabelEn() : protocol.getLabel();
    }

    public static String routeBadge(ConvertPipelineRoute route, boolean english) {
        return english ? route.getBadgeEn() : route.getBadge();
    }

    public static String routeLabel(ConvertPipelineRoute route, boolean english) {
        return english ? route.getLabelEn() : route.getLabel();
    }

    public static String samplesAction(boolean english) {
        return english ? "Library" : "作品库";
    }

    public static String styleDesc(AiPixelStylePreset preset, boolean english) {
        return english ? preset.getDescEn() : preset.getDesc();
    }

    public static String styleLabel(AiPixelStylePreset preset, boolean english) {
        return english ? preset.getLabelEn() : preset.getLabel();
    }

    public static String updateAction(boolean english) {
        return english ? "Update" : "更新";
    }
}
