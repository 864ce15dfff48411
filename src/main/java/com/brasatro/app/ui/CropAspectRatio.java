/*
 * Lists crop aspect-ratio presets. Each pairs a display label with a Float ratio, and FREE carries
 * null.
 */
package com.brasatro.app.ui;

enum CropAspectRatio {
   FREE("自由拉伸", null),
   /**
    * Each ratio is the label's first number divided by its second: 4:3 gives 4/3 ≈ 1.3333334F and
    * 9:16 gives 0.5625F. Callers of getRatio must handle FREE's null.
    */
   SQUARE("1:1", 1.0F),
   LANDSCAPE_4_3("4:3", 1.3333334F),
   PORTRAIT_3_4("3:4", 0.75F),
   LANDSCAPE_16_9("16:9", 1.7777778F),
   PORTRAIT_9_16("9:16", 0.5625F);

   private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
   private final String label;
   private final Float ratio;

   private CropAspectRatio(String label, Float ratio) {
      this.label = label;
      this.ratio = ratio;
   }

   public static kotlin.enums.EnumEntries getEntries() {
      return $ENTRIES;
   }

   public final String getLabel() {
      return this.label;
   }

   public final Float getRatio() {
      return this.ratio;
   }
}
