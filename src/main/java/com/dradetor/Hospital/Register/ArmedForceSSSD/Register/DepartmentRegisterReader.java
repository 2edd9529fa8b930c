/*
 * Shows a live register list for one department on an Android screen. onCreate measures two
 * images, reads the department index from the launching intent and asks the background service for
 * register data through a CommonFunction helper. The reply comes back in callBackFunction, which
 * picks that department's items and calls showRegister to attach an adapter: a single fixed row on
 * weekday 7, or one row per item plus a trailing memo row. Item rows show a doctor picture from a
 * file cache under files/doctor, and fill that cache with a background download when the file is
 * missing. The helper is checked on create and resume, sent stopService on pause and stopped on
 * destroy.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD.Register;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceSSSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceSSSD.R;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;
import com.dradetor.mobile.register.common.libary.data.TeamItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DepartmentRegisterReader extends CommonFunctionCallBackActivity {
	
	private Context context;
	/**
	 * Index into the department name list in the callback bundle, from the departSelectType intent
	 * extra (default 0).
	 */
	int type=0;
	private ListView base;
	/**
	 * Intrinsic height and width of lived00, applied to every picture view so the placeholder and
	 * downloaded photos take the same space.
	 */
	private int height;
	private int width;
	private CommonFunction cf;
	/**
	 * Row count of the item adapter: the list size plus one memo row, which sits at position
	 * totalCount-1.
	 */
	private int totalCount=0;
	private ArrayList<RegisterItem> allDocList = new ArrayList<RegisterItem>();
	private int memoWidth;
	/**
	 * Set while binding item rows and read when the memo row is bound, so the memo follows
	 * whichever item row was bound last.
	 */
	private int isShowType = 0;			// 0: 專科; 1: 藥師; 2: 醫檢
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.registerlist);	
		context = this;	
		BitmapDrawable bd00 = (BitmapDrawable) getResources().getDrawable(R.mipmap.lived00);
		height = bd00.getIntrinsicHeight();
		width = bd00.getIntrinsicWidth();
		
		Resources resources = context.getResources();
		bd00 = (BitmapDrawable) resources.getDrawable(R.mipmap.live01);
		// The memo text view is set to this width when its row is bound.
		memoWidth = bd00.getIntrinsicWidth();
		type = getIntent().getIntExtra(CommandPool.departSelectType, 0);
		cf = new CommonFunction( this.getClass().getSimpleName(), this, false ,CommandPool.HospitalRegisterListActivityID , CommandPool.HospitalID);
		
		base = (ListView) findViewById(R.id.base);
		// The answer is not returned here; it arrives later as a Bundle in callBackFunction.
		cf.sendMessageToService(CommandPool.getRegisterListData);
		((ImageButton) findViewById(R.id.ret))
		.setOnClickListener(returnToLastPage);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
	}

	@Override
	protected void onResume() {
		cf.checkService();
		super.onResume();
		cf.nslog("on resume");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both leave through returnSelectPage; keyCode is changed to KEYCODE_0
		// before the super call, so the superclass does not also handle the key as Back.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			returnSelectPage();
			keyCode = KeyEvent.KEYCODE_0;		
		}
		return super.onKeyDown(keyCode, event);
	}

	private void returnSelectPage() {
		Intent intent = new Intent(); 
		intent.setClass(this, MainMenu.class);
		// The helper is told the screen is moving on before finish(), matching
		// callBackFunctionRestart.
		cf.setGoToNextPage(true);
		this.finish();
	}

	private final OnClickListener returnToLastPage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			returnSelectPage();
		}
	};
	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		Intent intent = new Intent(); 
		intent.setClass(this, MainMenu.class);
		startActivity(intent);
		if(cf != null)
		cf.setGoToNextPage(true);
		this.finish();
	}
	@Override
	protected void onPause() {
		// Paired with checkService in onResume: the service is stopped each time the screen leaves
		// the foreground.
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	@Override
	protected void onDestroy() {
		cf.stopIntent();
		
		super.onDestroy();
	}
	@SuppressWarnings("unchecked")
	@Override
	public void callBackFunction(Bundle bundle) {
		super.callBackFunction(bundle);
		HashMap<String, ArrayList<RegisterItem>> allDoctorList=(HashMap<String, ArrayList<RegisterItem>>) bundle.getSerializable(CommandPool.newRegisterList);
		// The type intent extra indexes the department name list, and that name selects one
		// department's items from the map. If no list is stored under that name, allDocList
		// becomes null: the list is emptied and only the weekday-7 branch still draws.
		allDocList = allDoctorList.get(bundle.getStringArrayList(CommandPool.newRegisterDeptList).get(type));
		showRegister();
	}
	private void showRegister(){
		int weekday = AboutTimeClass.getNowWeekDay();
		// On weekday 7 the data is ignored and a one-row adapter shows the registeritem7 layout;
		// the single null array element only sets the row count.
		if(weekday==7){
			String []nList= new String[1];
            ListAdapter adapter = new MyCustomAdapterWeek7(this, R.layout.registeritem7, nList);
            base.setAdapter(adapter);
		}else{
			// With no list for the chosen department, the adapter is removed and the screen stays
			// blank.
			if(allDocList == null){
				base.setAdapter(null);
				return;
			}
			// For example, 3 items give totalCount 4: positions 0 to 2 are doctors and position 3
			// is the memo.
			totalCount=allDocList.size()+1;
			// The array stays null-filled; getView never reads it, so only its length matters.
			String []nList= new String[totalCount];
            ListAdapter adapter = new MyCustomAdapter(this, R.layout.registerlistitem, nList);
            base.setAdapter(adapter);
		}
	}
	public class MyCustomAdapterWeek7 extends ArrayAdapter<String> {
    	 
        public MyCustomAdapterWeek7(Context context, int layouttview, String[] strList) {
            super(context,layouttview, strList);
        }
 
        @Override
        
        public View getView(int position, View cView, ViewGroup parent) {
        	// A new view is inflated on every call and convertView is ignored.
        	cView = getLayoutInflater().inflate(R.layout.registeritem7, parent, false);
            return cView;
        }
    }
	public class MyCustomAdapter extends ArrayAdapter<String> {
    	 
        public MyCustomAdapter(Context context, int layouttview, String[] strList) {
            super(context,layouttview, strList);
        }
 
        @SuppressWarnings("deprecation")
		@Override
        
        public View getView(int position, View cView, ViewGroup parent) {
        		// Fresh inflation means the part1 and part2 visibility of each row starts from the
        		// layout defaults.
        		cView = getLayoutInflater().inflate(R.layout.registerlistitem, parent, false);
            if (position == totalCount-1) {
    			((LinearLayout) cView.findViewById(R.id.part1)).setVisibility(View.GONE);
    			((LinearLayout) cView.findViewById(R.id.part2)).setVisibility(View.VISIBLE);
    			final TextView memo = ((TextView) cView.findViewById(R.id.part2Text));
    			memo.setVisibility(View.VISIBLE);
    			memo.setWidth(memoWidth);
    			
    			// With an empty list totalCount is 1, so this memo row is the only row and shows
    			// the register-off text.
    			if (allDocList.size() > 0) {
    				if (isShowType == 0) {
    					memo.setText(share.getMemoList.getMemoItem().getRegisterOn());
    				} else if (isShowType == 1) {
    					memo.setText("• 本資訊僅供參考之用，實際領藥號順序以現場燈號為準。");
    				} else {
    					memo.setText("• 本資訊僅供參考之用，實際檢驗順序以現場燈號為準。");
    				}
    			} else {
    				memo.setText(share.getMemoList.getMemoItem().getRegisterOff());
    			}
    			
    			cf.nslog("Get it");
            	} else {
    			// Positions below totalCount-1 are always within allDocList.
    			final RegisterItem registerItem = allDocList.get(position);
    			 Log.d("aaaaa: ", "aaa: "+position);
    			((TextView) cView.findViewById(R.id.dept)).setText(registerItem.getDeptName());
    			// Team data is looked up by doctor name; without a match, the item keeps its own
    			// title and the picture view is left unchanged.
    			final TeamItem teamItem = share.getMemoList.getTeamItemByDoctorName()
    					.get(registerItem.getDoctor());
    			if (teamItem != null) {
    				registerItem.setTitle(teamItem.getTitle());
    				final ImageView pictureImageButton = (ImageView) cView
    						.findViewById(R.id.picture);
    				pictureImageButton.getLayoutParams().height = height;
    				pictureImageButton.getLayoutParams().width = width;
    				// Same path that downloadFile writes to, so a later bind finds the saved
    				// photo.
    				final String downloadFileName = context.getFilesDir() + "/doctor/"
    						+ teamItem.getPictureID() + ".jpg";
    				File savedFile = new File(downloadFileName);
    				BitmapFactory.Options options = new BitmapFactory.Options();
    				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    				// While the file is missing, the placeholder is shown and a new download
    				// thread starts; the thread sets the image when the download finishes.
    				if (!savedFile.exists()) {
    					pictureImageButton.setImageResource(R.mipmap.lived00);
    					new Thread(new Runnable() {
    						@Override
    						public void run()
    						{
    							Log.d("DepartmentRegisterReader", "run: DOWNLOAD FILE");
    							downloadFile(
    									"https://storage.example/team/"+
    									"AFSS/"
    											+ teamItem.getPictureID() + ".jpg" , 
    									pictureImageButton, null, teamItem.getPictureID()
    											+ ".jpg");
    						}
    					}).start();
    				} else {
    					pictureImageButton.setImageBitmap(decodeFile(downloadFileName));
    				}
    			}
    			((TextView) cView.findViewById(R.id.dayTime)).setText(" "+registerItem.getTimeString());
    			((TextView) cView.findViewById(R.id.titleName)).setText(registerItem.getTitle());
    			
    			TextView roomText=((TextView) cView.findViewById(R.id.roomNO));
    			// A room of "12" is shown as " 12診"; an empty room clears the text.
    			if(registerItem.getRoom().length()>0){
    				roomText.setText( String.format(" %s診" ,registerItem.getRoom()));
    			}else{
    				roomText.setText("");
    			}
    			
    			TextView registerNo=((TextView) cView.findViewById(R.id.registerNo));
    			registerNo.setText(String.valueOf(registerItem.getNo()));
    			// Status 3 builds the name "live0603", which getIdentifier resolves in the mipmap
    			// resources; an unknown name yields id 0.
    			String imageName = String.format("live06%02d",
    					registerItem.getStatus());
    			registerNo.setBackgroundResource(getResources().getIdentifier(
    					imageName, "mipmap", getPackageName()));
    			TextView doctorName =((TextView) cView.findViewById(R.id.doctorName));
    			if (registerItem.getDoctor()!= null) {
    				// Names containing 藥師 or 醫檢 get a fixed icon and number background that
    				// replace the status-based one, and set isShowType to 1 or 2 for the memo;
    				// other names reset it to 0.
    				if (registerItem.getDoctor().indexOf("藥師") > -1) {
    					doctorName.setText(registerItem.getDoctor());
    					ImageView image = (ImageView) cView.findViewById(R.id.picture);
    					image.setBackgroundResource(R.mipmap.medicine);
    					registerNo.setBackgroundResource(R.mipmap.live0604);
    					isShowType = 1;
    				} else if (registerItem.getDoctor().indexOf("醫檢") > -1) {
    					doctorName.setText(registerItem.getDoctor());
    					ImageView image = (ImageView) cView.findViewById(R.id.picture);
    					image.setBackgroundResource(R.mipmap.blood);
    					registerNo.setBackgroundResource(R.mipmap.live0605);
    					isShowType = 2;
    				} else {
    					doctorName.setText(registerItem.getDoctor());
    					isShowType = 0;
    				}
    			} else {
    				// A null doctor leaves isShowType as it was.
    				doctorName.setText("");
    			}
            }
    		return cView;
        }
	}
	/**
	 * 將一個檔案轉換成bitmap
	 */
	public Bitmap decodeFile(String filePath) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inNativeAlloc is set by reflection only where the field exists; any failure is printed
		// and decoding goes ahead with the other options.
		o.inPurgeable = true;
		try {
			Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
			f.setBoolean(o, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = null;
		// A null path returns null without decoding; a file BitmapFactory cannot decode also
		// yields null.
		if (filePath != null) {
			bitmap = BitmapFactory.decodeFile(filePath, o);
		}
		return bitmap;
	}

	/**
	 * 下載檔案，url是網址，saveFileName是檔名 (圖片頭像下載)
	 */
	public void downloadFile(String url, final ImageView targetImageView,final FrameLayout progressWheel,
			String saveFileName) {
		URL downloadUrl = null;
		
		try
		{
			downloadUrl = new URL(url);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		// Open a connection to that URL.
		HttpURLConnection ucon;
		Bitmap bm = null;
		try
		{
			// Called from the worker thread started in getView, since blocking network I/O cannot
			// run on the UI thread.
			ucon = (HttpURLConnection) downloadUrl.openConnection();
			ucon.setDoInput(true);
			ucon.connect();
			InputStream is = ucon.getInputStream();
			// The whole response body is read into memory before the connection is closed and the
			// data decoded.
			byte[] buffer = getBytes(is);
			ucon.disconnect();
			bm = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			// Nothing that decodes: no cache file, so a later bind tries again.
			if (bm == null) return;
			try
			{
				// The photo is saved again as JPEG at quality 90. If the doctor directory does not
				// exist, FileOutputStream throws and the catch below skips both the file and the
				// image update.
				String realSaveFile = context.getFilesDir() + "/doctor/"
						+ saveFileName;
				File f = new File(realSaveFile);
				FileOutputStream fos = new FileOutputStream(f);
				bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
				
				final Bitmap finalBitmap = bm;
				// The view may only be changed on the UI thread, so the bitmap is posted there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						targetImageView.setImageBitmap(finalBitmap);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 將Input Stream全部讀成byte陣列
	 */
	private byte[] getBytes(InputStream ins) throws IOException {
		// Reads up to 1024 bytes per call until read returns -1; for example, a 2500-byte body may
		// arrive as 1024, 1024 and 452. The flush is a no-op on a ByteArrayOutputStream.
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count = 0;
		while ((count = ins.read(buffer, 0, 1024)) != -1) {
			bao.write(buffer, 0, count);
			bao.flush();
		}
		return bao.toByteArray();
	}
}
