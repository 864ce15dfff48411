package com.brasatro.app.ui;

/**
 * NONE is declared first and so has ordinal 0. Entries keep declaration order.
 */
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

   private static final a5.a_2 $ENTRIES = a.a_2.u(values());

   public static a5.a_2 getEntries() {
      return $ENTRIES;
   }
}
