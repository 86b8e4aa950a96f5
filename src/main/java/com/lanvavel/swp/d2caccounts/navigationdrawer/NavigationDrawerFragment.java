/*
 * Builds and runs the side menu: the view is set up once per creation, and the expandable list is
 * rebuilt on every resume from the label set and the feature flags in Constants. Group clicks and
 * child clicks hand a title string to the host through NavigationDrawerCallback. The exception is
 * the Preferences children, which flip shared-preference flags and then ask the host to reload
 * through IUpdateActivity. The held-away toggle first needs a one-time disclaimer to be accepted.
 * The static selectedItem and previousSelectedGroup carry the current selection and the expanded
 * group across fragment instances, so a re-created drawer restores both.
 */
package com.lanvavel.swp.d2caccounts.navigationdrawer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.Labels;
import com.lanvavel.swp.d2caccounts.model.MenuItem;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is responsible for showing navigation drawer menu i.e side menu.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

	/**
	 * Title of the last chosen entry, or null before any choice; static, so it outlives this
	 * fragment instance. updateNavDrawerHeaderUi compares it with the Profile and Contact Us
	 * labels to pick footer colours.
	 */
	public static String selectedItem = null;
	private Labels mLabels;
	private ExpandableListView listView;
	private List<MenuItem> mMenuItemList;
	private NavigationDrawerExpandableListAdapter mNavigationDrawerAdapter;
	/**
	 * Index of the single expanded group, or -1 when none is open; static so setDataToList can
	 * re-expand the same group after a rebuild.
	 */
	public static int previousSelectedGroup = -1;
	private NavigationDrawerCallback callback;
	private TextView mTxtLogout;
	private TextView mTxtContactUs;
	private TextView mTxtProfile;
	private IUpdateActivity mIUpdateActivity;
	private RelativeLayout rly_nav_drawer_parent;

	/**
	 * The host receives the label text of the chosen item, so it must compare against the same
	 * Labels values used here.
	 */
	public interface NavigationDrawerCallback {
		void onNavigationItemSelected(String itemTitle);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// The host must implement both interfaces; a failure of either cast is rethrown with
			// the same message.
			callback = (NavigationDrawerCallback) activity;
			mIUpdateActivity = (IUpdateActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Labels must be loaded before initUi, which sets footer text from them; setDataToList
		// later reads the same field.
		mLabels = Utility.getLabels(getActivity());
		initUi(view);
	}

	private void initUi(View view) {
		// set navigation title name
		TextView txtAppName = (TextView) view.findViewById(R.id.txtAppName);
		String navigationTitleName = Utility.getNavigationTitleName(getActivity());
		txtAppName.setText(navigationTitleName);

		// navigation drawer footer logout, profile and contact us
		mTxtLogout = (TextView) view.findViewById(R.id.txtLogout);
		mTxtContactUs = (TextView) view.findViewById(R.id.txtContactUs);
		mTxtProfile = (TextView) view.findViewById(R.id.txtProfile);
		// main list view of nav drawer
		listView = (ExpandableListView) view.findViewById(R.id.navigation_drawer_listview);
		// navigation drawer parent layout
		rly_nav_drawer_parent = (RelativeLayout) view.findViewById(R.id.rly_nav_drawer_parent);
		// Runs before the footer text is set, but the width change itself is posted and applied
		// only after layout.
		setDrawerWidth();

		// set text view text
		mTxtLogout.setText(mLabels.getLogout());
		mTxtContactUs.setText(mLabels.getContactUs());
		mTxtProfile.setText(mLabels.getProfile());

		// set text click listener
		mTxtLogout.setOnClickListener(this);
		mTxtContactUs.setOnClickListener(this);
		mTxtProfile.setOnClickListener(this);

		// set listeners for navigation drawer list view
		listView.setOnGroupExpandListener(mOnGroupExpandListener);
		listView.setOnGroupClickListener(mOnGroupClickListener);
		listView.setOnChildClickListener(mOnChildClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both steps run on every resume, so label or preference changes made elsewhere appear
		// when the user comes back.
		updateNavDrawerHeaderUi();
		setDataToList();
	}

	/**
	 * set list of items in drawer
	 */
	private void setDataToList() {
		// Group order in mMenuItemList must match the LinkedHashMap insertion order, because group
		// clicks index mMenuItemList by position. With every flag on, the groups are Dashboard 0,
		// Analytics 1, My Accounts 2, Goals 3, Preferences 4, Library 5. With every flag off, they
		// are Dashboard 0, Analytics 1, My Accounts 2, Library 3.
		mMenuItemList = new LinkedList<MenuItem>();
		Map<MenuItem, List<MenuItem>> mNavigationMap = new LinkedHashMap<MenuItem, List<MenuItem>>();

		// dashboard navigation menu item
		MenuItem dashboardMenuItem = new MenuItem();
		dashboardMenuItem.setTitle(mLabels.getDashboard());
		dashboardMenuItem.setIconResId(R.drawable.ic_dashboard);
		mMenuItemList.add(dashboardMenuItem);
		// A null child list marks a leaf group, which navigates directly on click.
		mNavigationMap.put(dashboardMenuItem, null);

		// analytics navigation menu item
		MenuItem analyticsMenuItem = new MenuItem();
		analyticsMenuItem.setTitle(mLabels.getAnalytics());
		analyticsMenuItem.setIconResId(R.drawable.ic_charting);
		List<MenuItem> analyticsMenuItemList = new ArrayList<MenuItem>();
		MenuItem hmmiMenuItem = new MenuItem();
		hmmiMenuItem.setTitle(mLabels.getHMMoneyisInvested());
		hmmiMenuItem.setIconResId(R.drawable.ic_charting);
		MenuItem mivotMenuItem = new MenuItem();
		mivotMenuItem.setTitle(mLabels.getCharting());
		mivotMenuItem.setIconResId(R.drawable.ic_charting);
		analyticsMenuItemList.add(hmmiMenuItem);
		analyticsMenuItemList.add(mivotMenuItem);
		// Optional third Analytics child, appended after the two fixed ones.
		if (Constants.IS_INVESTMENT_PERFORMANCE) {
			MenuItem ipMenuItem = new MenuItem();
			ipMenuItem.setTitle(mLabels.getInvestmentPerformance());
			ipMenuItem.setIconResId(R.drawable.ic_my_investments);
			analyticsMenuItemList.add(ipMenuItem);
		}
		mMenuItemList.add(analyticsMenuItem);
		mNavigationMap.put(analyticsMenuItem, analyticsMenuItemList);

		//My Accounts navigation menu item
		MenuItem myAccountsMenuItem = new MenuItem();
		myAccountsMenuItem.setTitle(mLabels.getMyAccounts());
		myAccountsMenuItem.setIconResId(R.drawable.ic_my_investments);
		List<MenuItem> myAccountsMenuItemList = new ArrayList<MenuItem>();
		MenuItem transactionsMenuItem = new MenuItem();
		transactionsMenuItem.setTitle(mLabels.getTransactions());
		transactionsMenuItem.setIconResId(R.drawable.ic_my_investments);
		MenuItem myInvestmentsMenuItem = new MenuItem();
		myInvestmentsMenuItem.setTitle(mLabels.getMyInvestments());
		myInvestmentsMenuItem.setIconResId(R.drawable.ic_my_investments);
		myAccountsMenuItemList.add(transactionsMenuItem);
		myAccountsMenuItemList.add(myInvestmentsMenuItem);
		if (Constants.IS_CAA_SBLOC) {
			MenuItem cashAccessAccountsMenuItem = new MenuItem();
			cashAccessAccountsMenuItem.setTitle(mLabels.getCashAccessAccounts());
			cashAccessAccountsMenuItem.setIconResId(R.drawable.ic_my_investments);
			myAccountsMenuItemList.add(cashAccessAccountsMenuItem);
		}
		mMenuItemList.add(myAccountsMenuItem);
		mNavigationMap.put(myAccountsMenuItem, myAccountsMenuItemList);

		// Goals menu item
		if (Constants.IS_GOALS) {
			MenuItem goalsMenuItem = new MenuItem();
			goalsMenuItem.setTitle(mLabels.getGoals());
			goalsMenuItem.setIconResId(R.drawable.ic_goals);
			mMenuItemList.add(goalsMenuItem);
			mNavigationMap.put(goalsMenuItem, null);
		}

		// Preference menu item
		MenuItem preferencesMenuItem = new MenuItem();
		preferencesMenuItem.setTitle(mLabels.getPreferences());
		preferencesMenuItem.setIconResId(R.drawable.ic_preference);
		List<MenuItem> preferencesMenuItemList = new ArrayList<MenuItem>();
		MenuItem linkedMenuItem = new MenuItem();
		linkedMenuItem.setTitle(mLabels.getLinkedAccountsLabel());
		linkedMenuItem.setIconResId(R.drawable.ic_preference);
		MenuItem heldawayMenuItem = new MenuItem();
		heldawayMenuItem.setTitle(mLabels.getHeldAwayAccountLabel());
		heldawayMenuItem.setIconResId(R.drawable.ic_preference);
		// Preferences appears only if at least one of the two flags is set. Children are always
		// ordered linked then held-away, and onChildClick maps childPosition on that same order.
		if (Constants.IS_LINKED && Constants.IS_HELDAWAY) {
			preferencesMenuItemList.add(linkedMenuItem);
			preferencesMenuItemList.add(heldawayMenuItem);
			mMenuItemList.add(preferencesMenuItem);
			mNavigationMap.put(preferencesMenuItem, preferencesMenuItemList);
		} else if (Constants.IS_LINKED) {
			preferencesMenuItemList.add(linkedMenuItem);
			mMenuItemList.add(preferencesMenuItem);
			mNavigationMap.put(preferencesMenuItem, preferencesMenuItemList);
		} else if (Constants.IS_HELDAWAY) {
			preferencesMenuItemList.add(heldawayMenuItem);
			mMenuItemList.add(preferencesMenuItem);
			mNavigationMap.put(preferencesMenuItem, preferencesMenuItemList);
		}

		// Library navigation menu item
		MenuItem libraryMenuItem = new MenuItem();
		libraryMenuItem.setTitle(mLabels.getLibrary());
		libraryMenuItem.setIconResId(R.drawable.ic_library);
		List<MenuItem> libraryMenuItemList = new ArrayList<MenuItem>();
		MenuItem gotMenuItem = new MenuItem();
		gotMenuItem.setTitle(mLabels.getGlossaryofTerms());
		gotMenuItem.setIconResId(R.drawable.ic_library);
		MenuItem disclaimerMenuItem = new MenuItem();
		disclaimerMenuItem.setTitle(mLabels.getDisclaimer());
		disclaimerMenuItem.setIconResId(R.drawable.ic_library);
		libraryMenuItemList.add(gotMenuItem);
		libraryMenuItemList.add(disclaimerMenuItem);
		mMenuItemList.add(libraryMenuItem);
		mNavigationMap.put(libraryMenuItem, libraryMenuItemList);

		// attach list to navigation adapter
		mNavigationDrawerAdapter = new NavigationDrawerExpandableListAdapter(getActivity(), mMenuItemList, mNavigationMap,
				mLabels);
		listView.setAdapter(mNavigationDrawerAdapter);
		// Restores the group that was open before the adapter was replaced.
		if (previousSelectedGroup != -1) {
			listView.expandGroup(previousSelectedGroup);
		}
	}

	/**
	 * on item clicked
	 * @param selectedMenuItem
	 */
	private void selectedNavigation(String selectedMenuItem) {
		// callback is assigned in onAttach; the check keeps calls made without it from failing.
		if (callback != null) {
			callback.onNavigationItemSelected(selectedMenuItem);
		}
	}

	private ExpandableListView.OnGroupExpandListener mOnGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			// Keeps at most one group open: expanding group 4 while group 1 is open collapses 1
			// and stores 4.
			if (previousSelectedGroup != groupPosition) {
				listView.collapseGroup(previousSelectedGroup);
			}
			previousSelectedGroup = groupPosition;
		}
	};

	private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
			//handle group click
			try {
				// A click on an already expanded group will collapse it, so the stored index is
				// cleared and the group is not re-expanded on resume.
				if (parent.isGroupExpanded(groupPosition)) {
					previousSelectedGroup = -1;
				}
				// Only groups without children navigate; groups with children just expand or
				// collapse.
				if (mNavigationDrawerAdapter.getChildrenCount(groupPosition) == 0) {
					selectedItem = mMenuItemList.get(groupPosition).getTitle();
					mNavigationDrawerAdapter.notifyDataSetChanged();
					selectedNavigation(selectedItem);
				}
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning false leaves the default expand/collapse handling to ExpandableListView.
			return false;
		}
	};

	private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
			//handle child click
			try {
				MenuItem menuItem = mNavigationDrawerAdapter.getGroup(groupPosition);
				// Preferences is found by comparing the group title with its label, not by
				// position, because its index shifts with the Goals flag.
				if (menuItem.getTitle().equals(mLabels.getPreferences())) {
					// The row's tag holds the adapter's ViewHolder, so the toggle can rewrite that
					// row's title in place.
					NavigationDrawerExpandableListAdapter.ViewHolder viewHolder = (NavigationDrawerExpandableListAdapter.ViewHolder) view.getTag();
					// Mirrors setDataToList: with both flags set, child 0 is linked and child 1 is
					// held-away; with one flag set, the single child is that item.
					if (Constants.IS_LINKED && Constants.IS_HELDAWAY) {
						switch (childPosition) {
							case 0:
								linkedPreference(viewHolder);
								break;
							case 1:
								heldawayPreference(viewHolder);
								break;
						}
					} else if (Constants.IS_LINKED) {
						linkedPreference(viewHolder);
					} else if (Constants.IS_HELDAWAY) {
						heldawayPreference(viewHolder);
					}
				} else {
					// Every other child navigates by its own title and becomes the new selection.
					MenuItem item = mNavigationDrawerAdapter.getChild(groupPosition, childPosition);
					selectedItem = item.getTitle();
					mNavigationDrawerAdapter.notifyDataSetChanged();
					selectedNavigation(selectedItem);
				}
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	};

	/**
	 * update title and shared preference flag of Linked Accounts
	 * @param viewHolder
	 */
	private void linkedPreference(NavigationDrawerExpandableListAdapter.ViewHolder viewHolder) {
		// Closes the drawer first; the host is cast to BaseNavigationDrawerActivity, so it must
		// extend that class.
		if (getActivity() != null) {
			((BaseNavigationDrawerActivity) getActivity()).closeDrawerIfOpen();
		}

		// Flips the stored flag. If it was false, it becomes true and the row reads the hide text
		// plus the label; otherwise it reads the show text plus the label.
		boolean isLinked = !Utility.getSharedPrefBooleanData(getActivity(), "key_linked");
		Utility.setSharedPrefBooleanData(getActivity(), "key_linked", isLinked);
		String selectedLabel = mLabels.getLinkedAccountsLabel();
		if (isLinked) {
			String showText = Utility.getResourceString(getActivity(), R.string.hide) + " " + selectedLabel;
			viewHolder.title.setText(showText);
			D2CApplication.getInstance().sendUserAction(getString(R.string.menu_option_selected, showText));
		} else {
			String hideText = Utility.getResourceString(getActivity(), R.string.show) + " " + selectedLabel;
			viewHolder.title.setText(hideText);
			D2CApplication.getInstance().sendUserAction(getString(R.string.menu_option_selected, hideText));
		}
		// Records that the user changed this setting; the held-away path writes no such flag.
		Utility.setSharedPrefBooleanData(getActivity(), "key_linked_user_changed", true);
		// Marks the label as selected, redraws the list and footer, then asks the host to reload
		// its data.
		selectedItem = selectedLabel;
		mNavigationDrawerAdapter.notifyDataSetChanged();
		updateNavDrawerHeaderUi();
		if (mIUpdateActivity != null) {
			mIUpdateActivity.updateData();
		}
	}

	/**
	 * update title and shared preference flag of held away accounts
	 * show/hide held away accounts based on its button
	 * @param viewHolder
	 */
	private void heldawayPreference(NavigationDrawerExpandableListAdapter.ViewHolder viewHolder) {
		if (getActivity() != null) {
			((BaseNavigationDrawerActivity) getActivity()).closeDrawerIfOpen();
		}
		// The disclaimer flag is written only on Agree, so after Cancel the dialog appears again
		// on the next tap.
		if (isHeldAwayNotFirstTime()) {
			updateHeldAway(viewHolder);
		} else {
			showHeldAwayDisclaimerDialog(viewHolder);
		}
	}

	/**
	 * Checking preference of heldaway accounts check box is checked first time or not
	 * @return true / false based on key shared preferences
	 */
	private boolean isHeldAwayNotFirstTime() {
		return Utility.getSharedPrefBooleanData(getActivity(), "key_heldaway_dialog");
	}

	/**
	 * Shows disclaimer on heldaway accounts selection
	 * @param viewHolder
	 */
	private void showHeldAwayDisclaimerDialog(final NavigationDrawerExpandableListAdapter.ViewHolder viewHolder) {
		// Not cancelable by back or outside touch, so Cancel and Agree are the only ways to close
		// it.
		final Dialog dialogHeldAwayDisclaimer = new Dialog(getActivity());
		dialogHeldAwayDisclaimer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogHeldAwayDisclaimer.setContentView(R.layout.dialog_heldaway_disclaimer);
		dialogHeldAwayDisclaimer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogHeldAwayDisclaimer.setCancelable(false);
		dialogHeldAwayDisclaimer.setCanceledOnTouchOutside(false);

		final TextView txtDisclaimer = (TextView) dialogHeldAwayDisclaimer.findViewById(R.id.txtDisclaimer);
		final TextView txtHeldaway = (TextView) dialogHeldAwayDisclaimer.findViewById(R.id.txt_heldaway);
		final TextView txtCancel = (TextView) dialogHeldAwayDisclaimer.findViewById(R.id.txt_cancel);
		final TextView txtAgree = (TextView) dialogHeldAwayDisclaimer.findViewById(R.id.txt_agree);

		txtDisclaimer.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
		// Body text is read from a raw resource; a read failure leaves it empty rather than
		// closing the dialog.
		txtHeldaway.setText(getDisclaimerText());

		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				// Cancel only dismisses; no preference or row text changes.
				dialogHeldAwayDisclaimer.dismiss();
				Callback.onClick_EXIT();
			}
		});
		txtAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				// Stores acceptance before toggling, so later taps go straight to updateHeldAway.
				Utility.setSharedPrefBooleanData(getActivity(), "key_heldaway_dialog", true);
				updateHeldAway(viewHolder);
				dialogHeldAwayDisclaimer.dismiss();
				Callback.onClick_EXIT();
			}
		});

		dialogHeldAwayDisclaimer.show();
		Utility.vibrateWhenAda(getActivity());
	}

	/**
	 * update title and shared preference flag of held away accounts
	 * show/hide held away accounts based on its button
	 *
	 * @param viewHolder
	 */
	private void updateHeldAway(NavigationDrawerExpandableListAdapter.ViewHolder viewHolder) {
		// save preferences
		boolean isHeldaway = !Utility.getSharedPrefBooleanData(getActivity(), "key_heldaway");
		Utility.setSharedPrefBooleanData(getActivity(), "key_heldaway", isHeldaway);
		String selectedLabel = mLabels.getHeldAwayAccountLabel();
		if (isHeldaway) {
			String showText = Utility.getResourceString(getActivity(), R.string.hide) + " " + selectedLabel;
			viewHolder.title.setText(showText);
			D2CApplication.getInstance().sendUserAction(getString(R.string.menu_option_selected, showText));
		} else {
			String hideText = Utility.getResourceString(getActivity(), R.string.show) + " " + selectedLabel;
			viewHolder.title.setText(hideText);
			D2CApplication.getInstance().sendUserAction(getString(R.string.menu_option_selected, hideText));
		}

		// As with the linked toggle, the label becomes the selection, the list and footer redraw,
		// and the host reloads.
		selectedItem = selectedLabel;
		mNavigationDrawerAdapter.notifyDataSetChanged();
		updateNavDrawerHeaderUi();
		if (mIUpdateActivity != null) {
			mIUpdateActivity.updateData();
		}
	}

	/**
	 * get disclaimer text from raw file
	 *
	 * @return disclaimer text
	 */
	private String getDisclaimerText() {
		// Stays empty if opening or reading fails, and both exception branches only print the
		// trace.
		String disclaimerText = "";
		BufferedReader reader = null;
		try {
			InputStream is = getActivity().getResources().openRawResource(R.raw.heldaway_disclaimer);
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line, the last included, gets a trailing newline.
				sb.append(line).append('\n');
			}
			disclaimerText = sb.toString();
		} catch (IOException io) {
			io.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the wrapped resource stream; a close failure is only
			// printed.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException io) {
					io.printStackTrace();
				}
			}
		}
		return disclaimerText;
	}

	@Override
	public void onClick(View v) {
		Callback.onClick_ENTER(v);
		// Profile and Contact Us become the selection, get highlighted, navigate and collapse any
		// open group. Logout only notifies the host and leaves the selection and highlight
		// unchanged.
		switch (v.getId()) {
			case R.id.txtProfile:
				selectedItem = mLabels.getProfile();
				updateNavDrawerHeaderUi();
				selectedNavigation(selectedItem);
				closeGroups();
				break;
			case R.id.txtContactUs:
				selectedItem = mLabels.getContactUs();
				updateNavDrawerHeaderUi();
				selectedNavigation(selectedItem);
				closeGroups();
				break;
			case R.id.txtLogout:
				selectedNavigation(mLabels.getLogout());
				break;
		}
		Callback.onClick_EXIT();
	}

	/**
	 * colapse the list of nav drawer
	 */
	private void closeGroups() {
		// Collapses the stored group if there is one, then clears the index in either case.
		if (previousSelectedGroup != -1) {
			listView.collapseGroup(previousSelectedGroup);
		}
		previousSelectedGroup = -1;
	}

	/**
	 * change color for selected views
	 */
	private void updateNavDrawerHeaderUi() {
		// Only Contact Us and Profile have a selected colour; any other selection, or null, gives
		// both the normal background.
		if (selectedItem != null && selectedItem.equals(mLabels.getContactUs())) {
			mTxtContactUs.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.drawer_item_selected_bg_color));
		} else {
			mTxtContactUs.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.drawer_icons_bg_color));
		}
		if (selectedItem != null && selectedItem.equals(mLabels.getProfile())) {
			mTxtProfile.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.drawer_item_selected_bg_color));
		} else {
			mTxtProfile.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.drawer_icons_bg_color));
		}
	}

	/**
	 * Modifying the width of Navigation Drawer
	 */
	private void setDrawerWidth() {
		//This causes the view to be placed at the bottom of the UI thread's queue.
		// So the code will be run after the views are drawn
		rly_nav_drawer_parent.post(new Runnable() {
			@Override
			public void run() {
				// The cast assumes the parent of this layout is a DrawerLayout.
				DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) rly_nav_drawer_parent.getLayoutParams();
				// Where you select the value depends to the size you want to use
				// to the width of the layout related to his layout params.
				params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.1 * 8.5);
				// Then set the new Layout params to your required layout view
				rly_nav_drawer_parent.setLayoutParams(params);
			}
		});
	}
}
