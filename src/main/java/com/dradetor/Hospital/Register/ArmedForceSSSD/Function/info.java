/*
 * Shows an information screen with the app's version name, a button that opens a fixed web page
 * through an external viewer, and a return button. Return, Back and Home all go to MainMenu and
 * finish. The CommonFunction helper starts logging in onStart, checks the service on resume, and
 * sends stopService on every pause. On stop it sends stopService again only when goToNextPage is
 * set, which in this class only callBackFunctionRestart does.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD.Function;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceSSSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceSSSD.R;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

public class info extends CommonFunctionCallBackActivity {

    private CommonFunction cf;
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            returnSelectPage();
        }

    };
    private final View.OnClickListener gototFacebook = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String url = "http://www.facebook.com/sample.page";
            // ACTION_VIEW lets the system pick an app for the address; startActivity throws
            // ActivityNotFoundException if none can handle it.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, as requestWindowFeature must precede
        // setting content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setContentView(R.layout.info);
        // The helper is created after the layout; onStart, which uses it, only runs after onCreate
        // returns.
        cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterInfoActivityID, CommandPool.HospitalID);
        ((Button) findViewById(R.id.infoBtm)).setOnClickListener(gototFacebook);
        ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        showVersion();
    }

    private void showVersion() {
        TextView version = (TextView) findViewById(R.id.tv_version);
        PackageManager manager = getPackageManager();
        String packageName = getPackageName();

        PackageInfo info = null;
        // A lookup of the app's own package; if it fails, the error is only logged and the version
        // text keeps its layout value.
        try {
            info = manager.getPackageInfo(
                    packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            // Example: versionName "2.1" shows as "Ver:2.1".
            version.setText("Ver:" + info.versionName);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends stopService only when the next page is marked; returnSelectPage never marks it, so
        // after a normal return only onPause's message is sent.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only writes a log line through the helper.
     */
    public void getDataFromcf() {
        cf.nslog("Get it");
    }

    /**
     * Unlike callBackFunctionRestart, this does not mark goToNextPage before finishing.
     */
    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(info.this, MainMenu.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent intent = new Intent();
        intent.setClass(info.this, MainMenu.class);
        startActivity(intent);
        if (cf != null) {
            // Marked before finish, so onStop sends stopService as this activity closes.
            cf.setGoToNextPage(true);
        }
        finish();
    }
}
