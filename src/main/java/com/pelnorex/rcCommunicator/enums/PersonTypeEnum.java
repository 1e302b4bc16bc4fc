package com.pelnorex.rcCommunicator.enums;

/**
 * Kind of contact. value is what the ContactType column stores; lists sort by it descending, so
 * groups come before individuals.
 */
public enum PersonTypeEnum {
    TYPE_UNKNOWN((short) 0),
    TYPE_INDIVIDUAL((short) 1),
    TYPE_GROUP((short) 2);

    public final short value;

    PersonTypeEnum(short value) {
        this.value = value;
    }

    /** Unknown stored values give TYPE_UNKNOWN. */
    public static PersonTypeEnum getEnumByValue(short value) {
        for (PersonTypeEnum e : values()) {
            if (e.value == value) return e;
        }
        return TYPE_UNKNOWN;
    }
}
