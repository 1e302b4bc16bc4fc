package com.pelnorex.rcCommunicator.Helper;

/**
 * Text shortening for the conversation screen. Sender names arrive as "name, last name,
 * description" (or "group name, sender") and are cut down for display.
 */
public class StringFormatter {

    private static final int MAX_FILE_NAME_LENGTH = 30;

    public static StringFormatter newInstance() {
        return new StringFormatter();
    }

    /** Long file names keep their start and their end (with the extension), e.g. "abcdefghijklmnop...report2019.pdf". */
    public String formatFileNameForDisplay(String fileName) {
        if (fileName == null || fileName.length() <= MAX_FILE_NAME_LENGTH) return fileName;
        int tail = 12;
        return fileName.substring(0, MAX_FILE_NAME_LENGTH - tail - 3) + "..." + fileName.substring(fileName.length() - tail);
    }

    /** "Tai Man, CHAN, IT" gives "Tai Man CHAN"; a name without commas is returned trimmed. */
    public String formatSenderName(String senderName) {
        if (senderName == null) return "";
        String[] parts = senderName.split(",");
        if (parts.length >= 2) return (parts[0].trim() + " " + parts[1].trim()).trim();
        return senderName.trim();
    }

    /**
     * Short form for the sender's round icon: the initials of up to two words of a Latin name
     * ("Tai Man CHAN" gives "TM"), or the first character of a Chinese name. A sender name
     * (isContactName false) is first cut down by formatSenderName.
     */
    public String formatSenderNameToShortform(String name, boolean isContactName) {
        if (name == null) return "";
        String displayName = isContactName ? name.trim() : formatSenderName(name);
        if (displayName.length() == 0) return "";
        char first = displayName.charAt(0);
        if (first >= 0x3400 && first <= 0x9FFF) return String.valueOf(first); // CJK ideographs
        StringBuilder shortForm = new StringBuilder();
        for (String word : displayName.split("[\\s,]+")) {
            if (word.length() > 0 && shortForm.length() < 2) shortForm.append(Character.toUpperCase(word.charAt(0)));
        }
        return shortForm.toString();
    }
}
