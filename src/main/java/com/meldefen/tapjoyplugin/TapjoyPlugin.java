/*
 * Bridges the game's string command channel to the Tapjoy SDK for rewarded video ads, full-screen
 * ads, currency rewards and purchase tracking. init reads the configuration through NativeMethods
 * cvars and connects once on the UI thread; onConnectSuccess then registers the currency listener
 * and builds the two placements. The game polls executeCommand: availability queries start a
 * content request and report readiness, and a one-shot "route finished" flag tells the game to
 * stop waiting. The request and route flags are shared between these polling calls and the
 * placement callbacks, and earned currency is spent back to zero and granted as a shop item.
 */
package com.meldefen.tapjoyplugin;

import android.content.Intent;
import android.util.Base64;

import com.meldefen.gamelib.IGameActivity;
import com.meldefen.gamelib.IGameActivityPlugin;
import com.meldefen.gamelib.NativeMethods;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class TapjoyPlugin extends IGameActivityPlugin implements TJConnectListener {
	
	/**
	 * Request-in-flight flags for each placement; they are static, so every plugin instance shares
	 * them. They are cleared on show, timeout, failure or an empty response so the next poll
	 * issues a new request.
	 */
	public static boolean placementVideoADSReqested=false;
	public static boolean placementFSADSReqested=false;
	
	TJPlacement placementVideoADS=null;
	TJPlacement placementFSADS=null;
	protected String sdkKey=""; 
	IGameActivity m_activity=null;
	boolean bInitialozed = false;		
	protected String rewardVideoADS="";	
	protected String rewardAmountVideoADS="";
	protected String initilized_id="";
	
	public long requestTimeVideo=0;
	public long requestTimeFS=0;
	/**
	 * One-shot signals read and reset by the isRouteFinished commands, telling the game the
	 * current ad attempt is over.
	 */
	boolean bNextRouteVideo=false;
	boolean bNextRouteFSADS=false;
	
	/**
	 * Set by the placement callbacks once content has arrived; a poll reports "True" only when
	 * this, the request flag and isContentReady all hold.
	 */
	boolean placementVideoADSRecieved=false;
	boolean placementFSADSRecieved=false;
	
	String userIDSetted="";
	
	/**
	 * Keeps updateBalance from starting a second spend while a spendCurrency call is still
	 * pending.
	 */
	static volatile boolean bInSpending = false;
	
	// Spends the Tapjoy currency and grants the same amount of the reward item in the game shop
	void reward(final int reward)
	{		
		// An empty reward item name disables spending, so the Tapjoy balance is left untouched.
		if( reward>0 && rewardVideoADS.length()!=0 )
		{
			bInSpending = true;
			Tapjoy.spendCurrency(reward, new TJSpendCurrencyListener()
			{
			@Override
			public void onSpendCurrencyResponse(String name, int balance)
			{
			if( reward>0 )
			{
				// The amount is sent negated: a reward of 5 gives "SHOP:spend <item> -5".
				String cmd="SHOP:spend " + rewardVideoADS +" -" + Integer.toString(reward);
				NativeMethods.executeCommand(cmd, null);
				NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:TapJoy_Reward_"+ Integer.toString(reward), null);
			}													
			bInSpending = false;													
			}
			@Override public void onSpendCurrencyResponseFailure(String reason) { bInSpending = false; }
			});
		}
	}
	
	/**
	 * Fetches the Tapjoy balance and spends all of it through reward; it is called on resume,
	 * after connecting and after either placement is dismissed.
	 */
	void updateBalance()
	{	
		if(!bInSpending)
		{
			Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener()
			{
			    @Override
			    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {                        
			        if( balance > 0 )
			        	reward(balance);
			    }
			    @Override
			    public void onGetCurrencyBalanceResponseFailure(String reason) {
			    }
			});
		}
	}
	
	
	public void init()
	{
		sdkKey=NativeMethods.executeCommand("getCVar g_tapJoySDKKey", null);
		
		if(sdkKey.length()!=0)
		{	
			rewardVideoADS = NativeMethods.executeCommand("getCVar g_tapJoyVideoADSReward", null);
			rewardAmountVideoADS  = NativeMethods.executeCommand("getCVar g_tapJoyVideoADSRewardAmount", null);
			
			// Connecting needs an activity and a key that differs, ignoring case, from the last
			// one used. Once bInitialozed is set, a changed key only updates initilized_id and the
			// push sender and does not connect again.
			if(m_activity!=null && initilized_id.compareToIgnoreCase(sdkKey)!=0)
			{	
				initilized_id=sdkKey;				
				String pushSenderID=NativeMethods.executeCommand("getCVar g_tapJoyPushSenderID", null);
				if(pushSenderID.length()>0)
				{
					Tapjoy.setGcmSender(pushSenderID);
				}
				
				if (!bInitialozed)
				{	
					final TapjoyPlugin plugin = this;
					
					 // Tapjoy.connect runs on the UI thread; its result comes back through
					 // onConnectSuccess or onConnectFailure on this plugin.
					 m_activity.runOnUiThread(new Runnable () {
					     public void run() {
					      	Hashtable<String, String> flags = new Hashtable<String, String>();
					      	Tapjoy.connect(m_activity, sdkKey, flags, plugin);			      	
					      }
				    });
				}
			}	
			
			bInitialozed=true;
		}
	}
		
	@Override
	public void init(IGameActivity activity) {
		m_activity = activity;		
		init();
	}

	@Override
	public String executeCommand(String command,String responcehandle) {
		
		// TAPJOY_VIDEOADS commands must match exactly, ignoring case, while TAPJOY_FSADS commands
		// are matched by a case-sensitive prefix. Commands that do not return inside their branch
		// fall through to the lowercase "false" at the end.
		if( command.compareToIgnoreCase("OnOnlineConfigExecuted")==0)
		{			
			init();			
		}
		else
		if( command.compareToIgnoreCase("TAPJOY_VIDEOADS:isCachedAdAvailable")==0)
		{	
			
			init();
			
			// Only one request is in flight at a time; requestTimeVideo marks its start for the
			// timeout below.
			if( bInitialozed && Tapjoy.isConnected() && !placementVideoADSReqested && placementVideoADS!=null)
			{
				placementVideoADSReqested=true;
				placementVideoADSRecieved=false;
				placementVideoADS.requestContent();										
				requestTimeVideo=System.currentTimeMillis();
				
			}
					
			if( bInitialozed && Tapjoy.isConnected() && placementVideoADS!=null)
			{
				if( placementVideoADS.isContentReady() && placementVideoADSReqested && placementVideoADSRecieved)
				{
					return "True";
				}
				
				// give up on the request after 60 seconds
				long checkTime=requestTimeVideo+600*100;
				// With a request started at t=1000 ms, checkTime is 61000, so any poll after 61000
				// ends the route and lets the next poll request again.
				if(System.currentTimeMillis()>checkTime )
				{
					bNextRouteVideo=true;
					placementVideoADSReqested=false;
				}
				
			}
			
			// Without a connection or a placement, the route ends at once so the game does not
			// wait for content that cannot arrive.
			if( !Tapjoy.isConnected() || !bInitialozed || placementVideoADS==null )
			{
				bNextRouteVideo=true;
				placementVideoADSReqested=false;
			}
			

			return "False";
		}
		else
		if( command.compareToIgnoreCase("TAPJOY_VIDEOADS:PlayADS")==0)
		{
			init();			
			
			if(placementVideoADS!=null)
			{				
				if( placementVideoADS.isContentReady() )
				{
					initUserID();
					
					placementVideoADS.showContent();	
					// Clearing the request flag makes the next availability poll fetch fresh
					// content for the following view.
					placementVideoADSReqested=false;
					bNextRouteVideo=true;
					
					NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:TapJoy_PlayVideoADS", null);
					// Pauses only when the video is shown; the unpause comes from the video
					// placement's onContentDismiss.
					NativeMethods.executeCommand("PauseAll:True", null);
				}	
			}
		}
		else
		if( command.compareToIgnoreCase("TAPJOY_VIDEOADS:isEnabled")==0)
		{
			init();
			return bInitialozed && Tapjoy.isConnected() ?"True":"False";

		}
		else
		if( command.compareToIgnoreCase("TAPJOY_VIDEOADS:getRewardAmount")==0)
		{
			init();			
			
			return rewardAmountVideoADS;
		}
		else if( command.compareToIgnoreCase("TAPJOY_VIDEOADS:isRouteFinished")==0)
		{
			// Reading the flag consumes it, so only the first poll after an attempt ends sees
			// "True".
			if( bNextRouteVideo )
			{
				bNextRouteVideo=false;
				return "True";
			}
			
			return "False";
		}
		else if( command.startsWith( "TAPJOY_FSADS:isLoaded"))
		{
			
			init();
			
			if( bInitialozed && Tapjoy.isConnected() && !placementFSADSReqested && placementFSADS!=null)
			{
				placementFSADSReqested=true;
				placementFSADSRecieved=false;
				placementFSADS.requestContent();
				requestTimeFS=System.currentTimeMillis();
			}

			if( bInitialozed && Tapjoy.isConnected() && placementFSADS!=null)
			{
				if( placementFSADS.isContentReady() && placementFSADSReqested && placementFSADSRecieved)
				{
					return "True";
				}
				
				// give up on the request after 60 seconds
				long checkTime=requestTimeFS+600*100;
				if(System.currentTimeMillis()>checkTime )
				{
					bNextRouteFSADS=true;
					placementFSADSReqested=false;
				}
				
			}
			
			if( !Tapjoy.isConnected() || !bInitialozed || placementFSADS==null )
			{
				bNextRouteFSADS=true;
				placementFSADSReqested=false;
			}

			return "False";

		}
		else  if( command.startsWith( "TAPJOY_FSADS:Show"))
		{
			init();			
			
			if(placementFSADS!=null)
			{				
				if( placementFSADS.isContentReady() )
				{
					initUserID();
					
					placementFSADS.showContent();	
					placementFSADSReqested=false;
					bNextRouteFSADS=true;	
					NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:TapJoy_PlayFSADS", null);
				}	
			}
		}
		else  if(command.startsWith("TAPJOY_FSADS:isEnabled"))
		{
			init();
			return bInitialozed && Tapjoy.isConnected() ?"True":"False";
		}
		else  if(command.startsWith("TAPJOY_FSADS:isRouteFinished"))
		{
			if( bNextRouteFSADS )
			{
				bNextRouteFSADS=false;
				return "True";
			}
			return "False";
		}
		else  if(command.startsWith("GPBP: "))
		{
			// product id, price and currency arrive Base64 encoded
			String []lines=command.split(" ");
			
			if(lines.length == 4)
			{
				byte []decodedBytes = Base64.decode(lines[1], Base64.DEFAULT);
				String productId="";
				try {
					productId = new String(decodedBytes,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
							
				
				decodedBytes = Base64.decode(lines[2], Base64.DEFAULT);
				String price="";
				try {
					price = new String(decodedBytes,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				decodedBytes = Base64.decode(lines[3], Base64.DEFAULT);
				String currency="";
				try {
					currency = new String(decodedBytes,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				Tapjoy.trackPurchase(productId, price ,currency, null);
				
			}
		}
		
		return "false";
	}
	
	@Override
	public void onDestroy() {
	}

	@Override
	public void onResume() {
		// Collects any currency earned while the app was in the background.
		updateBalance();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		Tapjoy.onActivityStart(m_activity);
	}
	
	@Override
	public void onActivityResult(IGameActivity activity, int requestCode,int resultCode, Intent data)
	{
	}

	@Override
	public void onStop() {
		Tapjoy.onActivityStop(m_activity);
	}

	@Override
	public void onConnectFailure() {
		// A failed connect ends both routes so that neither polling loop waits forever.
		bNextRouteVideo=true;
		placementVideoADSReqested=false;
		
		
		bNextRouteFSADS=true;
		placementFSADSReqested=false;
	}
	
	public void initUserID()
	{
		String userIDTypeName = NativeMethods.executeCommand("getCVar g_tapJoyUserIDType", null);
		
		// A user ID is set only when the configured type equals "getAPNClientID", ignoring case;
		// any other value leaves the Tapjoy user ID unchanged.
		if( userIDTypeName.compareToIgnoreCase("getAPNClientID")==0 )
		{	
			
			String userID = NativeMethods.executeCommand("GCM:getAPNClientID", null);
			
			Tapjoy.setUserID(userID);
			userIDSetted=userID;
		}
	}
	
	
	@Override
	public void onConnectSuccess() {
		initUserID();
		
		// Currency earned during play is spent and granted right away, and the game also receives
		// "CMDSTR#TAPJOY:earned<amount>", for example "CMDSTR#TAPJOY:earned10".
		Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener()
		{
			 @Override
			 public void onEarnedCurrency(String currencyName, final int amount)
			 {       		   
						reward(amount);		
						NativeMethods.executeCommand("CMDSTR#TAPJOY:earned" + Integer.toString(amount), null);        		               			          
			 }
		});
	
		updateBalance();
		
		String VideoADSPlacement = NativeMethods.executeCommand("getCVar g_tapJoyVideoADSPlacement", null) ;
		// An empty placement cvar leaves placementVideoADS null, so the video polls report "False"
		// and end the route.
		if(VideoADSPlacement.length()!=0)
		{	
			placementVideoADS=new TJPlacement(this.m_activity, VideoADSPlacement, new TJPlacementListener()
				{
		        	@Override
		        	public void onContentReady(TJPlacement placement){
		        		placementVideoADSRecieved=true;
		        	}
		        	
		        	@Override
		        	public void onRequestSuccess(TJPlacement placement){
		        		
		        		// The analytics event ends in "_loaded_a" when content is available and
		        		// "_loaded_n" when it is not.
		        		NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:TapJoy_Pt_" + placement.getName() + "_loaded_" + (placement!=null?(placement.isContentAvailable()?"a":"n"):"n"), null);
		        		// A successful response with no content ends the route and clears the
		        		// request flag, so the next poll asks again.
		        		if(!placement.isContentAvailable())
		        		{
		        			bNextRouteVideo = true;
		        			placementVideoADSReqested=false;
		        			placementVideoADSRecieved=false;
		        		}
		        		else
		        			 placementVideoADSRecieved=true;
		        	}
		        	
		        	@Override
		        	public void onRequestFailure(TJPlacement placement, TJError error){
		        		
		        		NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:TapJoy_Pt_" + placement.getName() + "_failed", null);
		        		
			     	   	bNextRouteVideo = true;
			     	   	placementVideoADSReqested=false;
			     	   	placementVideoADSRecieved=false;
		        	}
		        	
		        	
		        	@Override
		        	public void onContentShow(TJPlacement placement){
		        	}
		        	
		        	@Override
		        	public void onContentDismiss(TJPlacement placement){
		        		// Dismissal is when a completed video's reward is most likely to be
		        		// waiting, so the balance is checked before the game is unpaused.
		        		updateBalance();
		        		
		        		NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:TapJoy_Pt_" + placement.getName() + "_dismiss", null);
		        		
		        		NativeMethods.executeCommand("PauseAll:False", null);
		        	}
				    
		        	@Override
		        	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity){
		        	}
		        	
		        	@Override
		        	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId){
		        	}
		        	
				});
		}
		
		
		
				
		String FSADSPlacement = NativeMethods.executeCommand("getCVar g_tapJoyFSADSPlacement", null) ;
		// Mirrors the video placement with its own flags. Its dismiss callback sends no unpause,
		// because showing a full-screen ad does not pause the game.
		if(FSADSPlacement.length()!=0)
		{	
			placementFSADS=new TJPlacement(this.m_activity, FSADSPlacement, new TJPlacementListener()
			{
	        	@Override
	        	public void onContentReady(TJPlacement placement) 
	        	{
	        		placementFSADSRecieved=true;
				}

				@Override
	        	public void onRequestSuccess(TJPlacement placement) {
				
					if(!placement.isContentAvailable())
					{
						bNextRouteFSADS = true;
						placementFSADSReqested=false;
						placementFSADSRecieved=false;
					}
					else 
						placementFSADSRecieved=true;
				}
	        	
	        	@Override
	        	public void onRequestFailure(TJPlacement placement, TJError error) {
	        		
	        		NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:TapJoy_Pt_" + placement.getName() + "_failed", null);
	        		
		     	   	bNextRouteFSADS = true;
		     	   	placementFSADSReqested=false;
		     	    placementFSADSRecieved=false;
				}
	        	
	        	@Override
	        	public void onContentShow(TJPlacement placement) {				
				}
	        	
	        	@Override
	        	public void onContentDismiss(TJPlacement placement)
	        	{
	        		updateBalance();
				}
			    
	        	@Override
	        	public void onRewardRequest(TJPlacement placement, TJActionRequest request,String itemId, int quantity) 
	        	{
				}
	        	
	        	
	        	@Override
	        	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request,String productId) {
				}
			});
		}	
		
		
	}	
	

}
