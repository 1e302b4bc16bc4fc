package com.pelnorex.videoeditortest.enums;

/**
 * Background music tracks in spinner order; the index is sent as BackgroundMusic and toString is
 * the label shown.
 */
public enum MusicEnum {
    FLOATERS(1, "Floaters"),
    JUPITERONE(2, "Jupiter One"),
    SLEEPINGSHEEP(3, "Sleeping Sheep"),
    WHEREIAMFROM(4, "Where I Am From"),
    BLUESKIES(5, "Blue Skies"),
    HOWITBEGAN(6, "How It Began"),
    SNACKTIME(7, "Snack Time"),
    THECREEK(8, "The Creek");

    private int mIndex;
    private String mLabel;

    MusicEnum(int index, String label) {
        mIndex = index;
        mLabel = label;
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
