package com.pelnorex.rcCommunicator.enums;

import com.google.gson.reflect.TypeToken;
import com.pelnorex.rcCommunicator.rc_object.AttendanceProcessObj;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Keys of records kept by SharePreferencesUtils, each with the type its JSON is read back as.
 */
public enum PreferenceKeysEnum {
    ATTENDANCE_QUEUE(new TypeToken<ArrayList<AttendanceProcessObj>>() {}.getType());

    private final Type type;

    PreferenceKeysEnum(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
