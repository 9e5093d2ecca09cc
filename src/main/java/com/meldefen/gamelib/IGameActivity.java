package com.meldefen.gamelib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class IGameActivity extends Activity implements OnTouchListener, OnCompletionListener, SensorEventListener,OnErrorListener,IDownloaderClient
{
	static private final String LOG_TAG = "LVLDownloader";
	
	public static String expansionKey = null;
	public static boolean g_downloadExpansion = false;
	public static IGameActivity s_activity = null;
	public static boolean bFlurry = false;
	public static boolean bAsyncEvents = false;
	public static String androidMarketDefine = "GOOGLEPLAY";
	public static boolean g_Immersive = false;
	static boolean bNativeInitialized = false;
	static boolean onDestroyClearNative = false;

	static EditText editBox = null; // edit box for keyboard input
	static FrameLayout m_textinplaceLayout = null;
	static Object	editBoxLock = new Object();

	
	static
	{       
		System.loadLibrary("OPENAL");
		System.loadLibrary("GAME");
	}
	
	public Bundle savedInstanceState;
	
	private GLView mGLView;
	private SensorManager sensorManager;
	private ArrayList<IGameActivityPlugin> m_plugins = new ArrayList<IGameActivityPlugin>();
	int s_datapackId = 0;
	public static Vector<XAPKFile> xAPKS = new Vector<XAPKFile>();
	
    private IStub mDownloaderClientStub;
    private ProgressBar mPB;

    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    private View mDashboard;
    private View mCellMessage;
    private Button mPauseButton;
    private Button mWiFiSettingsButton;
    private boolean mStatePaused;
    private int mState;
    
    private volatile boolean mCancelValidation;
    
    private IDownloaderService mRemoteService;
    public SharedPreferences mPrefs;
	
    public void RegisterPlugin(IGameActivityPlugin plugin)
    {
    	m_plugins.add(plugin);
    }
    
   
	Tracker googleAnalyticsTracker = null;
	boolean pluginsIntializaed = false;
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((halfbyte >= 0) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  {
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");
		byte[] sha1hash = new byte[40];
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		sha1hash = md.digest();
		return convertToHex(sha1hash);
	}
	
	void MainHeader(int dataPackId)
	{
		if(!bNativeInitialized)
		{
			bNativeInitialized = true;
			String globalVar = NativeMethods.executeCommand("getGlobalVariable isNativeActivated",null);
			Integer runIndex = globalVar.length() == 0 ? 0 : Integer.parseInt(globalVar);
			Integer runIndexNext = runIndex+1;
			NativeMethods.executeCommand("setGlobalVariable isNativeActivated " + runIndexNext.toString(), null);

			String uuid = getUUID(0);
			String uuid1 = getUUID(1);
			String uuid2 = getUUID(2);
			
			NativeMethods.executeCommand("setGlobalVariable deviceuid "+uuid, null);
			NativeMethods.executeCommand("setGlobalVariable deviceuid1 "+uuid1, null);
			NativeMethods.executeCommand("setGlobalVariable deviceuid2 "+uuid2, null);
			
			if(runIndex > 0)
			{
				// native side is already set up, plugins are not initialized again
				return;
			}
			else
			{
				String locale = Locale.getDefault().getLanguage();
				String loc = "ENG";
				if(locale.compareToIgnoreCase("ru") == 0)
					loc = "RU";
				else if(locale.compareToIgnoreCase("uk") == 0)
					loc = "UA";
				else if(locale.compareToIgnoreCase("de") == 0)
					loc = "DE";
				else if(locale.compareToIgnoreCase("fr") == 0)
					loc = "FR";
				else if(locale.compareToIgnoreCase("es") == 0)
					loc = "ES";
				
					NativeMethods.executeCommand("setGlobalVariable forcelocale "+loc,null);	

				String extfolder = Environment.getExternalStorageDirectory()+"/Android/obb/"+getPackageName();		
				String appDefines = "appDefines ANDROID_EXPANSION_FOLDER="+extfolder+
						" ANDROID_PACKAGE_VERSION="+Integer.valueOf(getVersion()).toString()+
						" ANDROID_PACKAGE_NAME="+getPackageName()+
						" ANDROID_PACKAGE_NAME_STR="+"\""+getPackageName()+"\""+
						" ANDROID_MARKET="+androidMarketDefine+
                        " ANDROID_MARKET_STR="+"\""+androidMarketDefine+"\"";
				NativeMethods.executeCommand("setGlobalVariable "+appDefines,null);	
				
				String appVersion = "1.0";
				try {
					appVersion = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				NativeMethods.executeCommand("setGlobalVariable AppVersion "+appVersion,null);	
				
				String appPath = getApplicationContext().getFilesDir().getAbsolutePath()+"/";
				if(NativeMethods.bUseNative)
				{
					AssetFileDescriptor RawAssetsDescriptor = getApplicationContext().getResources().openRawResourceFd(dataPackId);
					if(RawAssetsDescriptor != null)
					{
						FileInputStream fis = null;
						try {
							fis = RawAssetsDescriptor.createInputStream();
						} catch (IOException e) {
							e.printStackTrace();
						}
						NativeMethods.dataPackChannel = fis.getChannel();
						NativeMethods.dataPackOffset = RawAssetsDescriptor.getStartOffset();
						NativeMethods.dataPackSize = RawAssetsDescriptor.getLength();
						
						NativeMethods.do_main_header(appPath);
					}
				}				
			}
		}
				
		for(int n=0;n<m_plugins.size();n++)
		{
			m_plugins.get(n).init(this);
		}
		pluginsIntializaed = true;
	}
	
	
	private String getUUID(int index)
	{
        if(mPrefs == null)
        {
        	mPrefs = getPreferences(Context.MODE_PRIVATE);
        }
        
		String key = index==0?"assist_id":"assist_id"+Integer.toString(index);
		String uuid = mPrefs.getString(key, null);

		if(uuid == null || uuid.length() == 0)  
		{
			uuid = UUID.randomUUID().toString();
			try {
				uuid = SHA1(uuid);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(key, uuid);
			editor.commit();
		}
		return uuid;
	}
	
	AdSize getBannerSize()
	{
		return size;
	}

	int getBannerSizeWidth()
	{
		AdSize size = getBannerSize();
		return size.getWidth();
	}

	int getBannerSizeHeight()
	{
		AdSize size = getBannerSize();
		return size.getHeight();
	}

	int getBannerSizeWidthInPixels()
	{
		AdSize size = getBannerSize();
		return size.getWidthInPixels(s_activity);
	}

	int getBannerSizeHeightInPixels()
	{
		AdSize size = getBannerSize();
		return size.getHeightInPixels(s_activity);
	}
		
	private int getVersion() {
	    int version = -1;
	    try {
	        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
	        version = pInfo.versionCode;
	    } catch (NameNotFoundException e1) {
	        Log.e(this.getClass().getSimpleName(), "Name not found", e1);
	    }
	    return version;
	}
	
	
	@Override
	protected void onCreate(Bundle savedState) {
		if(g_Immersive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			handleImmesive();

		try
		{
			Class.forName("android.os.AsyncTask");
		}
		catch(Throwable e)
		{
		}
			
		s_activity = this;
		NativeMethods.isConnected(this);
		savedInstanceState = savedState;
		super.onCreate(savedInstanceState);
		mPrefs = getPreferences(Context.MODE_PRIVATE);

		String pkgName = getApplicationContext().getPackageName();
		s_datapackId = getResources().getIdentifier("data000", "raw", pkgName);
		
		if(g_downloadExpansion)
		{
			xAPKS.clear();
			xAPKS.add(new XAPKFile(true, getVersion(), -1L));
				
			boolean bExpansionFileExist = expansionFilesDelivered();
			if (!bExpansionFileExist) 
			{
				initializeDownloadUI();
				try {
					Intent launchIntent = getIntent();
					Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
					intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());				
					if (launchIntent.getCategories() != null) {
						for (String category : launchIntent.getCategories()) {
							intentToLaunchThisActivityFromNotification.addCategory(category);
						}
					}
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
					DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, SampleDownloaderService.class);
				} catch (NameNotFoundException e) {
					Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");					
					e.printStackTrace();
				}
			}
			else
			{
				validateXAPKZipFiles(false);
			}
		}
		else
		{
			setGameLyout();
		}		
	}

		
	void createGameLayout(boolean bSetLayout)
	{
		// setup the GL view
		base = new LinearLayout(this);
		frame = new FrameLayout(this);
		mGLView = new GLView(this);
		mGLView.setOnTouchListener(this);
		frame.addView(mGLView);

		
		// create adview
		if(NativeMethods.executeCommand("isADSEnabled", null).compareToIgnoreCase("true") == 0)
		{
		String admobID = NativeMethods.executeCommand("InitAdMobProvider", null);
		if(admobID.length()>0)
		{
			adView = new AdView(this);
			adView.setAdSize(getBannerSize());
			adView.setAdUnitId(admobID);
						
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded()
				{
					// Gets called when an ad is loaded.
					NativeMethods.executeCommand("ADLoaded", null);
				}
				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					// Gets called when there is an error when retrieving ads.
					NativeMethods.executeCommand("ADFailed", null);
				}
				@Override
				public void onAdOpened()
				{
					// Gets called when a user clicks an ad and it launches some kind of modal view, leaving the app.
				}
				@Override
				public void onAdClosed()
				{
					// Gets called when a modal view is closed returning the user back to the app.
				}
				@Override
				public void onAdLeftApplication()
				{
					// Gets called when an ad leaves the application (Google Play, browser, etc).
		            Log.d("ADS", "onAdLeftApplication");
				}
			});

			AdRequest request = new AdRequest.Builder().build();
			try
			{
				adView.loadAd(request);
			}
			catch(java.lang.NoClassDefFoundError e)
			{
				adView = null;
				e.printStackTrace();
			}
			catch (Exception e) {
				adView = null;
				e.printStackTrace();
			}

			if(adView != null)
			{
				// create relative layout to manage ads position
				m_adsrelativeLayout = new RelativeLayout(this);
				LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				m_adsrelativeLayout.addView(adView, layoutParams);
				frame.addView(m_adsrelativeLayout, layoutParams);
			}
		}		
		}
		base.addView(frame);

		if(pluginsIntializaed)
		{
			for(int p=0;p<m_plugins.size();p++)
			{
				m_plugins.get(p).OnCreateLayout(this);
			}
		}
		
		
		if(bSetLayout)
			setContentView(base);

		if(pluginsIntializaed && bSetLayout)
		{
			for(int p=0;p<m_plugins.size();p++)
			{
				m_plugins.get(p).OnContentViewSetted(this);
			}
		}

		GooglePlayAppRater.appLaunched(this);
	}

	public int getDrawableId(String name)
	{
		int resID = getResources().getIdentifier(name , "drawable", getApplicationContext().getPackageName());

		return resID;
	}	
	
	
	void reportException(Exception ex)
	{
		if(googleAnalyticsTracker != null)
		{
			String catchedStr = new StandardExceptionParser(this, null).getDescription(Thread.currentThread().getName(), ex)+" catched";
			if(!catchedStr.contains("eglGetCurrentSurface"))
				googleAnalyticsTracker.send(new HitBuilders.ExceptionBuilder().setDescription(catchedStr).setFatal(false).build());
		}
	}	
	
	boolean bGameLayoutCreated = false;	
	void setGameLyout()
	{
		if(!bGameLayoutCreated)
		{
			bGameLayoutCreated = true;
			MainHeader(s_datapackId);
			
			// setup code for the sensor
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);

			//Try to load from variables
			String adval = NativeMethods.executeCommand("getCVar g_googleAnalyticsID", null);
			
			if(adval.length() != 0)
			{
				GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(getApplicationContext());
				googleAnalyticsTracker = googleAnalytics.newTracker(adval);
				googleAnalyticsTracker.setAnonymizeIp(true);
				googleAnalyticsTracker.enableExceptionReporting(true);
				       
				String runIndex = NativeMethods.executeCommand("getCVar runIndex", null);
				String reportStarts = NativeMethods.executeCommand("getCVar g_googleAnalyticsIgnoreEvents", null);
				if(!reportStarts.contains("[s]"))
					googleAnalyticsTracker.send(new HitBuilders.EventBuilder().setCategory(getPackageName()).setAction("s").build());
				
				if(!reportStarts.contains("[f]") && runIndex.compareTo("0")==0)
					googleAnalyticsTracker.send(new HitBuilders.EventBuilder().setCategory(getPackageName()).setAction("f").build());
			}
			
			adval = NativeMethods.executeCommand("getCVar g_flurryAnalyticsID", null);
			if(adval.length() == 0)
				adval = NativeMethods.executeCommand("getCVar g_flurryAnalytics", null);
			
			if(adval.length() != 0)
			{
				bFlurry = true;
		        FlurryAgent.setLogEnabled(false);
		        FlurryAgent.init(this, adval);
		        FlurryAgent.onStartSession(this);
		        
				String runIndex = NativeMethods.executeCommand("getCVar runIndex", null);
				FlurryAgent.logEvent("s");					
				if(runIndex.compareTo("0")==0)
					FlurryAgent.logEvent("f");					
			}
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			createGameLayout(true);
		}
	}

	@Override 
	public boolean onTouch(View v, MotionEvent event) {
		// multi touches events 
		if(mGLView != null)
			mGLView.dumpEvent(event);
		return true;
	}
	
////////////////////////////////	VIDEO PLAYER
/////////////////////////////
	RelativeLayout m_adsrelativeLayout;
	IGameVideoView videoView;
	FrameLayout videoLayout;

	public void playVideo(String videoFile)
	{
		videoView = new IGameVideoView(this);
		videoView.setVideoURI(Uri.parse(videoFile));
	    videoView.requestFocus();
	    videoView.start();
	    videoView.setOnCompletionListener(this);
	    videoView.setOnErrorListener(this);
	       	    
	    Display display = getWindowManager().getDefaultDisplay(); 
	    // current width and height of the display
	    int width = display.getWidth();
	    int height = display.getHeight();
	    
	    videoLayout = new FrameLayout(this);
	    
        LayoutParams rotparams;
        rotparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	    
	    RelativeLayout re = new RelativeLayout(this);
	    re.setBackgroundColor(Color.argb(0xff, 0x00, 0x00, 0x00));
	    videoLayout.addView(re,rotparams);
	    
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
	    params.addRule(RelativeLayout.CENTER_IN_PARENT);
	    videoView.setZOrderMediaOverlay(true);
	    re.addView(videoView,params);
	    frame.addView(videoLayout);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		frame.removeView(videoLayout);
		NativeMethods.executeCommand("video_finished",null);
	}
	
	LinearLayout base;
	public FrameLayout frame;
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean handled = false;
		if(event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_8 && (event.getAction() ==KeyEvent.ACTION_DOWN))
		{
			appiumPipe = new TextView(this);
			appiumPipe.setId(123456);
			appiumPipe.setTag("AppiumPipe");
			appiumPipe.setText("TestActivated");
			appiumPipe.setBackgroundColor(Color.RED);
			appiumPipe.setSingleLine(true);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
			params.setMargins(0, 0,0,0);
			appiumPipe.setLayoutParams(params);

			frame.addView(appiumPipe);
			handled = true;
		}
		else if(event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_9 && (event.getAction() ==KeyEvent.ACTION_DOWN) && appiumPipe != null)
		{
			String res = NativeMethods.executeCommand("APPIUM:GetJSON", null);
			appiumPipe.setText(res);
			handled = true;
		}
		else
		{
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	TextView appiumPipe = null;
	
	void doBack()
	{
		if (mGLView != null)
		{
			if(NativeMethods.executeCommand("ANDROID:CAN_APP_EXIT_ON_BUTTONBACK",null).compareToIgnoreCase("YES")==0)
			{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							IGameActivity.this.finish();
							System.exit(0);
						}
					};
					alertDialog.setPositiveButton(this.getResources().getString(R.string.id_Yes), onclick);
					alertDialog.setNegativeButton(this.getResources().getString(R.string.id_No), null);
					alertDialog.setMessage(this.getResources().getString(R.string.q_AreYouSure));
					alertDialog.show();
			}
			else
				NativeMethods.executeCommand("KEYS:BACK_BUTTON", null);
		}
	}
	
	@Override
	public void onBackPressed() {
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				boolean bHandlded = false;
				if(pluginsIntializaed)
				{
					for(int p=0;p<m_plugins.size();p++)
					{
						bHandlded = m_plugins.get(p).onBackPressed();
						if(bHandlded)
							break;
					}
				}
				if(!bHandlded)
				{
					doBack();
				}
			}
		});
	}
	
	public void handleActivityMessage()
	{
		if(pluginsIntializaed)
		{
			for(int p=0;p<m_plugins.size();p++)
			{
				m_plugins.get(p).handleActivityMessage();
			}
		}
	}
	  
	public Handler handler = new Handler() {
		  public void handleMessage(Message msg) 
		  { 
			 if(IGameActivity.s_activity.adView != null)
			 {
				 String adstate = NativeMethods.executeCommand("getADState",null);
				 if(adstate.indexOf("visible",0)>=0)
				 {	
					 RelativeLayout.LayoutParams rlp =(RelativeLayout.LayoutParams)adView.getLayoutParams();
					 int[] rules = rlp.getRules();
					 boolean bBottom = (rules[RelativeLayout.ALIGN_PARENT_BOTTOM]!=0);
					 // ":b" requests the banner at the bottom, otherwise it goes to the top
					 boolean bWantBottom = adstate.indexOf(":b",0)>=0;
					 
					 if(bWantBottom)
					 {
						 if(!bBottom)
						 {
							 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							 layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							 m_adsrelativeLayout.updateViewLayout(adView, layoutParams);
						 }
					 }
					 else if(bBottom)
					 {
						 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						 m_adsrelativeLayout.updateViewLayout(adView, layoutParams);
					 }
					 
					 if(IGameActivity.s_activity.adView.getVisibility() !=  View.VISIBLE)
					 {
						 IGameActivity.s_activity.adView.setVisibility(View.VISIBLE);
					 }
					 
					 if(adView.getVisibility() == View.VISIBLE)
					 {
						 String sizeCommand = "ADS_SIZE:"+Integer.valueOf(IGameActivity.s_activity.adView.getTop()).toString() + " "+Integer.valueOf(IGameActivity.s_activity.adView.getLeft()).toString() + " "+Integer.valueOf(IGameActivity.s_activity.adView.getWidth()).toString() + " "+Integer.valueOf(IGameActivity.s_activity.adView.getHeight()).toString();
				    	 NativeMethods.executeCommand(sizeCommand,null);
					 }
				 }
				 else
				 {
					 IGameActivity.s_activity.adView.setVisibility(View.GONE);
				 }
			 }
			 handleActivityMessage();
		  }
		};
		
		  
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (mGLView != null)
		{
			mGLView.onPause();			
			if(NativeMethods.bUseNative)
				NativeMethods.do_onActivate(0);
		}
		if(pluginsIntializaed)
		{
			for(int p=0;p<m_plugins.size();p++)
			{
				m_plugins.get(p).onPause();
			}
		}
	}
		
	@Override
	protected void onResume()
	{
		super.onResume();
		if (mGLView != null)
		{
			mGLView.onResume();
			if(NativeMethods.bUseNative)
				NativeMethods.do_onActivate(1);
		}
		if(pluginsIntializaed)
		{
			for(int p=0;p<m_plugins.size();p++)
			{
				m_plugins.get(p).onResume();
			}
		}
	}
	
	@Override
	protected void onStop() {
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.disconnect(this);
		}
		super.onStop();

		if(bFlurry)
	        FlurryAgent.onEndSession(this);
		if(pluginsIntializaed)
		{
			for(int p=0;p<m_plugins.size();p++)
			{
				m_plugins.get(p).onStop();
			}
		}
	}
	

	  public void onConfigurationChanged(Configuration newConfig) 
	  {
	    super.onConfigurationChanged(newConfig);    
	  }

	@Override
	protected void onDestroy()
	{
		mCancelValidation = true;
        if (adView != null) {
        	adView.destroy();
        }
		if(NativeMethods.bUseNative && onDestroyClearNative)
		{		
			String globalVar = NativeMethods.executeCommand("getGlobalVariable isNativeActivated",null);
			Integer runIndex = globalVar.length() == 0 ? 0 : Integer.parseInt(globalVar);
			Integer runIndexPrec = runIndex-1;
			NativeMethods.executeCommand("setGlobalVariable isNativeActivated " + runIndexPrec.toString(), null);
			if(runIndex == 1)
				NativeMethods.do_main_footer();
		}
		mGLView = null;
		if(sensorManager != null)
			sensorManager.unregisterListener(this);
		if(pluginsIntializaed)
		{
			for(int p=0;p<m_plugins.size();p++)
			{
				m_plugins.get(p).onDestroy();
			}
		}
		super.onDestroy();
	}
	
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	void handleImmesive()
	{
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && g_Immersive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
        	handleImmesive();
        }
    }
	
	

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { /* not used */ }
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mGLView != null)
		{
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			float length = (float)Math.sqrt(x*x + y*y + z*z);
			mGLView.onAccelerometer(x/length, y/length, z/length);
			if(bAsyncEvents)
				mGLView.processEventsAcc();
		}
	}
	
	public void AlertNetworkStatus()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(IGameActivity.s_activity);
					alertDialog.setPositiveButton(IGameActivity.this.getResources().getString(R.string.id_Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) 
						{
						}
					});
					alertDialog.setMessage(IGameActivity.this.getResources().getString(R.string.q_NetworkNotAvailable));
					alertDialog.show();
			}
		});
		
	}

	static String pAlertResponse;
	static String alert_id;
	static String alert_btn1;
	static String alert_btn2;

    class FSADS extends AdListener
    {
        String adsName;
    	InterstitialAd interstitial = null;
    	boolean bInterstitialLoadStarted = false;
    	boolean bInterstitialLoaded = false;
    	boolean bError = false;
    	@Override
    	public void onAdLoaded()
    	{
			bInterstitialLoaded = true;
			String cmd = "CMDSTR#FSADS:OnRecieve:"+adsName;
			NativeMethods.executeCommand(cmd, null);
			IGameActivity.this.lastAvailableTimeFSADS = System.currentTimeMillis();
    	}
    	@Override
    	public void onAdFailedToLoad(int errorCode)
    	{
            interstitial = null;
            bInterstitialLoaded = false;
            bInterstitialLoadStarted = false;
            String cmd = "CMDSTR#FSADS:OnError:"+adsName;
    		NativeMethods.executeCommand(cmd, null);
    		IGameActivity.this.m_fsads.remove(adsName);
    		IGameActivity.this.bNextFSAds = true;
    	}
    	@Override
    	public void onAdOpened()
    	{
    	}
    	public void onAdClosed()
    	{
    		String cmd = "CMDSTR#FSADS:OnDidDismissScreen:"+adsName;
    		NativeMethods.executeCommand(cmd, null);
    		
            interstitial = null;
            bInterstitialLoaded = false;
            bInterstitialLoadStarted = false;
    		
    		String ad_type = "FSADS_dis_"+(adsName.length() == 0 ? "def":adsName);
    		NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:"+ad_type, null);
    		IGameActivity.this.m_fsads.remove(adsName);
    	}
    	@Override
    	public void onAdLeftApplication()
    	{
    		String cmd = "CMDSTR#FSADS:OnWillLeaveApp:"+adsName;
    		NativeMethods.executeCommand(cmd, null);
            interstitial = null;
            bInterstitialLoaded = false;
            bInterstitialLoadStarted = false;
    		String ad_type = "FSADS_clk_"+(adsName.length() == 0 ? "def":adsName);
    		NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:"+ad_type, null);
    		IGameActivity.this.m_fsads.remove(adsName);
    	}
    	
    }
    
    long lastAvailableTimeFSADS = System.currentTimeMillis();
    boolean bNextFSAds = false;
    Map<String, FSADS> m_fsads = new ConcurrentHashMap<String, FSADS>();
    
    class BSADS extends AdListener
    {
        String adsName;
        AdView adview = null;
        RelativeLayout adlayout = null;
        boolean bLoadStarted = false;
        boolean bLoaded = false;
        boolean bError = false;
        boolean firstTime = true;
        @Override
        public void onAdLoaded()
        {
        	bLoaded = true;
        	if(firstTime)
        	{
        		firstTime = false;
	        	runOnUiThread(new Runnable()
	    		{
	    			public void run()
	    			{
	    				LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    				frame.addView(adlayout,layoutParams);
	    			}
	    		});
        	}
        	String cmd = "CMDSTR#BSADS:OnRecieve:"+adsName;
        	NativeMethods.executeCommand(cmd, null);

        }
        
        @Override
        public void onAdFailedToLoad(int errorCode)
        {
        	runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			if(adlayout!=null)
        			{
        				frame.removeView(adlayout);
        			}
        		}
        	});
        	adview = null;
        	bLoaded = false;
            bLoadStarted = false;
            String cmd = "CMDSTR#BSADS:OnError:"+adsName;
    		NativeMethods.executeCommand(cmd, null);
    		m_bsads.remove(adsName);
        }
        
        @Override
        public void onAdOpened()
        {
        }

        public void onAdClosed()
        {
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if(adlayout!=null)
					{
						frame.removeView(adlayout);
					}
				}
			});
    		String cmd = "CMDSTR#BSADS:OnDidDismissScreen:"+adsName;
    		NativeMethods.executeCommand(cmd, null);
    		adview = null;
            bLoaded = false;
            bLoadStarted = false;               
    		String ad_type = "BSADS_dis_"+(adsName.length() == 0 ? "def":adsName);
    		NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:"+ad_type, null);
    		m_bsads.remove(adsName);
        }
        @Override
        public void onAdLeftApplication()
        {
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if(adlayout!=null)
					{
						frame.removeView(adlayout);
					}
				}
			});

    		String cmd = "CMDSTR#BSADS:OnWillLeaveApp:"+adsName;
    		NativeMethods.executeCommand(cmd, null);
    		adview = null;
            bLoaded = false;
            bLoadStarted = false;        	
    		String ad_type = "BSADS_clk_"+(adsName.length() == 0 ? "def":adsName);
    		NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:"+ad_type, null);
    		m_bsads.remove(adsName);
        }
    }

    Map<String, BSADS> m_bsads = new ConcurrentHashMap<String, BSADS>();

    AdSize size = AdSize.BANNER;
    AdSize size_smart = AdSize.SMART_BANNER;
    public AdView adView;
    
	public String executeCommand(final String command, final String responcehandle)
	{
		String res = "False";
		if(command.compareToIgnoreCase("gl_present") == 0)
		{
			mGLView.forcePresent();
			res = "True";
		}
		else if(command.startsWith("playvideo"))
		{
			String filename = command.substring(("playvideo ").length());
			filename = filename.split(":")[0].toLowerCase();
			String pkgName = getApplicationContext().getPackageName();
			final Resources resources = getResources();

			final Integer resID = resources.getIdentifier(filename, "raw", pkgName);
			if(resID != 0)
			{
				final String resURI = "android.resource://"+pkgName+"/"+resID.toString();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
							playVideo(resURI);
					}
				});
				res = "True";
			}
			else
				return "False";
		}
		else if(command.startsWith("AlertNetworkStatus"))
		{
			AlertNetworkStatus();
		}
		else if(command.startsWith("GA_TRACKER:"))
		{
			if(googleAnalyticsTracker!=null)
			{
				String[] tokens = command.split(":|,");
				googleAnalyticsTracker.send(new HitBuilders.EventBuilder().setAction(tokens.length > 1 ? tokens[1] : "").setCategory(tokens.length > 2 ? tokens[2] : getPackageName()).setLabel(tokens.length > 3 ? tokens[3] : "").build());
				return "True";
			}
		}
		else if(command.startsWith("FLURRYANALYTICS:"))
		{
			if(bFlurry)
			{
				String[] tokens = command.split(":|,");
				FlurryAgent.logEvent(tokens[1]);
			}
			return "True";
		}
		else if(command.startsWith("ANALYTICS_EVENT:"))
		{
			if(bFlurry)
			{
				String[] tokens = command.split(":|,");
				String action = tokens.length > 1 ? tokens[1] : "";
				FlurryAgent.logEvent(action);
			}

			if(googleAnalyticsTracker!=null)
			{
				String reportStarts = NativeMethods.executeCommand("getCVar g_googleAnalyticsIgnoreEvents", null);
				// skip command if we want to ignore some command from analytics
				String[] tokens = command.split(":|,");
				String action = tokens.length > 1 ? tokens[1] : "";
				String actionFilter = "["+action+"]";				
				if(!reportStarts.contains(actionFilter))
					googleAnalyticsTracker.send(new HitBuilders.EventBuilder().setAction(action).setCategory(tokens.length > 2 ? tokens[2] : getPackageName()).setLabel(tokens.length > 3 ? tokens[3] : "").build());
			}
		}
		else if(command.startsWith("NETSTATUS:isOnline"))
		{
			boolean bRes = NativeMethods.isConnected(this);
			res = bRes ? "True" : "False";
			return res;
		}
		else if(command.startsWith("OPENLINK:"))
		{
			String[] tokens = command.split(" ");
			if(tokens.length > 1)
			{
				if(tokens.length > 2)
					NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:OPENLINK_"+tokens[2], null);
				else
					NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:OPENLINK", null);
				
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tokens[1])));
				res = "True";
			}
		}
		else if(command.startsWith("MAIL_TO:"))
		{
			String[] tokens = command.split(":");
			String to = "";
			if(tokens.length > 1 && tokens[1].length() > 0)
			{
				try {
					to = new String(tokens[1].getBytes(),"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
			String subj = "";
			if(tokens.length > 2 && tokens[2].length()>0)
			{
				if(!tokens[2].equals("null"))
				{
					try {
						subj = new String(tokens[2].getBytes(),"UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}
			}

			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
			    "mailto",to, null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
			startActivity(Intent.createChooser(emailIntent, "Send email..."));			
		}

			  else if (command.startsWith("FSADS:isLoaded:"))
			  {
				  final String[] tokens1 = command.split(":");
				  final String adsName = tokens1.length > 3 ? tokens1[3] : "";
				  if(m_fsads == null || m_fsads.get(adsName)==null || !m_fsads.get(adsName).bInterstitialLoadStarted)
				  {
					  if(m_fsads.get(adsName)==null)
					  {
						  FSADS item = new FSADS();
						  item.adsName = adsName;
						  item.bInterstitialLoadStarted = true;
						  item.bInterstitialLoaded = false;
						  lastAvailableTimeFSADS = System.currentTimeMillis();
						  bNextFSAds = false;
						  m_fsads.put(adsName, item);
					  }
						  
					  runOnUiThread(new Runnable()
					  {
						  public void run()
						  {
							  FSADS pentry = m_fsads.get(adsName);
							  if(pentry != null)
							  {
								  {
									  String[] tokens = command.split(":");
									  String id = "";
									try {
										id = new String(tokens[2].getBytes(),"UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									  pentry.interstitial = new InterstitialAd(IGameActivity.s_activity);
									  pentry.interstitial.setAdListener(pentry);
									  pentry.interstitial.setAdUnitId(id);
									  IGameActivity.this.lastAvailableTimeFSADS = System.currentTimeMillis();
							   		  bNextFSAds = false;
									  AdRequest adRequest = new AdRequest.Builder().build();
									  try
									  {
										  pentry.interstitial.loadAd(adRequest);
									  }
									  catch(java.lang.NoClassDefFoundError e)
									  {
										  e.printStackTrace();
									  }
									  catch (Exception e) {
										  e.printStackTrace();
									  }
								  }
							  }
					  	  }
					  });
				  }
    		
				  if(m_fsads!=null && m_fsads.get(adsName)!=null && m_fsads.get(adsName).bInterstitialLoaded)
				  {
						IGameActivity.this.lastAvailableTimeFSADS = System.currentTimeMillis();
					return "True";
				  }
					return "False";
			  }
			  else if (command.startsWith("FSADS:Show"))
			  {
				  bNextFSAds = true;
				  runOnUiThread(new Runnable()
				  {
					  public void run()
					  {
						  try {
							  String[] tokens1 = command.split(":");
							  String adsName= tokens1.length > 2 ? tokens1[2] : "";
							  final FSADS entry = m_fsads.get(adsName);
							  if(entry!=null)
							  {
								  if(entry.interstitial!=null)
								  {
									  if(entry.interstitial.isLoaded())
									  {
										  entry.interstitial.show();
									  }
								  }
							  }

						  } catch (Exception e) {
							  e.printStackTrace();
						  }
					  }
				  });
				  return "True";
			  }
		  else if(command.compareToIgnoreCase("FSADS:isRouteFinished") == 0)
		  {
			   if(bNextFSAds)
			   {
				   bNextFSAds = false;
				   return "True";
			   }
			   //Process uncomplete loading every minute
			   else if(System.currentTimeMillis() > lastAvailableTimeFSADS + 60000)
			   {
    			  NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:fsads_timeout", null);					
    			  lastAvailableTimeFSADS = System.currentTimeMillis();
    			  bNextFSAds = false;
				  return "True";
			   }
			   else
				   return "False";
		  }
		  else if(command.compareToIgnoreCase("FSADS:isEnabled") == 0)
		  {
				  return "True";
		  }
		  else if (command.startsWith("BSADS:isLoaded:"))
		  {
			  final String[] tokens1 = command.split(":");
			  final String adsName = tokens1.length >= 3 ? tokens1[2] : "";
			  if(m_bsads == null || m_bsads.get(adsName)==null || !m_bsads.get(adsName).bLoadStarted)
			  {
				  if(m_bsads.get(adsName)==null)
				  {
					  BSADS item = new BSADS();
					  item.adsName = adsName;
					  item.bLoadStarted = true;
					  item.bLoaded = false;
					  m_bsads.put(adsName, item);
				  }		  
				  
				  runOnUiThread(new Runnable()
				  {
					  public void run()
					  {
						  BSADS pentry = m_bsads.get(adsName);
						  if(pentry != null)
						  {
							  {
								  String id = "";
								  String[] tokens = command.split(":");
								  try {
									  id = new String(tokens[3].getBytes(),"UTF-8");
								  } catch (UnsupportedEncodingException e) {
									  e.printStackTrace();
								  }
								  pentry.adview = new AdView(IGameActivity.s_activity);
								  AdSize bsize = getBannerSize();
								  if(tokens.length > 8 && (tokens[8].compareToIgnoreCase("smart_thin")==0))
									  bsize = AdSize.SMART_BANNER;
								  pentry.adview.setAdSize(bsize);
								  pentry.adview.setAdListener(pentry);
								  pentry.adview.setAdUnitId(id);
  							
								  AdRequest adRequest = new AdRequest.Builder().build();
								  
									try
									{
										pentry.adview.loadAd(adRequest);
									}
									catch(java.lang.NoClassDefFoundError e)
									{
										e.printStackTrace();
									}
									catch (Exception e) {
										e.printStackTrace();
									}
									if(pentry.adview!=null)
									{
							 // create relative layout to manage ads position
										float fx = 0;
										float fy = 0;
										if(tokens.length > 5)
										{
											fx = Float.parseFloat(tokens[4]);
											fy = Float.parseFloat(tokens[5]);
										}
									int width = frame.getWidth();
									int height = frame.getHeight();
									int x = (int)(width * fx);
									int y = (int)(height * fy);
									pentry.adlayout = new RelativeLayout(IGameActivity.s_activity);
									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									layoutParams.setMargins(x, y, 0, 0);
									pentry.adlayout.addView(pentry.adview, layoutParams);
									
									}
									
							  }
						  }
					  	  }
				  });
			  }				  
			  res = "False";
			  if(m_bsads!=null && m_bsads.get(adsName)!=null && m_bsads.get(adsName).bLoaded)
					res = "True";
			  return res;
		  }
		  else if (command.startsWith("BSADS:Show"))
		  {
			  final String adsName = command.split(":")[2];
			  runOnUiThread(new Runnable()
    		  {
				  public void run()
				  {
					  if(m_bsads.get(adsName)!=null && m_bsads.get(adsName).adview != null && m_bsads.get(adsName).bLoaded && m_bsads.get(adsName).adview.getVisibility()!=View.VISIBLE)
					  {
						  m_bsads.get(adsName).adview.setVisibility(View.VISIBLE);
					  }
				  }
    		  });
		  }
    	  else if (command.startsWith("BSADS:Hide"))
		  {
    		  final String adsName = command.split(":")[2];
    		  runOnUiThread(new Runnable()
    		  {
    			  public void run()
    			  {
    				  if(m_bsads.get(adsName)!=null && m_bsads.get(adsName).adview != null && m_bsads.get(adsName).bLoaded && m_bsads.get(adsName).adview.getVisibility()!=View.GONE)
    				  {
    					  m_bsads.get(adsName).adview.setVisibility(View.GONE);
    				  }
    			  }
    		  });
		 }
	  else if (command.startsWith("BSADS:IsVisible"))
		  {
			    String adsName = command.split(":")[2];
			    if(m_bsads.get(adsName)!=null && m_bsads.get(adsName).adview != null && m_bsads.get(adsName).bLoaded)
			    {
		    	    try
		    	    {
		    		    if(m_bsads.get(adsName).adview.isShown())
		    		        return "True";
		    	    }
		    	    catch(Exception e)
		    	    {
		    		
		    	    }
			    }
			   return "False";
		 }
		 else if (command.startsWith("BSADS:GetSize"))
		 {
			 String buffer = Integer.toString(getBannerSizeWidthInPixels()) + " "+Integer.toString(getBannerSizeHeightInPixels());
			 if(command.contains("smart_thin"))
			 {
				 buffer = Integer.toString(size_smart.getWidthInPixels(this)) + " "+Integer.toString(size_smart.getHeightInPixels(this));
			 }
			 
			 res = buffer;
		 }
		 else if (command.startsWith("TextInput:"))
		 {
    		      runOnUiThread(new Runnable()
    		      {
        			public void run()
        			{
    					String[] message = command.substring("TextInput:".length()).split("\u0001");
    					AlertDialog.Builder builder = new AlertDialog.Builder(IGameActivity.s_activity);
    					if(message.length>1)
    					{
    						builder.setMessage(message[1]);
    					}
    					else
    					{
    						builder.setMessage(message[0]);
    					}
    					// Set an EditText view to get user input 
    					final EditText input = new EditText(IGameActivity.s_activity);
    					input.setSingleLine();
    					if(message.length>1)
    					{
    						input.append(message[0]);
    					}
    					builder.setView(input);
    					builder.setPositiveButton(IGameActivity.this.getResources().getString(R.string.id_Ok), new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int whichButton) 
    					{
    						String Text = input.getText().toString();
							NativeMethods.executeCommand("CMDRESPONSESTR#" + responcehandle + "#" + "TextInput:" + Text, null);
						}
    					});
						  
    					builder.setNegativeButton(IGameActivity.this.getResources().getString(R.string.id_Cancel), new DialogInterface.OnClickListener() {
    					  public void onClick(DialogInterface dialog, int whichButton) 
    					  {
    					    dialog.cancel();
    					  }
    					});
    					builder.show();
        			}
    		    });
    		    res = "True";
		 }
		 else if (command.startsWith("TextInputInplace:Hide"))
		 {
				runOnUiThread(new Runnable()
				{
					
					public void run()
					{
							synchronized(editBoxLock)
							{
								if(editBox!=null)
								{
									InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(editBox.getWindowToken(), 0);
									m_textinplaceLayout.setVisibility(View.INVISIBLE);
								}
							}
					}
				});
		 }
		 else if (command.startsWith("TextInputInplace:Destroy"))
		 {
					runOnUiThread(new Runnable()
					{
						
						public void run()
						{
								synchronized(editBoxLock)
								{
									if(editBox!=null)
									{
										InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(editBox.getWindowToken(), 0);	
										editBox.setVisibility(View.INVISIBLE);
										frame.removeView(m_textinplaceLayout);
										editBox = null;
									}
								}
						}
					});
		 }
		else
		if (command.startsWith("TextInputInplace:Add:"))
		{
		        runOnUiThread(new Runnable()
				{
					public void run() 
					{
							synchronized(editBoxLock)
							{
								if(editBox == null)
								{
									editBox = new EditText(IGameActivity.s_activity);
									String[] tokens = command.substring("TextInputInplace:Add:".length()).split(" ");
									String[] rect = tokens[0].split(",");
									float x = Float.parseFloat(rect[0]);
									float y = Float.parseFloat(rect[1]);
									float w = Float.parseFloat(rect[2]);
									float h = Float.parseFloat(rect[3]);
									int maxLen = 100;
									if(tokens.length >= 3)
									{
										int len = Integer.parseInt(tokens[1]);
										maxLen = Integer.parseInt(tokens[2]);
									}
									boolean bShowKeyboard = false;
									if(tokens.length >= 4)
									{
										if(tokens[3].equalsIgnoreCase("#showKeyboard"))
										{
											bShowKeyboard = true;
										}
									}
		
									int width = frame.getWidth();
									int height = frame.getHeight();
		
									editBox.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLen) });
									editBox.setSingleLine();
									editBox.setBackgroundColor(Color.TRANSPARENT);
									editBox.setTextColor(Color.WHITE);
									editBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)((h*0.8f) * height));
									editBox.setPadding(0, 0, 0, 0);
									editBox.setCursorVisible(true);
		
									editBox.setImeOptions(EditorInfo.IME_ACTION_SEND);
		
									editBox.setOnTouchListener(new OnTouchListener()
									{
										public boolean onTouch(View view, MotionEvent motionEvent)
										{
											String text = editBox.getText().toString();
											if (text.equalsIgnoreCase(" "))
												editBox.setText("");
											return false;
										}
									});
		
									editBox.setOnKeyListener(new OnKeyListener()
		
									{
										@Override
										public boolean onKey(View v, int keyCode, KeyEvent event)
										{
											boolean consumed = false;
											if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) 
											||(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK))
											{
												NativeMethods.executeCommand("CMDRESPONSESTR#" + responcehandle + "#" + "TextInputInplace:" + editBox.getText().toString(), null);
												consumed = true;
											}
											return consumed;
										}
									});
		
									m_textinplaceLayout = new FrameLayout(IGameActivity.s_activity);
									FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
									params.setMargins(0, 0,0,0);
									m_textinplaceLayout.addView(editBox, params);
									FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,height, Gravity.TOP);
									m_textinplaceLayout.setPadding((int)(width*x), (int)(height*y),width-((int)(width*w)+(int)(width*x)),height-((int)(height*h)+(int)(height*y)));
									layoutParams.setMargins(0, 0, 0, 0);
									frame.addView(m_textinplaceLayout, layoutParams);
		
									// start with a space so a backspace press can still be caught inside the edit box
									editBox.setText(" ");
									 {
			                            editBox.requestFocus();
			                   	   }
									 if(bShowKeyboard)
									 {
										 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.showSoftInput(editBox, 0);
									 }
		
								}
							}
					}
				});
		        res = "True";
		}
		else if (command.startsWith("TextInputInplace:SetText:"))
		{
			  runOnUiThread(new Runnable()
	          {
	    				public void run() 
	    				{
	    					
	    					synchronized(editBoxLock)
	    					{
	    						if(editBox != null)
	    						{
	    							String newText = command.substring("TextInputInplace:SetText:".length());
	    							if(newText.equalsIgnoreCase(""))
	    								newText = " ";
	    							editBox.setText(newText);
	    							editBox.setSelection(editBox.length());
									 {
			                            editBox.requestFocus();
			                   	   }

	    						}
	    					}
	    				}
	          });
	        
	       res = "True";
		}
		else if (command.startsWith("MessageBox:"))
		{
    			runOnUiThread(new Runnable()
    			{
    				public void run() 
    				{
    					final String[] tokens = command.substring("MessageBox:".length()).split(":");
    					alert_btn1 = tokens[2];
    					alert_btn2 = tokens[3];
    					pAlertResponse = responcehandle;
    					alert_id = tokens[0];
						String _title = NativeMethods.executeCommand("getString "+tokens[0], null);
						String _message = NativeMethods.executeCommand("getString "+tokens[1], null);
						String _button1 = NativeMethods.executeCommand("getString "+alert_btn1, null);
						String _button2 = NativeMethods.executeCommand("getString "+alert_btn2, null);
						final AlertDialog.Builder alertDialog = new AlertDialog.Builder(IGameActivity.s_activity);
						alertDialog.setPositiveButton(_button1, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								NativeMethods.executeCommand("CMDRESPONSESTR#"+pAlertResponse+"#"+"MessageBox:"+alert_id+":"+alert_btn1, null);
							}
						} );
							  
						alertDialog.setNegativeButton(_button2, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								NativeMethods.executeCommand("CMDRESPONSESTR#"+pAlertResponse+"#"+"MessageBox:"+alert_id+":"+alert_btn2, null);
							}
						} );
						alertDialog.setMessage(_message);
						alertDialog.setTitle(_title);
						alertDialog.show();
    				}
    			});
    			res = "True";
    	}
		else if(command.startsWith("idleTimerDisabled") ||
				command.startsWith("idleTimerEnabled"))
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if(command.startsWith("idleTimerDisabled"))
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					else
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
			res = "True";
		}
		else if(command.startsWith("FetchURLContent:"))
		{
				  String endpoint = command.substring("FetchURLContent:".length());
				  try {
						 DownloadWebPageTask task = new DownloadWebPageTask();
						 task.execute(new String[] { endpoint });
				  } 
				  catch (java.util.concurrent.RejectedExecutionException ex) 
				  {
			  
				  }
				  catch(java.lang.ExceptionInInitializerError ex)
				  {
			  
				  }
				  catch(java.lang.NoClassDefFoundError e)
				  {
			  
				  }
				  
				  res = "True";
		}
		
	    if(res.compareToIgnoreCase("false") == 0)
	    {
			for(int p=0;p<m_plugins.size();p++)
			{
				res = m_plugins.get(p).executeCommand(command, responcehandle);
				if(res.compareToIgnoreCase("false")!=0)
					return res;
			}
			return "False";
		}
		return res;
	}
	
	private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		
		    @Override
		    protected String doInBackground(String... urls) {
		    	String response = "";
		        for (String url : urls) {
		            DefaultHttpClient client = new DefaultHttpClient();
		            HttpGet httpGet = new HttpGet(url);
		            try {
		                HttpResponse execute = client.execute(httpGet);
		                InputStream content = execute.getEntity().getContent();
		                BufferedReader buffer = new BufferedReader(
		                        new InputStreamReader(content));
		                String s = "";
		                while ((s = buffer.readLine()) != null) {
		                    response += s+"\n";
		                }
		
		            } 
		            catch (Exception e) 
		            {
		                e.printStackTrace();
		            }
		            finally
		            {
		                client.getConnectionManager().shutdown();
		            }
		        }
		        return response;
		    }
		
		    @Override
		    protected void onPostExecute(String result) {
		    	NativeMethods.executeCommand("CMDSTR#FetchURLContentData:"+result,null);
		    }
	 }
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		if(pluginsIntializaed)
		{
			for(int p=0;p<m_plugins.size();p++)
			{
				m_plugins.get(p).onActivityResult(this, requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    if(pluginsIntializaed)
		{
			for(int p=0;p<m_plugins.size();p++)
			{
				m_plugins.get(p).onSaveInstanceState(outState);
			}
		}
	}

    private void setState(int newState) 
    {
        if (mState != newState) 
        {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID =
                paused ? R.string.text_button_resume
                        : R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
        
    }   

	public static boolean doesFileExist(Context c, String fileName,long fileSize, boolean deleteFileOnMismatch) 
	{
        // the file filename exists on disk
        File fileForNewFile = new File(Helpers.generateSaveFileName(c, fileName));
        if (fileForNewFile != null && fileForNewFile.exists()) {
            // the file filename exists on disk and the size matches
            if (fileForNewFile.length() == fileSize || fileSize == -1) {
                return true;
            } else if (deleteFileOnMismatch) {
                // delete the file -- don't allow a partially downloaded file to
                // be used!!
                fileForNewFile.delete();
            }
        }
        return false;
    }


	boolean expansionFilesDelivered() 
	{
	       boolean allDelivered = false;
	        for (XAPKFile xf : xAPKS) 
	        {
	            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain,xf.mFileVersion);
	            if (!doesFileExist(this, fileName, xf.mFileSize, false)) {
	                return allDelivered;
	            }
	        }
	        allDelivered = true;
        return allDelivered;
	}

	int iValidationCount = 0;
	void validateXAPKZipFiles(boolean showUI) 
    {
		iValidationCount++;
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() 
        {
            @Override
            protected void onPreExecute() 
            {
            	if(showUI)
            	{
	            	mDashboard.setVisibility(View.VISIBLE);
	            	mCellMessage.setVisibility(View.GONE);
	            	mStatusText.setText(R.string.text_verifying_download);
	            	mPauseButton.setOnClickListener(new OnClickListener() {
	            		@Override
	            		public void onClick(View view) {
	            			mCancelValidation = true;
	            		}
	            	});
	            	mPauseButton.setText(R.string.text_button_cancel_verify);
                }
            	super.onPreExecute();
            }

            public final long unsignedIntToLong(byte[] b, int offset) 
            {
                long l = 0;
                l |= b[offset + 3] & 0xff;
                l <<= 8;
                l |= b[offset + 2] & 0xff;
                l <<= 8;
                l |= b[offset + 1] & 0xff;
                l <<= 8;
                l |= b[offset + 0] & 0xff;
                return l;
            }            
            @Override
            protected Boolean doInBackground(Object... params) 
            {
    	        for (XAPKFile xf : xAPKS) 
    	        {
    	            String fileName = Helpers.getExpansionAPKFileName(IGameActivity.this, xf.mIsMain, xf.mFileVersion);
    	            Boolean b = doesFileExist(IGameActivity.this, fileName, xf.mFileSize, false);
    	            if (!b)
    	                return false;
    	            fileName = Helpers.generateSaveFileName(IGameActivity.this, fileName);
    	        
    	            
    	            CRC32 crc = new CRC32();
    	            File file = new File(fileName);
    	            long len = file.length();
    	            
    	            byte[] buf = new byte[12+4];
    	            
    	            try (FileInputStream fis = new FileInputStream(fileName)) {
    	            	DataInputStream dis =  new DataInputStream(fis);
    	            	// the last 12 bytes of the pack are xor-masked; bytes 8..11 hold the CRC of bytes 0..7
    	            	dis.skipBytes((int) (len-12));
    	    	        dis.read(buf);
    	    	        for(int n=0;n<12;n++)
    	    	        	buf[n] ^= 0xaa;
    	    	        long packcrc = unsignedIntToLong(buf,8);
    		            crc.update(buf, 0, 8);
    		            long calculatedCRc = crc.getValue();
    		            
    		            return !mCancelValidation && packcrc == calculatedCRc;
    	            } 
    	            catch (FileNotFoundException e) 
    	            {
    					e.printStackTrace();
    					return false;
    				} 
    	            catch (IOException e) 
    	            {
       					e.printStackTrace();
       					return false;
    				}

    	        }
            	return true;
            }
            protected void onProgressUpdate(DownloadProgressInfo... values) 
            {
            	if(showUI)
            	{
                    onDownloadProgress(values[0]);
                }
            	super.onProgressUpdate(values);
            }
            @Override
            protected void onPostExecute(Boolean result) 
            {
            	iValidationCount--;
                if (result) 
                {
                	if(iValidationCount == 0)
                		setGameLyout();
                } else {
                	if(mDashboard == null)
                		initializeDownloadUI();
                	mDashboard.setVisibility(View.VISIBLE);
                	mCellMessage.setVisibility(View.GONE);
                	mStatusText.setText(R.string.text_validation_failed);
                	mPauseButton.setOnClickListener(new OnClickListener() {
                		@Override
                		public void onClick(View view) {
                			onDestroyClearNative = true;
        					IGameActivity.this.finish();
        					System.exit(0);
                		}
                	});
					mPauseButton.setText(android.R.string.cancel);
                }
                super.onPostExecute(result);
            }

        };
        validationTask.execute(new Object());
    }	
		
	
	private void initializeDownloadUI() 
    {
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
        setContentView(R.layout.main);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mPB = findViewById(R.id.progressBar);
        mStatusText = findViewById(R.id.statusText);
        mProgressFraction = findViewById(R.id.progressAsFraction);
        mProgressPercent = findViewById(R.id.progressAsPercentage);
        mAverageSpeed = findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = findViewById(R.id.progressTimeRemaining);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mCellMessage = findViewById(R.id.approveCellular);
        mPauseButton = findViewById(R.id.pauseButton);
        mPauseButton.setVisibility(View.INVISIBLE);
        mWiFiSettingsButton = findViewById(R.id.wifiSettingsButton);
        mPauseButton.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                if (mStatePaused) 
                {
                    mRemoteService.requestContinueDownload();
                } else {
                    mRemoteService.requestPauseDownload();
                }
                setButtonPausedState(!mStatePaused);
            }
        });
        mWiFiSettingsButton.setOnClickListener(new OnClickListener() 
        {
        	@Override
        	public void onClick(View v) 
        	{
        		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        	}
        });

        Button resumeOnCell = findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                mRemoteService.requestContinueDownload();
                mCellMessage.setVisibility(View.GONE);
            }
        });
    }

	
	@Override
	   protected void onStart()
	{
	   	if (null != mDownloaderClientStub) {
	   		mDownloaderClientStub.connect(this);
	   	}
		super.onStart();
		if(bFlurry)
	        FlurryAgent.onStartSession(this);
		if(pluginsIntializaed)
		{
			for(int p=0;p<m_plugins.size();p++)
			{
				m_plugins.get(p).onStart();
			}
		}
	}

  
    @Override
    public void onServiceConnected(Messenger m) 
    {
    	mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
    	mPauseButton.setVisibility(View.VISIBLE);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) 
    {
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        switch (newState) 
        {
        case IDownloaderClient.STATE_IDLE:

            // STATE_IDLE means the service is listening, so it's
            // safe to start making calls via mRemoteService.
                paused = false;
                indeterminate = true;
            break;
        case IDownloaderClient.STATE_CONNECTING:
        case IDownloaderClient.STATE_FETCHING_URL:
                showDashboard = true;
                paused = false;
                indeterminate = true;
            break;

        case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                showDashboard = true;
                indeterminate = false;
            break;

        case IDownloaderClient.STATE_FAILED_CANCELED:
        case IDownloaderClient.STATE_FAILED:
        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
        case IDownloaderClient.STATE_FAILED_UNLICENSED:
                paused = true;
                showDashboard = false;
                indeterminate = false;
            break;

        case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
            break;

        case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
            break;

        case IDownloaderClient.STATE_PAUSED_ROAMING:
        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
            break;

        case IDownloaderClient.STATE_COMPLETED:
        		validateXAPKZipFiles(true);
        		return;
        default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
                break;
        }
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (mDashboard.getVisibility() != newDashboardVisibility) 
        {
        	mDashboard.setVisibility(newDashboardVisibility);
        }
        
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) 
        	mCellMessage.setVisibility(cellMessageVisibility);
        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) 
    {
        mAverageSpeed.setText(getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(getString(R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));

        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 /
                progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                progress.mOverallTotal));
    }
	
	@Override public boolean onError(MediaPlayer mp, int what, int extra)
	{
		frame.removeView(videoLayout);
	    NativeMethods.executeCommand("video_finished",null);
		return false;
	}
}
