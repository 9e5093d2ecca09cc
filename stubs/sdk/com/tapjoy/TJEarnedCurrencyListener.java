// Stand-in for the Tapjoy SDK's TJEarnedCurrencyListener: hears currency the viewer earned.
package com.tapjoy;

public interface TJEarnedCurrencyListener
{
	void onEarnedCurrency(String currencyName, int amount);
}
