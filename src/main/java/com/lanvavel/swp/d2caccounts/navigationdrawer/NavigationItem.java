/*
 * Maps each side-menu entry to a string resource for its title and a drawable for its icon, fixed
 * at compile time. The declaration order sets each constant's ordinal.
 */
package com.lanvavel.swp.d2caccounts.navigationdrawer;

import com.lanvavel.swp.d2caccounts.R;

/**
 * Navigation Drawer Menu Item names
 */
public enum NavigationItem {
	DASHBOARD(R.string.navigation_item_dashboard, R.drawable.ic_dashboard),
	MY_INVESTMENTS(R.string.navigation_item_my_investments, R.drawable.ic_my_investments),
	HMMII(R.string.navigation_item_hmmii, R.drawable.ic_hmmii),
	CHARTING(R.string.navigation_item_analytics, R.drawable.ic_charting),
	TRANSACTIONS(R.string.navigation_item_transactions, R.drawable.ic_transactions),
	GOALS(R.string.navigation_item_goals, R.drawable.ic_goals),
	PREFERENCES(R.string.navigation_item_preferences, R.drawable.ic_preference),
	PROFILE(R.string.navigation_item_profile, R.drawable.ic_profile),
	CONTACT_US(R.string.navigation_item_contact_us, R.drawable.ic_contact_us),
	GLOSSARY(R.string.navigation_item_glossary, R.drawable.ic_glossary),
	DISCLAIMER(R.string.navigation_item_disclaimer, R.drawable.ic_disclaimer),
	LOG_OUT(R.string.navigation_item_log_out, R.drawable.ic_log_out);

	private int titleResId;
	private int iconResId;

	/**
	 * Both resource ids are stored once here and only read back through the getters.
	 */
	NavigationItem(int titleResId, int iconResId) {
		this.titleResId = titleResId;
		this.iconResId = iconResId;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public int getIconResId() {
		return iconResId;
	}
}
