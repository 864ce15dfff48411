/*
 * Enumerates eleven crop drag targets: NONE, four corners, four edges, MOVE_BOX and PAN_IMAGE, all
 * exposed through getEntries.
 */
package com.brasatro.app.ui;

enum CropDragTarget {
   NONE,
   TOP_LEFT,
   TOP_RIGHT,
   BOTTOM_LEFT,
   BOTTOM_RIGHT,
   LEFT,
   RIGHT,
   TOP,
   BOTTOM,
   MOVE_BOX,
   PAN_IMAGE;

   private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

   public static kotlin.enums.EnumEntries getEntries() {
      return $ENTRIES;
   }
}
