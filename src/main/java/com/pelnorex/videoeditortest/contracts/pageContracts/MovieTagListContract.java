/*
 * Presenter contract for the tag list page: start with a context, end, and forward activity
 * results through result.
 */
package com.pelnorex.videoeditortest.contracts.pageContracts;

import android.content.Context;
import android.content.Intent;

/**
 * Tag list page presenter.
 */
public interface MovieTagListContract {
    interface Presenter {
        void start(Context context);

        void end();

        void result(int requestCode, int resultCode, Intent data);
    }
}
