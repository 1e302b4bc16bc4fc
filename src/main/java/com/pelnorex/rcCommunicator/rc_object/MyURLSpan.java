/*
 * Clickable text span holding a URL. When tapped, it opens ImageView_Activity with the URL as an
 * intent extra under RcEnum.INTENT_EXTRA_URL, started from the tapped view's context.
 */
package com.pelnorex.rcCommunicator.rc_object;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.conversation_list.ImageView_Activity;

public class MyURLSpan extends ClickableSpan {

    String _url;

    public MyURLSpan(String url) {
        super();

        // new String(url) throws on null, so a span cannot be built without a URL.
        _url = new String(url);
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(widget.getContext(), ImageView_Activity.class);
        intent.putExtra(RcEnum.INTENT_EXTRA_URL, _url);
        widget.getContext().startActivity(intent);

    }

}
