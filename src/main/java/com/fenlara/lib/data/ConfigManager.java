package com.fenlara.lib.data;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {

	public static final String PREF_SORT = "sortOrder";
	private Map<String, Integer> sortMap = new HashMap<String, Integer>();
	private static ConfigManager mConfigManager = null;
	public boolean updatesAvailable = false;
	
	/**
	 * The instance is created lazily on the first call and shared after that.
	 */
	public static ConfigManager getInstance() {	
		if(mConfigManager==null) {
			mConfigManager = new ConfigManager();
		}
		return mConfigManager; 
	}

	protected ConfigManager() {
		
	}

	/**
	 * A un determinato tab corrisponde un ordinamento? 
	 * @param itemClass
	 * @param sortOrder
	 */
	public void setSort(String itemClass, int sortOrder) {
		sortMap.put(itemClass, sortOrder);
	}
	
	/**
	 * Recupero l'ordinamento da mettere poi sul cursore 
	 * @param itemClass
	 * @return
	 */
	public int getSort(String itemClass) {
		// Classes with no stored sort fall back to 0.
		int sortOrder = 0;
		if(sortMap.containsKey(itemClass)) {
		     sortOrder = sortMap.get(itemClass);
		}
		return sortOrder;
	}

}
