package com.dradetor.mobile.register.common.libary;

import android.os.Bundle;

/**
 * What a page offers to CommonFunction and InputHelper: the service messages routed to it, and the
 * text typed into an input dialog.
 */
public interface CommonFunctionCallBack {
    void callBackFunctionReturn();

    void callBackFunctionRestart();

    void callBackFunction(Bundle data);

    void callBackFunction(int type);

    void callBackFunctionNewsList(String data);

    void callBackFunction(int tag, String text);
}
