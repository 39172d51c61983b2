package com.xd.intl.account.utils;

import com.xd.intl.account.entity.LoginEntryType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginEntriesHelper {

    /**
     * The entry with this server type, or null for a type no entry has.
     */
    public static LoginEntryType getLoginEntryTypeByType(int type) {
        for (LoginEntryType entryType : LoginEntryType.values()) {
            if (entryType.getType() == type) {
                return entryType;
            }
        }
        return null;
    }

    /**
     * Drops nulls and repeats, keeping the order; a null or empty list gives every entry.
     */
    public static List<LoginEntryType> filter(List<LoginEntryType> entries) {
        if (entries == null || entries.isEmpty()) {
            return new ArrayList<>(Arrays.asList(LoginEntryType.values()));
        }
        List<LoginEntryType> result = new ArrayList<>();
        for (LoginEntryType entryType : entries) {
            if (entryType != null && !result.contains(entryType)) {
                result.add(entryType);
            }
        }
        return result;
    }
}
