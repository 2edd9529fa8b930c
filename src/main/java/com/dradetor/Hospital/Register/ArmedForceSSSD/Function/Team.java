/*
 * Shows one department's team list. The departSelectType intent extra picks it from the
 * by-department team map in share, and a TeamListAdapter displays it. The adapter receives this
 * activity through setParentFuction, and when it sends message 1031 back through
 * getMessageFromSubClass the list refreshes. onPause always sends stopService, while onStop sends
 * it only when no next-page flag is set; back, home and the return button finish the activity.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dradetor.Hospital.Register.ArmedForceSSSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceSSSD.R;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.TeamItem;

import java.util.ArrayList;

public class Team extends CommonFunctionCallBackActivity {
    private ProgressDialog progressDialog;
    final Context context = this;

    private TeamListAdapter teamAdapter;
    private CommonFunction cf;
    private ArrayList<TeamItem> doclist;
    private ListView base;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cf=new CommonFunction(this.getClass().getSimpleName(),this,false,CommandPool.HospitalRegisterNewsServiceActivityID,CommandPool.HospitalID);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonview);
        ImageButton ret = (ImageButton) findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        base=(ListView)findViewById(R.id.base);
        String nowType=getIntent().getStringExtra(CommandPool.departSelectType);
        // The department key selects which team list the adapter shows.
        doclist = share.getMemoList.getTeamItemListByDept().get(nowType);

        teamAdapter = new TeamListAdapter(this,R.layout.teamitem, doclist);
        // Lets the adapter call back into this activity, for example with the 1031 message.
        teamAdapter.setParentFuction(this);
        base.setAdapter(teamAdapter);
    }
    protected void cancel(boolean G) {
        progressDialog.dismiss();
        returnSelectPage();
    }
    @Override
    protected void onResume(){
        cf.checkService();
        super.onResume();
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        // A restart callback opens MainMenu, sets the next-page flag so onStop keeps the service
        // running, then finishes.
        Intent it = new Intent();
        it.setClass(Team.this, MainMenu.class);
        startActivity(it);
        if(cf!=null){
            cf.setGoToNextPage(true);
        }
        this.finish();
    }
    //按下返回时触发该事件
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };
    private void returnSelectPage(){
        // Sets the flag so onStop skips stopService, then finishes the activity.
        if(cf!=null){
            cf.setGoToNextPage(true);
        }
        this.finish();
    }
    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if(!cf.isGoToNextPage()){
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

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            // KEYCODE_0 keeps the superclass from handling back or home again after
            // returnSelectPage.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void getMessageFromSubClass(int message) {
        super.getMessageFromSubClass(message);
        switch (message){
            case 1031:
                // Redraws the list so the adapter's changes show.
                teamAdapter.notifyDataSetChanged();
                break;

        }

    }

}
