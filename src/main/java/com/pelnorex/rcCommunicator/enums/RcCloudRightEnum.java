package com.pelnorex.rcCommunicator.enums;

import com.pelnorex.rcCommunicator.R;

/**
 * Who may see an RcCloud file; the server's "rights" value is the constant's name.
 */
public enum RcCloudRightEnum {
    All(R.string.rccloud_right_all),
    ManagerOrAbove(R.string.rccloud_right_manager_or_above);

    private final int stringId;

    RcCloudRightEnum(int stringId) {
        this.stringId = stringId;
    }

    /** null when the value is null or not a known right. */
    public static RcCloudRightEnum getRight(String rights) {
        if (rights == null) return null;
        for (RcCloudRightEnum e : values()) {
            if (e.name().equalsIgnoreCase(rights.trim())) return e;
        }
        return null;
    }

    /** The display text of the right; 0 when it is not known. */
    public static int getStringId(String rights) {
        RcCloudRightEnum right = getRight(rights);
        return right != null ? right.stringId : 0;
    }
}
