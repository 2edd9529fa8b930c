/*
 * Shows a scrolling list of floor-guide images and goes back to the main menu when the return
 * button, the back key or the home key is pressed. onCreate looks up the mipmap resources by name,
 * builds one map per image and binds the maps to the list through a SimpleAdapter. The
 * CommonFunction helper created there is used by every lifecycle callback: they start logging,
 * check the service, and send a stop command on pause and stop. Every exit goes through
 * returnSelectPage, which opens MainMenu and finishes this activity.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD.Function;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dradetor.Hospital.Register.ArmedForceSSSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceSSSD.R;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FloorGuide extends CommonFunctionCallBackActivity
{
	private ListView base; 
	private CommonFunction cf;
	/**
	 * Rows for the adapter, in display order. Each row holds only a "pic" key that maps to a
	 * resource id.
	 */
	private final ArrayList<HashMap<String, Object>> mList = new ArrayList<>();
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        // This has to run before any content is set, so it comes before super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonview);
		// The lifecycle callbacks below use cf without a null check, so it must be created here.
		cf = new CommonFunction(this.getClass().getSimpleName(), this,false,CommandPool.HospitalRegisterAboutActivityID,CommandPool.HospitalID);
        ImageButton ret = findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);

        base=findViewById(R.id.base);		
		
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
        // Adds seven images from the first group. For example, i=3 gives the suffix "03" and the
        // name "floorguide0103". getIdentifier returns 0 when no such mipmap exists.
        for (int i=0;i<7;i++) {
            String _ClassName = String.format("%02d", i);
            String _MName = "floorguide01" + _ClassName;
            int _Id = getResources().getIdentifier(_MName, "mipmap", getPackageName());
            HashMap<String, Object> _map = new HashMap<>();
            _map.put("pic", _Id);
            mList.add(_map);
        }
        // Adds three images from the second group, "floorguide0200" to "floorguide0202", after the
        // first seven, for ten rows in all.
        for (int i=0;i<3;i++) {
            String _ClassName = String.format("%02d", i);
            String _MName = "floorguide02" + _ClassName;
            int _Id = getResources().getIdentifier(_MName, "mipmap", getPackageName());
            HashMap<String, Object> _map = new HashMap<>();
            _map.put("pic", _Id);
            mList.add(_map);
        }



        // Puts each row's "pic" value into the imageMemo view of the commonimageitem layout.
        SimpleAdapter _mSchedule = new SimpleAdapter(this, mList//需要绑定的数据
                , R.layout.commonimageitem//每一行的布局//动态数组中的数据源的键对应到定义布局的View中
                , new String[]{"pic"}
                , new int[]{R.id.imageMemo});

        base.setAdapter(_mSchedule);
		base.setTextFilterEnabled(true);
	}
	@Override
	protected void onStart()
	{
		cf.startLog(CommandList.FlurryID);
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The stop command is sent here only when cf reports a move to the next page.
		if (cf.isGoToNextPage()) cf.sendMessageToService(CommandPool.stopService);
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
			// Passing KEYCODE_0 on to the superclass stops its default back or home handling,
			// because navigation has already started.
			keyCode = KeyEvent.KEYCODE_0;
		}

		return super.onKeyDown(keyCode, event);
	}
	protected void cancel(boolean _cancel) {
		returnSelectPage();
	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		returnSelectPage();
	}

	/**
	 * Opens MainMenu as a new activity and finishes this one, so this screen is not left on the
	 * back stack.
	 */
	private void returnSelectPage() {
		Intent _Intent = new Intent();
		_Intent.setClass(FloorGuide.this, MainMenu.class);
		startActivity(_Intent);
		finish();
	}
}
