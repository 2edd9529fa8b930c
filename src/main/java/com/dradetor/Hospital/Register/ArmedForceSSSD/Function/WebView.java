/*
 * Shows one of two fixed web pages, chosen by the infoType intent extra, inside an in-app WebView
 * with a loading dialog for the first load. Back, Home and the return button walk back through the
 * WebView's history, covering the screen until the previous page finishes. Only when no history is
 * left does returnSelectPage start MainActivity and finish. The CommonFunction helper sends
 * stopService on every pause, and on stop only when no next page has been marked.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dradetor.Hospital.Register.ArmedForceSSSD.MainActivity;
import com.dradetor.Hospital.Register.ArmedForceSSSD.R;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class WebView extends CommonFunctionCallBackActivity {
    final Context context = this;
    private CommonFunction cf;
    private int nowShowIndex;
    private ProgressDialog progressDialog;
    /**
     * Kept as a field because returnSelectPage needs its history.
     */
    private android.webkit.WebView base;

    private int[] allItems;
    private final View.OnClickListener showPage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int tab = Integer.parseInt(v.getTag().toString());
            if (nowShowIndex != tab) {
                ((ImageButton) findViewById(allItems[nowShowIndex - 1])).setSelected(false);
                nowShowIndex = Integer.parseInt(v.getTag().toString());
                ((ImageButton) v).setSelected(true);
                initPage(nowShowIndex);
            }

        }
    };
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            returnSelectPage();
        }

    };

    /**
     * Runs when the loading dialog is cancelled with Back; it may step back in history or leave,
     * as returnSelectPage decides.
     */
    protected void cancel(boolean b) {
        progressDialog.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass(WebView.this, MainActivity.class);
        startActivity(intent);
        if (cf != null) {
            // Marking the next page keeps onStop from sending stopService again as this activity
            // finishes.
            cf.setGoToNextPage(true);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.FansClub, CommandPool.HospitalID);
        // requestWindowFeature has to come before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        // Without the extra the default isGetNewsList_Yes applies, so the news page loads.
        nowShowIndex = getIntent().getIntExtra(CommandPool.infoType, CommandPool.isGetNewsList_Yes);
        ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        progressDialog = ProgressDialog.show(context, "", "載入中...", true, true,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
        progressDialog.setCanceledOnTouchOutside(false);
        base = (android.webkit.WebView) findViewById(R.id.base);
        base.getSettings().setJavaScriptEnabled(true);
        base.setWebViewClient(new MyWebViewClient());
        // Any other infoType value loads the second page.
        if (nowShowIndex == CommandPool.isGetNewsList_Yes) {
            base.loadUrl("https://clinic-portal.example/news/191/10000/24898");
        } else {
            base.loadUrl("https://clinic-portal.example/plist/191/26391/6");
        }

    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The pause before this stop has already sent stopService; it is sent again only when no
        // next page is marked.
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back therefore steps through web history first and leaves only at its start; the key
        // code is then changed so the superclass does not treat it as Back.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

///////////////////////讓頁面保持同一相框

    private void returnSelectPage() {
        // The cover shown here is hidden by onPageFinished when the previous page has loaded.
        if (base.canGoBack()) {
            showCover("", "載入中...");
            base.goBack();
        } else {
            // At the start of history the activity leaves, marking the next page so onStop skips
            // stopService.
            Intent intent = new Intent();
            intent.setClass(WebView.this, MainActivity.class);
            startActivity(intent);
            cf.setGoToNextPage(true);
            finish();
        }
    }

    private void initPage(int tab) {
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(android.webkit.WebView web, String url, Bitmap icon) {
            super.onPageStarted(web, url, icon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView web, String url) {
            super.onPageFinished(web, url);
            // The loading dialog shows only for the first page. It is dismissed once and never
            // shown again. The cover that a back step shows is hidden here too.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            hideCover();
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView web, String url) {
            // Returning false keeps every link inside this WebView, so the back history grows with
            // each link followed.
            return false;
        }

    }


}
