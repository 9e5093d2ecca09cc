/*
 * IabHelper fills the package-private collections directly; getAllPurchases returns a new list, so
 * changing it leaves the inventory unchanged.
 */
package com.meldefen.googleplaybillingplugin.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query of the store found: the owned purchases that passed the signature check and
 * the details (JSON) of the SKUs asked for.
 */
public class Inventory {
	List<Purchase> mPurchases = new ArrayList<Purchase>();
	Map<String, String> mSkuDetails = new HashMap<String, String>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
