/*
 * Read-only view that shows chat messages and conversation-list previews with emoji drawn as
 * images. setEmojiText picks a checkURL overload: image messages become a localized "received" or
 * "sent" label with a MyURLSpan holding the content, and emoji text is split into lines, parsed by
 * Html.fromHtml with emojiGetter, and joined through a scratch TextView. Nothing is set unless
 * EmojiSet's source and character lists are both available.
 */
package com.pelnorex.rcCommunicator.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.rc_object.LastMsgObj;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;
import com.pelnorex.rcCommunicator.rc_object.MyURLSpan;

public class EmojiTextView extends TextView {
    private Context context;
    /**
     * Scratch view for joining spanned lines; each checkURL clears it after reading.
     */
    private TextView _dummyTextView;

    public EmojiTextView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    private void initialize(){
        this.setSingleLine(false);
        _dummyTextView = new TextView(context);
    }

    /**
     * Leaves the current text unchanged while either EmojiSet list is null. MessageObj goes
     * through the message overload; any other object goes through the Object overload.
     */
    public void setEmojiText(Object msgObj) {
        if (EmojiSet.getEmojiScrs() != null && EmojiSet.getEmojiCharacters() != null) {
            if (msgObj instanceof MessageObj) {
                this.setText(checkURL((MessageObj) msgObj));
            } else {
                this.setText(checkURL(msgObj));
            }
        }
    }


    // for Message
    private SpannableStringBuilder checkURL(MessageObj msgObj) {
        CharSequence msgText = msgObj.getContent();
        if (msgObj.getIsImage()) {
            SpannableStringBuilder ssb;
            // Messages from someone other than the phone owner get the received label, all others
            // the sent label; the span covers the whole label and carries the content string.
            if (msgObj.getType() == MessageObj.TYPE_BY_NOT_PHONE_OWNER) {
                ssb = new SpannableStringBuilder(context.getResources().getString(R.string.received_image));
                ssb.setSpan(new MyURLSpan(msgObj.getContent()), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb = new SpannableStringBuilder(context.getResources().getString(R.string.sent_image));
                ssb.setSpan(new MyURLSpan(msgObj.getContent()), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return ssb;
        }
        // Emoji characters are first turned into source tags with covertTags; each line is then
        // parsed on its own.
        if (msgObj.getHasEmoji()) { // replace emoji tags with images
            msgText = EmojiUtils.covertTags(msgObj.getContent(), EmojiSet.getEmojiCharacters(), EmojiSet.getEmojiScrs());
            String[] strArray = msgText.toString().split("\n");
            for (String str : strArray) {
                // A newline is added only when the view already has text, so no newline comes
                // before the first line.
                if (_dummyTextView.getText().length() > 0) {
                    _dummyTextView.append("\n");
                }
                _dummyTextView.append(Html.fromHtml(str, emojiGetter, null));
            }
            msgText =  _dummyTextView.getText();
            _dummyTextView.setText("");
        }
        // Plain text without emoji is wrapped as it is.
        SpannableStringBuilder spanned = new SpannableStringBuilder(msgText);
        return spanned;
    }


    // for Conv. List
    private SpannableStringBuilder checkURL(Object obj) {
        CharSequence text = "";
        // unknown object types fall through with both flags set
        Boolean hasURL = true;
        Boolean hasEmoji = true;
        Short type = 1;

        SpannableStringBuilder ssb = null;

        if (obj.getClass() == MessageObj.class) {
            MessageObj msgObj = (MessageObj) obj;
            hasURL = msgObj.getIsImage();
            type = msgObj.getType();
            hasEmoji = msgObj.getHasEmoji();
            text = msgObj.getContent();
        } else if (obj.getClass() == LastMsgObj.class) {
            LastMsgObj msgObj = (LastMsgObj) obj;
            String showingMsg = "";
            // A draft, when present, is shown instead of the description; only the first line of
            // either is kept for the preview.
            if (msgObj.getDraftMsg().equals("")) {
                String[] descArray = msgObj.getDescription().split("\n");
                showingMsg = descArray[0];
            } else {
                String[] descArray = msgObj.getDraftMsg().split("\n");
                showingMsg = descArray[0];
            }
            text = showingMsg;
            hasURL = msgObj.getIsImage();
            // hasEmoji is not read from a LastMsgObj, so it stays true and its preview always goes
            // through Html.fromHtml. Unlike the message overload, covertTags is not applied first.
            type = msgObj.getMsgType();
        }

        if (hasURL) {
            if (type == MessageObj.TYPE_BY_NOT_PHONE_OWNER) {
                ssb = new SpannableStringBuilder(context.getResources().getString(R.string.received_image));
            } else {
                ssb = new SpannableStringBuilder(context.getResources().getString(R.string.sent_image));
            }
            // The casts to String hold because text is only ever assigned Strings before this
            // point.
            ssb.setSpan(new MyURLSpan((String) text), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            if (hasEmoji) {
                String[] strArray = ((String) text).split("\n");
                for (String str : strArray) {
                    if (_dummyTextView.getText().length() > 0) {
                        _dummyTextView.append("\n");
                    }
                    _dummyTextView.append(Html.fromHtml(str, emojiGetter, null));
                }
                text =  _dummyTextView.getText();
                _dummyTextView.setText("");
            }
            ssb = new SpannableStringBuilder(text);
        }
        return ssb;
    }


    /*
     *
     * Callback for emoji display. Call Html.fromHtml to perform the actual replacement.
     * The default implementation returns a null Drawable. If a non-null Drawable is returned, HtmlToSpannedConverter
     * replaces the "object" element with it.
     *
     * Browse all resource names for the named resource.
     */
    private Html.ImageGetter emojiGetter = new Html.ImageGetter()
    {
        public Drawable getDrawable (String source) {
            // The source string is the drawable resource name; a missing resource (id 0) gives
            // null, so no image is drawn.
            int id = getResources().getIdentifier(source, "drawable", context.getPackageName());
            if (id == 0) {
                return null;
            }
            Drawable emoji = getResources().getDrawable(id);
            // Shrinks to 75% of intrinsic size; a 64x64 drawable gets bounds of 48x48.
            final int emojiDimension = (int) (0.75 * emoji.getIntrinsicWidth());
            // dimension of emojiString
            emoji.setBounds(0, 0, emojiDimension, (int) (0.75 * emoji.getIntrinsicHeight()));
            return emoji;
        }
    };

}
