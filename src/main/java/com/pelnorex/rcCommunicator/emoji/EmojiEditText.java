/*
 * Adds emoji support to an editable text field: getEmojiText turns raw text into displayed text
 * where emoji become inline image spans, and setOrgText does the reverse, rebuilding the original
 * string from what is on screen. setOrgText also fills a per-character size table in _orgCharSize,
 * which getOrgSelectedText uses to map on-screen selection offsets to offsets in the original
 * text. Copy and cut from the context menu go through this mapping, so the clipboard gets original
 * emoji characters rather than image placeholders. Emoji images come from drawable resources
 * through emojiGetter.
 */
package com.pelnorex.rcCommunicator.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

public class EmojiEditText extends EditText {
    private Context context;
    /**
     * Scratch view used only to join several spanned lines into one text; it is cleared after each
     * use.
     */
    private TextView _dummyTextView;

    /**
     * _orgText holds the text with emoji as EmojiSet characters; _scrText is the same text after
     * covertTags swaps those characters for EmojiSet source tags.
     */
    private String _orgText;
    private String _scrText;

    /**
     * One entry per character of the displayed text, giving how many characters it takes in
     * _orgText; it is only current right after setOrgText runs.
     */
    private ArrayList<Integer> _orgCharSize;




    public EmojiEditText(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    private void initialize(){
        _orgText = "";
        _scrText = "";

        this.setSingleLine(false);

        _dummyTextView = new TextView(context);

        _orgCharSize = new ArrayList<>();
    }

    /**
     * Goes from text to image tags in two steps: replaceOldEmojiWithImageSrc tags single-char
     * emoji by hex code, then covertTags swaps EmojiSet characters for their source tags. Each
     * line is then parsed by Html.fromHtml, which asks emojiGetter for each image.
     */
    public CharSequence getEmojiText (String inputText) {
        String parsedString = EmojiUtils.replaceOldEmojiWithImageSrc(inputText);
        String emojiString = EmojiUtils.covertTags(parsedString,
                EmojiSet.getEmojiCharacters(), EmojiSet.getEmojiScrs());

        // Each line is parsed on its own and the newlines are added back below; Java's split drops
        // trailing empty strings, so trailing blank lines are lost.
        String[] strArray = emojiString.split("\n");
        ArrayList<CharSequence> inputBoxTexts = new ArrayList<>();
        for (String str : strArray) {
            inputBoxTexts.add(Html.fromHtml(str, emojiGetter, null));
        }

        for (Iterator<CharSequence> iter = inputBoxTexts.iterator(); iter.hasNext();) {
            CharSequence text = iter.next();
            _dummyTextView.append(text);
            if (iter.hasNext()){
                _dummyTextView.append("\n");
            }
        }
        // The text is read before the helper view is cleared, so the next call starts from an
        // empty view.
        CharSequence tempString = _dummyTextView.getText();
        _dummyTextView.setText("");
        return tempString;
    }


    /*
     * Convert curr inputted text to original text (contained * unicode emoji++, ex. 1f62c, 1f912),
     * and auto correct the emoji length (for curr system design)
     */
    public void setOrgText() {
        final Editable inputedText = this.getText();
        ImageSpan[] pictures = inputedText.getSpans(0, inputedText.length(), ImageSpan.class);
        // getSpans does not promise position order, but the loop below hands out emoji in text
        // order, so the spans are sorted by start offset first.
        Arrays.sort(pictures, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return inputedText.getSpanStart(a) - inputedText.getSpanStart(b);
            }
        });
        String inputString = inputedText.toString();

        _orgCharSize.clear();

        if (pictures.length > 0) {
            ArrayList<String> emojiCharacters = new ArrayList<>();
            for (ImageSpan picture : pictures) {
                String unicode = picture.getSource();
                // Each span's source is a unicode string; its index in getEmojiUnicodes picks the
                // matching entry in getEmojiCharacters.
                String character = EmojiSet.getEmojiCharacters().get(EmojiSet.getEmojiUnicodes().indexOf(unicode));
                emojiCharacters.add(character);
            }
            char[] inputChars = inputString.toCharArray();
            StringBuffer stringBuffer = new StringBuffer();
            Iterator<String> iter = emojiCharacters.iterator();
            for (char inputChar : inputChars) {
               // 65532 is U+FFFC, the object replacement character Html.fromHtml puts under each
               // image. Each one takes the next emoji in order. For example, "a", an emoji of
               // length 2, then "b" gives sizes [1, 2, 1].
               if (inputChar == 65532) {
                    String emoji = iter.next();
                    _orgCharSize.add(emoji.length());
                    stringBuffer.append(emoji);
                } else {
                    _orgCharSize.add(1);
                    stringBuffer.append(inputChar);
                }
            }
            inputString = stringBuffer.toString();
        }
        else {
            // With no images, every displayed char maps to exactly one original char.
            for (char inputChar : inputString.toCharArray()) { // plain text: each char counts as one
                _orgCharSize.add(1);
            }
        }
        _orgText = inputString;
        _scrText = EmojiUtils.covertTags(_orgText, EmojiSet.getEmojiCharacters(), EmojiSet.getEmojiScrs());
    }
    /**
     * Both getters rebuild from the current contents on every call, so results always match what
     * is on screen.
     */
    public String getOrgText() {
        setOrgText();
        return _orgText;
    }
    public String getScrText() {
        setOrgText();
        return _scrText;
    }


    /*
     *(For cut and copy only, not for paste)
     * Callback for edit text external event, ex. right click - cut or right click - copy
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Copy and cut rebuild the original text first, so that _orgCharSize matches the current
        // text before the selection is mapped.
        switch (id) {
            case android.R.id.copy: {
                setOrgText();
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(getOrgSelectedText());
                return true;
            } case android.R.id.cut:{
                setOrgText();
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(getOrgSelectedText());
                // Selection start can be after end when the user selects backwards, so min and max
                // order the range before deleting the displayed characters.
                this.getEditableText().delete(Math.min(this.getSelectionStart(), this.getSelectionEnd()),
                        Math.max(this.getSelectionStart(), this.getSelectionEnd()));
                return true;
            }
        }
        // Paste and every other menu action use the default behaviour.
        return super.onTextContextMenuItem(id);
    }


    /*
     * Get selected text for *original text* (contained * unicode emoji++, ex. 1f62c, 1f912)
     */
    private String getOrgSelectedText(){
        try {
            int startIdx = Math.min(this.getSelectionStart(), this.getSelectionEnd());
            int endIdx = Math.max(this.getSelectionStart(), this.getSelectionEnd());

            // When the selection starts at 0 and ends past the size table, the whole original text
            // is returned.
            if (startIdx == 0 && endIdx > _orgCharSize.size()) { // handling * Select All
                return _orgText;
            }

            // Adds up the sizes of the chars before the selection start. With sizes [1, 2, 1] and
            // selection 1..2, orgStartIdx is 1 and orgEndIdx is 1 + 2 = 3, so substring(1, 3)
            // returns the emoji's two chars.
            int orgStartIdx = 0;
            for (int i = 0; i < startIdx; i++) {
                orgStartIdx += _orgCharSize.get(i);
            }
            if (endIdx > _orgCharSize.size()) { // selection runs past the end
                return _orgText.substring(orgStartIdx);
            } else {
                int orgEndIdx = orgStartIdx;
                for (int i=startIdx; i<endIdx; i++) {
                    orgEndIdx += _orgCharSize.get(i);
                }
                return _orgText.substring(orgStartIdx, orgEndIdx);
            }
        } catch (Exception e) {
            // If mapping fails for any reason, an empty string is returned, so copy or cut puts
            // nothing on the clipboard.
            return "";
        }
    }


    /*
     *  callback for edit text emoji display. call Html.fromHtml to perform the actual replacement.
     *  The default implementation returns a null Drawable. If a non-null Drawable is returned, HtmlToSpannedConverter
     *  replaces the "object" element with it.
     *  Browse all resource names for the named resource.
     */
    private Html.ImageGetter emojiGetter = new Html.ImageGetter()
    {
        public Drawable getDrawable (String source) {
            // The image source is used as a drawable resource name; an id of 0 means there is no
            // such resource, and returning null leaves no image.
            int id = getResources().getIdentifier(source, "drawable", context.getPackageName());
            if (id == 0) {
                return null;
            }
            Drawable emoji = getResources().getDrawable(id);
            // Draws the emoji at 75% of its intrinsic size; a 64x64 drawable gets bounds 48x48.
            final int emojiDimension = (int) (0.75 * emoji.getIntrinsicWidth());
            //We are going to set the dimensions of our emoticon here.
            emoji.setBounds(0, 0,emojiDimension, (int) (0.75 * emoji.getIntrinsicHeight()));
            return emoji;
        }
    };

}
