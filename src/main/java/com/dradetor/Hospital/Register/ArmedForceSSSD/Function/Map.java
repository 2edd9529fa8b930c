/*
 * Shows a map with one custom marker and its caption, centred on fixed coordinates, and goes back
 * to the main menu when the return button, the back key or the home key is pressed. onCreate sets
 * up the layout and the CommonFunction helper, then asks the map fragment for its map
 * asynchronously. onMapReady receives the map, stores it in mMap and only then adds the marker and
 * moves the camera. Each exit starts MainMenu, flags cf as going to the next page and finishes.
 * onStop reads that flag to decide whether to send the stop command.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD.Function;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.dradetor.Hospital.Register.ArmedForceSSSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceSSSD.R;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackMapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Map extends CommonFunctionCallBackMapActivity implements OnMapReadyCallback
{
    /**
     * Null until onMapReady runs. addMarker relies on it having been set.
     */
    private GoogleMap mMap;
	private CommonFunction cf;
    private View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//自訂 CommonFunction 物件,用以將自定常數傳入
		cf = new CommonFunction(this.getClass().getSimpleName(), this,false,CommandPool.HospitalRegisterNewsServiceActivityID,CommandPool.HospitalID);
		// This must come before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map);//map 為 xml檔名稱

		ImageButton button = findViewById(R.id.ret);
		button.setOnClickListener(returnToLastPage);

		cf.startLog(CommandList.FlurryID);
		cf.checkService();

		SupportMapFragment mapFragment =
				(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map arrives later through onMapReady, so nothing in onCreate may touch mMap.
		mapFragment.getMapAsync(this);
	}// onCreate()
	protected void cancel(boolean _cancel) {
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
        Intent _Intent = new Intent();
        _Intent.setClass(Map.this, MainMenu.class);
        startActivity(_Intent);
        // Setting the next-page flag lets onStop skip its own stop command. The null check guards
        // calls made before cf exists.
        if (cf != null) cf.setGoToNextPage(true);
        finish();
    }

	private void returnSelectPage() {
	    Intent _Intent = new Intent();
        _Intent.setClass(Map.this, MainMenu.class);
        startActivity(_Intent);
        if (cf != null) cf.setGoToNextPage(true);
        finish();
    }
	@Override
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}
	@Override
	protected void onStop() {
		// Skipped once returnSelectPage or a restart has set the flag. onPause has already sent
		// the same command.
		if (!cf.isGoToNextPage()) cf.sendMessageToService(CommandPool.stopService);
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
            // Passing KEYCODE_0 on to the superclass stops its default key handling after
            // navigation has started.
            keyCode = KeyEvent.KEYCODE_0;
        }

        return super.onKeyDown(keyCode, event);
    }
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		LatLng _HospPos = new LatLng(25.054367d, 121.557675d);
		addMarker(_HospPos, "範例醫院", "10000 範例市範例區範例路1號 電話:00-0000-0000");
		// Zoom 15.0 frames street-level detail around the marker. animateCamera moves the view
		// there gradually instead of jumping.
		CameraUpdate _MapCenter = CameraUpdateFactory.newLatLngZoom(_HospPos, 15.0f);
		mMap.animateCamera(_MapCenter);
	}
	private void addMarker(LatLng _Pos, String _MarkerTitle, String _MarkerSnippet) {
		// Every marker uses the map drawable as its icon. The title and snippet appear in the info
		// window when the marker is tapped.
		BitmapDescriptor _Des = BitmapDescriptorFactory.fromResource(R.drawable.map);
		MarkerOptions _Marker = new MarkerOptions().position(_Pos).title(_MarkerTitle).snippet(_MarkerSnippet).icon(_Des);
		mMap.addMarker(_Marker);
	}
}
