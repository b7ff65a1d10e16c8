/*
 * Room calls toInteger when it writes the Sections type column and toSectionType when it reads it
 * back, so stored numbers are enum ordinals and stay meaningful only while the constants keep
 * their order.
 */
package com.norletor.homescreen.provider.database;

import androidx.room.TypeConverter;

/**
 * Stores a section's type as an integer; a missing type is DEFAULT and an unknown number reads
 * back as DEFAULT.
 */
public class SectionTypeConverter {
    @TypeConverter
    public static int toInteger(Sections.SectionType type) {
        return type == null ? Sections.SectionType.DEFAULT.ordinal() : type.ordinal();
    }

    @TypeConverter
    public static Sections.SectionType toSectionType(int value) {
        Sections.SectionType[] types = Sections.SectionType.values();
        // With only DEFAULT declared, values() has length 1, so 0 reads back as DEFAULT and 3 or
        // -1 fall back to DEFAULT.
        return value >= 0 && value < types.length ? types[value] : Sections.SectionType.DEFAULT;
    }
}
