// Stand-in for the Tapjoy SDK's Tapjoy class: connect (needs an SDK key and a network), the
// currency server's balance (the viewer's earn() raises it, spending lowers it) and the purchases
// tracked; answers reach the listeners on the main looper.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Tapjoy
{
	public static boolean connected=false;
	public static String sdkKey=null;
	public static String gcmSender=null;
	public static String userID=null;
	public static String currencyName="Coins";
	/** The viewer's balance on the currency server. */
	public static int balance=0;
	/** The activity between onActivityStart and onActivityStop, else null. */
	public static Activity activity=null;
	/** Each trackPurchase call's SKU details, purchase data, data signature and campaign id. */
	public static final List<String[]> purchases=new ArrayList<String[]>();
	static TJEarnedCurrencyListener earnedListener=null;
	
	static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
	
	public static void connect(Context context, String key, Hashtable<String, String> flags, final TJConnectListener listener)
	{
		connected=false;
		sdkKey=key;
		NetworkInfo network=((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Success here rests only on a non-empty key and an active network, while the SDK checks
		// the key with its servers.
		final boolean success=key!=null && key.length()!=0 && network!=null && network.isConnected();
		post(new Runnable()
		{
			public void run()
			{
				connected=success;
				if(success)
					listener.onConnectSuccess();
				else
					listener.onConnectFailure();
			}
		});
	}
	
	public static boolean isConnected()
	{
		return connected;
	}
	
	public static void setGcmSender(String senderID)
	{
		gcmSender=senderID;
	}
	
	public static void setUserID(String id)
	{
		userID=id;
	}
	
	public static void trackPurchase(String skuDetails, String purchaseData, String dataSignature, String campaignId)
	{
		// This stub only records the purchase; the SDK reports it to Tapjoy.
		purchases.add(new String[] {skuDetails, purchaseData, dataSignature, campaignId});
	}
	
	public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener)
	{
		earnedListener=listener;
	}
	
	public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener)
	{
		post(new Runnable()
		{
			public void run()
			{
				if(connected)
					listener.onGetCurrencyBalanceResponse(currencyName, balance);
				else
					listener.onGetCurrencyBalanceResponseFailure("Not connected");
			}
		});
	}
	
	public static void spendCurrency(final int amount, final TJSpendCurrencyListener listener)
	{
		post(new Runnable()
		{
			public void run()
			{
				if(!connected || amount>balance)
				{
					listener.onSpendCurrencyResponseFailure(connected?"Balance too low":"Not connected");
					return;
				}
				balance-=amount;
				listener.onSpendCurrencyResponse(currencyName, balance);
			}
		});
	}
	
	/** The viewer earns amount on the currency server; the earned listener hears it. */
	public static void earn(final int amount)
	{
		balance+=amount;
		post(new Runnable()
		{
			public void run()
			{
				if(earnedListener!=null)
					earnedListener.onEarnedCurrency(currencyName, amount);
			}
		});
	}
	
	public static void onActivityStart(Activity started)
	{
		activity=started;
	}
	
	public static void onActivityStop(Activity stopped)
	{
		activity=null;
	}
}
