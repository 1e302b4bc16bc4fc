/*
 * Implements the tag-list presenter contract by keeping the context passed in; start, end and
 * result have empty bodies, so calls to them have no effect.
 */
package com.pelnorex.videoeditortest.moviePicker;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.pelnorex.videoeditortest.contracts.pageContracts.MovieTagListContract;

public class MovieTagPresenter implements MovieTagListContract.Presenter {

    private Context mContext;

    public MovieTagPresenter(Context context) {
        mContext = context;
    }

    @Override
    public void start(Context context) {

    }

    @Override
    public void end() {

    }

    @Override
    public void result(int requestCode, int resultCode, @Nullable Intent data) {

    }
}
