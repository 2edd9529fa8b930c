package com.dradetor.mobile.register.common.libary;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the map page, which needs a FragmentActivity for its map fragment. It answers
 * CommonFunction's callbacks with nothing.
 */
public class CommonFunctionCallBackMapActivity extends FragmentActivity implements CommonFunctionCallBack {

    @Override
    public void callBackFunctionReturn() {
    }

    @Override
    public void callBackFunctionRestart() {
    }

    @Override
    public void callBackFunction(Bundle data) {
    }

    @Override
    public void callBackFunction(int type) {
    }

    @Override
    public void callBackFunctionNewsList(String data) {
    }

    @Override
    public void callBackFunction(int tag, String text) {
    }
}
