/*
 * Enumerates the two selectable UI languages. Each constant pairs a short language code with a
 * badge string for display, and getEntries returns the constants in declaration order.
 */
package com.brasatro.app.model;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum AppLanguage {
    ZH("zh", "中"),
    EN("en", "EN");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String code;
    private final String badge;

    AppLanguage(String code, String badge) {
        this.code = code;
        this.badge = badge;
    }

    public static EnumEntries<AppLanguage> getEntries() {
        return $ENTRIES;
    }

    public final String getBadge() {
        return this.badge;
    }

    public final String getCode() {
        return this.code;
    }
}
