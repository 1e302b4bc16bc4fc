package com.pelnorex.rcCommunicator.enums;

/**
 * RcCloud list sort orders. The order is a contract with FileSortingFragment: index 2i is button
 * i ascending, 2i+1 the same button descending (Name, Date, Size).
 */
public enum RcCloudFileSortingEnum {
    NameAsc,
    NameDesc,
    DateAsc,
    DateDesc,
    SizeAsc,
    SizeDesc;

    public int getIndex() {
        return ordinal();
    }
}
