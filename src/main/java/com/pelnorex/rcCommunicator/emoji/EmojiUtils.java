/*
 * String helpers for emoji. covertTags does ordered list substitution, replaceOldEmojiWithImageSrc
 * turns single-char emoji into img tags keyed by hex code, hasTags detects characters outside
 * ASCII and the listed Chinese range, and matchesUnicode checks a hex code against EmojiSet.
 */
package com.pelnorex.rcCommunicator.emoji;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {
    private static Pattern _unicodeOutliers = Pattern.compile(
            "[^\\x00-\\x7F" +
                    "\\u4e00-\\u9fa5" +  //Chinese chars
                    "]",
            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

    /**
     * Each target is used as a regular expression and replaced by the entry at the same index;
     * later passes work on the output of earlier ones. replacements must have at least as many
     * entries as targets.
     */
    public static String covertTags(String tempString, ArrayList<String> targets, ArrayList<String> replacements) {
        for (int i = 0; i < targets.size(); i++) {
            tempString = tempString.replaceAll(targets.get(i), replacements.get(i));
        }
        return tempString;
    }

    public static String replaceOldEmojiWithImageSrc(String inputString){
        char[] inputChars = inputString.toCharArray();
        StringBuilder stringBuilder;
        int inputLength = inputChars.length;
        stringBuilder = new StringBuilder();
        // Works one UTF-16 unit at a time, so only emoji stored in a single char can match. For
        // example, char 0x2764 gives the lowercase code "2764", which becomes an img tag only if
        // EmojiSet lists it.
        for (int i = 0; i < inputLength; i++) {
            // Spaces are copied straight through without a lookup.
            if (inputChars[i] == ' ') {
                stringBuilder.append(inputChars[i]);
            } else {
                String unicode = Integer.toHexString(inputChars[i]);
                try {
                    if (matchesUnicode(unicode)) {
                        stringBuilder.append("<img src=\"" + unicode + "\"/>");
                    } else {
                        stringBuilder.append(inputChars[i]);
                    }
                } catch (Exception exception) {
                }
            }
        }
        String parsedText = stringBuilder.toString();
        return parsedText;
    }

    public static boolean hasTags(String toMatch) {
        // find returns true as soon as any character outside the allowed ranges appears anywhere
        // in the string.
        Matcher unicodeMatcher = _unicodeOutliers.matcher(toMatch);
        return unicodeMatcher.find();
    }

    public static boolean matchesUnicode(String toMatch) {
        // The match is exact, so the code must be lowercase with no leading zeros, as
        // Integer.toHexString writes it.
        return EmojiSet.getEmojiUnicodes().contains(toMatch);
    }
}
