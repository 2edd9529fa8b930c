package com.dradetor.mobile.register.common.libary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.dradetor.mobile.register.common.libary.his.data.HospitalInfoItem;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;
import com.dradetor.mobile.register.common.libary.subfunction.GetMemoList;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every page. It answers CommonFunction's callbacks with nothing, keeps the page as
 * context, holds the data shared by all pages and shows one modal cover while a request runs.
 */
public class CommonFunctionCallBackActivity extends Activity implements CommonFunctionCallBack {

    /**
     * Data shared by all pages of one run. The memo list is made and started by the first page.
     */
    public static class Share {
        public GetMemoList getMemoList;
        public GetClinicHourTable getClinicHourTable;
        public Map<String, HospitalInfoItem> hospitalInfoItemByCode = new HashMap<>();
    }

    public static final Share share = new Share();

    protected Context context;
    private ProgressDialog cover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (share.getMemoList == null) {
            share.getMemoList = new GetMemoList();
            share.getMemoList.startToGetData(getApplicationContext());
        }
    }

    /**
     * Replaces any cover already shown, so at most one is up at a time.
     */
    public void showCover(String title, String message) {
        hideCover();
        cover = ProgressDialog.show(this, title, message, true, false);
    }

    public void hideCover() {
        if (cover != null) {
            cover.dismiss();
            cover = null;
        }
    }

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

    public void getMessageFromSubClass(int message) {
    }
}
