/*
 * Shows a single web page whose address arrives in the launching intent, with a cancellable
 * loading dialog that the page client dismisses once the first page finishes. Cancelling the
 * dialog, the return button and the Back or Home key all lead to returnSelectPage, which starts
 * MainActivity and finishes. The CommonFunction helper tracks the service across the lifecycle.
 * onPause always sends stopService, while onStop sends it only when the activity is not moving to
 * another page. Both exit paths mark goToNextPage before finishing, which suppresses that onStop
 * message.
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

public class WebBooking extends CommonFunctionCallBackActivity {
    final Context context = this;
    private CommonFunction cf;
    private int nowShowIndex;
    private ProgressDialog progressDialog;
    private int[] allItems;

    private View.OnClickListener returnToLastPage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            returnSelectPage();
        }

    };

    private View.OnClickListener showPage = new View.OnClickListener() {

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The helper is created before anything else so that later lifecycle callbacks can rely on
        // cf.
        cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.FansClub, CommandPool.HospitalID);
        // requestWindowFeature has to come before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);

        // The page address comes from the intent extra stored under newUrlForDetail.
        String name = getIntent().getStringExtra(CommandPool.newUrlForDetail);
        ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        // Indeterminate and cancelable: Back while it is showing runs the cancel listener, which
        // leaves the page entirely.
        progressDialog = ProgressDialog.show(context, "", "載入中...", true, true,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
        // Only Back cancels it; a touch outside the dialog does nothing.
        progressDialog.setCanceledOnTouchOutside(false);
        android.webkit.WebView web = (android.webkit.WebView) findViewById(R.id.base);
        web.setVisibility(View.VISIBLE);
        web.getSettings().setJavaScriptEnabled(true);
        // The client is needed for onPageFinished to dismiss the dialog and for links to stay
        // inside this view.
        web.setWebViewClient(new MyWebViewClient());
        web.loadUrl(name);
    }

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
        intent.setClass(WebBooking.this, MainActivity.class);
        startActivity(intent);
        if (cf != null) {
            // Marking the next page first keeps onStop from sending stopService again as this
            // activity finishes.
            cf.setGoToNextPage(true);
        }
        finish();
    }

    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(WebBooking.this, MainActivity.class);
        startActivity(intent);
        // Same flag as in callBackFunctionRestart, so onStop does not send stopService as this
        // activity finishes.
        cf.setGoToNextPage(true);
        finish();
    }

    private void initPage(int item) {

    }

    @Override
    protected void onPause() {
        // Sent on every pause; onStop may send it a second time when no next page is marked.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }


    @Override
    protected void onStop() {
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
        // After leaving, the key code is replaced with KEYCODE_0 so the superclass does not also
        // handle it as Back.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

///////////////////////讓頁面保持同一相框

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(android.webkit.WebView web, String url, Bitmap icon) {
            super.onPageStarted(web, url, icon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView web, String url) {
            super.onPageFinished(web, url);
            // Checked because this runs for every page finish, and the dialog is dismissed only
            // the first time.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView web, String url) {
            // Returning false lets this WebView load every link itself instead of handing it to
            // another app.
            return false;
        }

    }


}
