package com.pelnorex.videoeditortest.enums;

/**
 * View types of the clip list; VIDEO must stay 1, the case RecycleViewAdapter switches on.
 */
public enum RecycleViewType {
    VIDEO(1);

    private int mType;

    RecycleViewType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
