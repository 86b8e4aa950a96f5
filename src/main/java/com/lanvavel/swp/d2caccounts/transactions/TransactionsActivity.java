/*
 * Runs the transactions screen for one investment account, with account, type and date filters, a
 * gain/loss heading, search and pull-to-refresh. On create it restores saved filters and reads the
 * linked and held-away flags. It then sends Volley GET requests for transaction types and
 * accounts. The accounts response fills the account spinner, and choosing an account requests
 * gain/loss figures and rebuilds the list fragment. All three spinners share one listener that
 * updates the filter fields and replaces the fragment: portrait gets TransactionsFragment and
 * landscape gets TransactionsTableFragment. The chosen account is shared through
 * D2CApplication.SELECTED_ACCOUNT, and every request is queued under TAG so onDestroy can cancel
 * them together.
 */
package com.lanvavel.swp.d2caccounts.transactions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syletix.apm.common.android.adk.Callback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.accounts.AccountsSpinnerAdapter;
import com.lanvavel.swp.d2caccounts.accounts.RotationHintFragment;
import com.lanvavel.swp.d2caccounts.glossary.GlossaryOverlayFragment;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.model.AccountList;
import com.lanvavel.swp.d2caccounts.model.GainLossModel;
import com.lanvavel.swp.d2caccounts.model.TransactionTypesModel;
import com.lanvavel.swp.d2caccounts.navigationdrawer.BaseNavigationDrawerActivity;
import com.lanvavel.swp.d2caccounts.navigationdrawer.IUpdateActivity;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.ColorUtils;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransactionsActivity extends BaseNavigationDrawerActivity implements IUpdateActivity {
	/**
	 * Tag given to each of the three Volley requests queued here, so onDestroy can cancel them as
	 * a group; it is also passed to the glossary overlay.
	 */
	public static final String TAG = "TransactionsActivity";
	/**
	 * Builds a plain explicit intent with no extras, so the screen's starting account comes from
	 * D2CApplication.SELECTED_ACCOUNT or the first account returned, not from the caller.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, TransactionsActivity.class);
	}
	
	/**
	 * Account whose data is shown; saved under ARG_ACCOUNT and copied into
	 * D2CApplication.SELECTED_ACCOUNT whenever the user picks one in the spinner.
	 */
	private Account mSelectedAccount;
	/**
	 * Search text handed to the current fragment by loadData; clearSearchView sets it back to null
	 * on every spinner change, refresh and state save.
	 */
	private String mQuery;
	/**
	 * Type filter taken from the type spinner; null is logged as All in analytics, and the value
	 * is reselected through getPositionForItem when the types list arrives.
	 */
	private String mSelectedType;
	/**
	 * Index into the transaction_date_filter string array, not a date; 0 selects the first entry
	 * until the user or a saved state picks another.
	 */
	private int mSelectedDateIndex = 0;
	private Spinner accountsSpinner, typeSpinner, dateSpinner;
	/**
	 * Fragment last placed in transactions_content_frame; it is replaced with a new instance on
	 * each account or filter change, so it always carries the filters current at that moment.
	 */
	private Fragment currentFragment;
	private AccountsSpinnerAdapter accountsSpinnerAdapter;
	private TransactionsTypeSpinnerAdapter typeSpinnerAdapter;
	private TransactionsDateSpinnerAdapter dateSpinnerAdapter;
    public LinearLayout mLlyParent;
	private SearchView mSearchView;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Callback is told before super.onCreate, the same order every lifecycle override in this
		// class uses.
		Callback.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transactions);
		// Filters are restored before initUi, because setDataToDateSpinners reads
		// mSelectedDateIndex and updateTypeFilterSpinner later reads mSelectedType.
		if (savedInstanceState != null) {
			mSelectedAccount = savedInstanceState.getParcelable("ARG_ACCOUNT");
			mSelectedType = savedInstanceState.getString("EXTRA_SELECTED_TYPE");
			mSelectedDateIndex = savedInstanceState.getInt("EXTRA_SELECTED_DATE");
		}

		// The flags must be read before any request is built, because getAccountsData and
		// getGainLossData put them into the query string.
		updateLinkedAndHeldAway();
		initUi();
		// With no network, neither the types request nor the accounts request is sent, and the
		// spinners stay empty until a refresh or updateData.
		if (Utility.isNetworkAvailable(this)) {
			getTransactionTypesData();
			getAccountsData();
		} else {
			Utility.showDialog(this, R.string.internet_connection);
		}
	}
	
	@Override
	protected void onStart() {
		Callback.onStart(this);
		super.onStart();
		// Runs on every start, so the orientation-specific layout is applied again each time the
		// screen becomes visible.
		updateAppBarTitle(mLabels.getTransactions());
		updateUI();
	}

	private void initUi() {
        
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull reloads accounts, and the accounts response then triggers the gain/loss request
        // and the fragment rebuild.
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

		// The compact heading stays hidden until collapseView shows it in response to scrolling.
		findViewById(R.id.collapsed_accounts_heading_layout).setVisibility(View.GONE);

		mLlyParent = (LinearLayout) findViewById(R.id.llyParent);
		mSearchView = (SearchView) findViewById(R.id.searchView);
		mSearchView.setOnQueryTextListener(mOnQueryTextListener);
		// Search starts hidden; only onScrollChanged shows it, when the header expands again.
		showSearchView(false);
		
		accountsSpinner = (Spinner) findViewById(R.id.accounts_spinner);
		typeSpinner = (Spinner) findViewById(R.id.type_spinner);
		dateSpinner = (Spinner) findViewById(R.id.date_spinner);
		// One listener serves all three spinners and tells them apart by the parent view id.
		accountsSpinner.setOnItemSelectedListener(onAccountSelectedListener);
		typeSpinner.setOnItemSelectedListener(onAccountSelectedListener);
		dateSpinner.setOnItemSelectedListener(onAccountSelectedListener);		
		
		// Each spinner gets the primary colour at 80 percent alpha.
		accountsSpinner.setBackgroundColor(ColorUtils.adjustAlpha(ContextCompat.getColor(this, R.color.primary), 0.8f));
		typeSpinner.setBackgroundColor(ColorUtils.adjustAlpha(ContextCompat.getColor(this, R.color.primary), 0.8f));
		dateSpinner.setBackgroundColor(ColorUtils.adjustAlpha(ContextCompat.getColor(this, R.color.primary), 0.8f));

		// Date choices come from local resources, so this spinner is filled at once; the type and
		// account spinners wait for server responses.
		setDataToDateSpinners();

		// Passing true still leaves refresh disabled in landscape, because enableRefresh also
		// checks the orientation.
		enableRefresh(true);
	}
	private void setDataToDateSpinners(){
		String[] dateArrayData = getResources().getStringArray(R.array.transaction_date_filter);
		dateSpinnerAdapter = new TransactionsDateSpinnerAdapter(this, dateArrayData);
		dateSpinner.setAdapter(dateSpinnerAdapter);
		// Restores the saved date choice, or the first entry when nothing was saved.
		dateSpinner.setSelection( mSelectedDateIndex );
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Search text is dropped rather than saved, so after recreation the list starts
		// unfiltered.
		clearSearchView();
		outState.putParcelable("ARG_ACCOUNT", mSelectedAccount);
		outState.putString("EXTRA_SELECTED_TYPE", mSelectedType );
		outState.putInt("EXTRA_SELECTED_DATE", mSelectedDateIndex );
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Switches between the landscape layout, where status bar, toolbar, account spinner and
	 * heading are hidden, and the portrait layout, where expandView restores them. The list
	 * fragment's scroll callback is turned off first, before header visibility changes. Exceptions
	 * are only printed, so a missing view leaves the layout partly updated.
	 */
	private void updateUI() {
		try {
			if (currentFragment != null && currentFragment instanceof TransactionsFragment)
				((TransactionsFragment) currentFragment).disableScrollviewCallback();
			
			if (isLandscape()) {
				isStatusBar(false);
				toolbar.setVisibility(View.GONE);
				findViewById(R.id.accounts_spinner_layout).setVisibility(View.GONE);
				findViewById(R.id.accounts_heading_layout).setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.transactions_spinner_layout).getLayoutParams();
				// In landscape the top margin reuses the bottom-margin dimension, so the filter
				// row gets equal spacing above and below once the heading is gone.
				params.topMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_bottom);
				params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_bottom);
				params.leftMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_left);
				params.rightMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_right);
				findViewById(R.id.transactions_spinner_layout).setLayoutParams(params);
			} else {
				isStatusBar(true);
				expandView();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.transactions_spinner_layout).getLayoutParams();
				// Portrait uses the separate top-margin dimension, because the account heading
				// sits above the filter row again.
				params.topMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_top);
				params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_bottom);
				params.leftMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_left);
				params.rightMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_right);
				findViewById(R.id.transactions_spinner_layout).setLayoutParams(params);
			}
			// Checked on every updateUI call, but the preference flag limits it to one showing.
			showRotationHintIfNecessary();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}

	/**
	 * Shows the rotation hint overlay only in portrait and only while key_transactions_hint is
	 * false. The flag is written as true right after the commit, so later calls skip it until the
	 * preference is cleared.
	 */
	private void showRotationHintIfNecessary() {
		if (!isLandscape()) {
			boolean isShow = Utility.getSharedPrefBooleanData(this, "key_transactions_hint");
			if (!isShow) {
				RotationHintFragment rotationHintFragment = RotationHintFragment.newInstance();
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.content_container, rotationHintFragment, "RotationHintFragment");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				// Adding to the back stack lets the back button remove the hint without leaving
				// the screen.
				ft.addToBackStack(null);
				ft.commit();
				Utility.setSharedPrefBooleanData(this, "key_transactions_hint", true);
			}
		}
	}

	private final OnItemSelectedListener onAccountSelectedListener = new OnItemSelectedListener() {
	
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Callback.onItemSelected_ENTER(view, position);
			switch (parent.getId()) {
			case R.id.accounts_spinner:
				// The choice is published to D2CApplication.SELECTED_ACCOUNT, which
				// setDataToAccountSpinner prefers over the first account on the next accounts
				// load.
				mSelectedAccount = accountsSpinnerAdapter.getItem(position);
				D2CApplication.SELECTED_ACCOUNT = mSelectedAccount;
				updateUI();
				// A new account needs new gain/loss figures and a new fragment; getDependentData
				// does both.
				getDependentData();
				break;
			case R.id.type_spinner:
				mSelectedType = typeSpinnerAdapter.getItem(position);
				// Type and date changes only rebuild the fragment; gain/loss is not fetched again
				// because its query has no type or date parameter.
				updateCurrentFragment();
				//Analytics
				D2CApplication.getInstance().sendUserAction( getString( R.string.transaction_type_filter_change, (mSelectedType != null ? mSelectedType : "All"), mLabels.getTransactions() ) );
				break;
			case R.id.date_spinner:
				// The stored value is the spinner position, which is also the index used to read
				// the label back for analytics.
				mSelectedDateIndex = position;
				updateCurrentFragment();		
				//Analytics
				D2CApplication.getInstance().sendUserAction( getString( R.string.transaction_time_horizon_filter_change, dateSpinnerAdapter.getItem(mSelectedDateIndex), mLabels.getTransactions() ) );
				break;
			}
			// Any spinner change clears the search text, because the rebuilt fragment is created
			// without a query.
			clearSearchView();
			// EXIT is reached after every branch, including ids matched by no case.
			Callback.onItemSelected_EXIT();
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	/**
	 * Parses the body with Gson. A success status with a non-empty list fills the type spinner; a
	 * no-data status shows a fixed toast; any other status shows the server's error text. A
	 * JsonSyntaxException, meaning the body is not the expected JSON, sends the user to login.
	 * Progress is cleared in finally on every path.
	 */
	private Listener<String> transactionTypesResponseListener = new Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				Gson gson = new GsonBuilder().serializeNulls().create();
				TransactionTypesModel typesModel = gson.fromJson(response, TransactionTypesModel.class);
				// An empty or null list is treated like a failure, so the type spinner keeps
				// whatever adapter it had, or none.
				if ( Utility.isStatusSuccess(typesModel) && typesModel.getTransactionTypes() != null && typesModel.getTransactionTypes().size() > 0) {
					List<String> typesModelList = typesModel.getTransactionTypes();
					updateTypeFilterSpinner(typesModelList);
				} else {
					if ( Utility.isStatusNoData(typesModel) ) {
						Utility.showToastMessage(TransactionsActivity.this, R.string.transaction_type_error);
					} else {
						Utility.showToastMessage(TransactionsActivity.this, typesModel.getErrorText());
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				Utility.navigateToLogin(TransactionsActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				updateProgress(false);
			}
		}
	};
	/**
	 * Network or HTTP failure hides progress and leaves it to Utility.showUnAuthErrorDialog to
	 * react to the error.
	 */
	private ErrorListener transactionTypesErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			updateProgress(false);
			Utility.showUnAuthErrorDialog(volleyError, TransactionsActivity.this);
		}	
	};
	
	/**
	 * Same parse and status handling as the types listener, except that failure also clears the
	 * screen through updateWithNoData, and accountList is checked for null before its status is
	 * read.
	 */
	private Listener<String> accountsResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				Gson gson = new GsonBuilder().serializeNulls().create();
				AccountList accountList  = gson.fromJson(response, AccountList.class);
				if ( Utility.isStatusSuccess(accountList) && accountList.getInvAccountsList() != null && accountList.getInvAccountsList().size() > 0) {
					List<Account> accounts = accountList.getInvAccountsList(); 
					// Accounts missing an id, number or name, as judged by
					// Utility.isValueNullOrEmpty, are replaced with null rather than removed. This
					// keeps the indices stable during the loop. For example, [A, B with empty
					// name, C] becomes [A, null, C].
					for ( int i=0; i<accounts.size(); i++ ){
						Account account = accounts.get(i);
						// The id is turned into a string by concatenation so the same string check
						// can be applied to it.
						if ( Utility.isValueNullOrEmpty( account.getAccountId() + "" ) || Utility.isValueNullOrEmpty( account.getAccountNumber() ) || Utility.isValueNullOrEmpty( account.getAccountName() ) ){
							accounts.set(i, null);
						}
					}
					accountList.setInvAccountsList(accounts);
					// Removes every null in one pass, so the example above ends as [A, C]; if all
					// accounts were invalid, updateAccounts receives an empty list.
					accountList.getInvAccountsList().removeAll(Collections.singleton(null));
					updateAccounts(accountList);
				} else {
					// The spinner, headings and fragment are cleared before the toast, so figures
					// from an earlier account do not stay on screen.
					updateWithNoData();
					if ( accountList == null || Utility.isStatusNoData(accountList) ) {
						Utility.showToastMessage(TransactionsActivity.this, R.string.account_selector_error);
					} else {
						Utility.showToastMessage(TransactionsActivity.this, accountList.getErrorText());
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				Utility.navigateToLogin(TransactionsActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				updateProgress(false);
			}
		}
	};
	/**
	 * Unlike the other error listeners, this one also stops the refresh spinner, because accounts
	 * are what a pull reloads.
	 */
	private ErrorListener accountsErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			updateProgress(false);
			stopRefresh();
			Utility.showUnAuthErrorDialog(volleyError, TransactionsActivity.this);
		}
	};
	/**
	 * A success status fills both headings. Non-success leaves the headings as they were and shows
	 * either the fixed no-data toast or the server's error text.
	 */
	private Listener<String> gainLossResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				Gson gson = new GsonBuilder().serializeNulls().create();
				GainLossModel model = gson.fromJson(response, GainLossModel.class);
				if ( Utility.isStatusSuccess(model) ) {
					updateGainLossData(model);
				} else {
					if ( Utility.isStatusNoData(model) ) {
						Utility.showToastMessage(TransactionsActivity.this, R.string.gain_loss_error);
					} else {
						Utility.showToastMessage(TransactionsActivity.this, model.getErrorText());
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				Utility.navigateToLogin(TransactionsActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				updateProgress(false);
			}
		}
	};
	/**
	 * Failure leaves the headings unchanged; only progress is hidden and the error is passed to
	 * Utility.
	 */
	private ErrorListener gainLossErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			updateProgress(false);
			Utility.showUnAuthErrorDialog(volleyError, TransactionsActivity.this);
		}	
	};
	
	/**
	 * A new adapter is built for each response, and mSelectedType is reselected so a restored or
	 * earlier choice survives a reload.
	 */
	private void updateTypeFilterSpinner(List<String> typesModelList) {
		typeSpinnerAdapter = new TransactionsTypeSpinnerAdapter(this, typesModelList);
		typeSpinner.setAdapter(typeSpinnerAdapter);
		typeSpinner.setSelection( typeSpinnerAdapter.getPositionForItem(mSelectedType));
	}
	
	/**
	 * GET for the transaction types under the entity id. It takes no query parameters, so a null
	 * map is passed. Progress is shown only after the request is queued.
	 */
	private void getTransactionTypesData() {
		String url = String.format("https://mobile.portfolio.example/api/portfolio-accounting-soa/rest/services/user/%s/transactiontypes", ApiConstants.ENTITY_ID);
		StringRequest transactionTypesRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, null), transactionTypesResponseListener, transactionTypesErrorListener) {
	    	@Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	            return Utility.getHeaders(TransactionsActivity.this);
	        }
	    };
		D2CApplication.getInstance().addToRequestQueue(transactionTypesRequest, TAG);
		updateProgress(true);
	}
	
	/**
	 * Builds the accounts GET only when a network is available. Otherwise it stops the refresh
	 * spinner so a pull does not spin forever, and shows the connection dialog.
	 */
	private void getAccountsData() {
		try {
			if (Utility.isNetworkAvailable(this)) {
				// LinkedHashMap keeps the parameters in insertion order when getURLWithParameters
				// builds the query.
				LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
				// Boolean flags travel as "1" or "0"; the portfolio and shadow flags are always
				// sent as "0".
				parameters.put("isLinkedflag", mIsLinked ? "1" : "0");
				parameters.put("isHeldAwayFlag", mIsHeldAway ? "1" : "0");
				parameters.put("isPortfolioflag", "0");
				parameters.put("isShadowFlag", "0");
				// Only the three fields that accountsResponseListener validates are requested.
				parameters.put("fields", "accountId,accountNumber,accountName");

				String url = String.format("https://mobile.portfolio.example/api/portfolio-accounting-soa/rest/services/user/%s/accounts", ApiConstants.ENTITY_ID);
				StringRequest accountsRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, parameters), accountsResponseListener, accountsErrorListener) {
			    	@Override
			        public Map<String, String> getHeaders() throws AuthFailureError {
			            return Utility.getHeaders(TransactionsActivity.this);
			        }
			    };
			    D2CApplication.getInstance().addToRequestQueue(accountsRequest, TAG);
			    updateProgress(true);
			} else {
				stopRefresh();
				Utility.showDialog(this, R.string.internet_connection);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passing a null adapter empties the account spinner. A null model blanks both headings, and
	 * the fragment is rebuilt with the current filters.
	 */
	private void updateWithNoData() {
		accountsSpinnerAdapter = null;
		accountsSpinner.setAdapter(accountsSpinnerAdapter);
		updateGainLossData(null);
		updateCurrentFragment();
	}	
	
	/**
	 * A null list or an empty list gives the same outcome: the screen is cleared and the account
	 * selector error toast is shown.
	 */
	private void updateAccounts(AccountList accountList) {
		if (accountList != null) {
			List<Account> accounts = accountList.getInvAccountsList();
			if ( accounts != null && accounts.size() > 0 ) {
				setDataToAccountSpinner(accounts);
			} else {
				updateWithNoData();
				Utility.showToastMessage(this, R.string.account_selector_error);
			}
		} else {
			updateWithNoData();
			Utility.showToastMessage(this, R.string.account_selector_error);
		}
	}
	
	/**
	 * Chooses the account to show. If D2CApplication.SELECTED_ACCOUNT is set, that account is
	 * selected by its position in the adapter; otherwise the first account is taken and published
	 * app-wide. Then gain/loss and the fragment are requested.
	 */
	private void setDataToAccountSpinner(List<Account> accounts) {
		try {
			accountsSpinnerAdapter = new AccountsSpinnerAdapter(this, accounts, false);
			accountsSpinner.setAdapter(accountsSpinnerAdapter);
			// Use the app-wide selected account if set, otherwise the first item from the list
			if (D2CApplication.SELECTED_ACCOUNT != null) {
				mSelectedAccount = D2CApplication.SELECTED_ACCOUNT;
				accountsSpinner.setSelection(accountsSpinnerAdapter.getPositionForItem(mSelectedAccount));
			} else {
				mSelectedAccount = accounts.get(0);
				D2CApplication.SELECTED_ACCOUNT = mSelectedAccount;
				accountsSpinner.setSelection(0);
			}
			// Callers pass only non-empty lists. With one account the spinner is disabled because
			// there is nothing to switch to; with three it is enabled.
			int listSize = accounts.size();
			if (listSize == 1)
				accountsSpinner.setEnabled(false);
			else if (listSize > 1){
				accountsSpinner.setEnabled(true);
			}
			getDependentData();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing once the activity is finishing, so a late response does not start requests or
	 * fragment transactions. The gain/loss request and the fragment rebuild both start here, with
	 * neither waiting for the other.
	 */
	private void getDependentData() {
		try {
			if (!isFinishing()) {
				if (Utility.isNetworkAvailable(this)) {
					getGainLossData();
					updateCurrentFragment();
				} else
					Utility.showDialog(this, R.string.internet_connection);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the drawer first, then replaces the content frame with a new fragment, so the
	 * previous list and its state are discarded.
	 */
	private void updateCurrentFragment() {
        closeDrawerIfOpen();
		currentFragment = getFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.transactions_content_frame, currentFragment).commit();
	}

	/**
	 * Portrait yields the scrolling list with refresh allowed; landscape yields the table with
	 * refresh off. Both receive the same account, flags and filters.
	 */
	private Fragment getFragment() {
		Fragment fragment;
		if (!isLandscape()) {
			enableRefresh(true);
			fragment = TransactionsFragment.newInstance(mSelectedAccount, mIsLinked, mIsHeldAway, mSelectedType, mSelectedDateIndex);
		} else {
			enableRefresh(false);
			fragment = TransactionsTableFragment.newInstance(mSelectedAccount, mIsLinked, mIsHeldAway, mSelectedType, mSelectedDateIndex);
		}
		return fragment;
	}

	/**
	 * Both headings always receive the same model; null blanks them both.
	 */
	private void updateGainLossData(GainLossModel model) {
		updateAccountsHeading(model);
		updateCollapsedAccountHeading(model);
	}
	
	/**
	 * When Constants.IS_SHOWGAINLOSS is false, the gain/loss slot shows the year-to-date net
	 * change under the ytd_change label, and the percent and arrow are hidden. When it is true, it
	 * shows unrealized gain/loss with a percent and an arrow coloured by sign. Exceptions are
	 * printed and the heading keeps whatever was set before the failure.
	 */
	private void updateAccountsHeading(GainLossModel gainLossModel) {
		try {
        	TextView gainLossValue = (TextView) findViewById(R.id.accounts_heading_gain_loss_value);
            TextView marketValue = (TextView) findViewById(R.id.accounts_heading_market_value);
            TextView totalCashValue = (TextView) findViewById(R.id.accounts_heading_total_cash_value);
            TextView gainLossPercentage = (TextView) findViewById(R.id.accounts_heading_gain_loss_percent);
            ImageView gainLossImageView = (ImageView) findViewById(R.id.accounts_heading_gain_loss_arrow);
        	if(!Constants.IS_SHOWGAINLOSS) {
	        	if (gainLossModel != null) {
	                gainLossValue.setText(FormatHelper.formatCurrency(gainLossModel.getNetChange_YTD()));
	                marketValue.setText(FormatHelper.formatCurrency(gainLossModel.getCurrentMarketValue()));
	                totalCashValue.setText(FormatHelper.formatCurrency(gainLossModel.getTotalAvlCash()));
	        	} else {
	        		gainLossValue.setText("");
	        		marketValue.setText("");
	        		totalCashValue.setText("");
	        	}
	        	TextView gainLossLabel = (TextView) findViewById(R.id.accounts_heading_gain_loss_label);
	        	gainLossLabel.setText(R.string.ytd_change);
	        	gainLossPercentage.setVisibility(View.GONE);
	        	gainLossImageView.setVisibility(View.GONE);
        	} else {
	        	if (gainLossModel != null) {
	                gainLossValue.setText(FormatHelper.formatCurrency(gainLossModel.getUnrealizedGainLoss()));
	                marketValue.setText(FormatHelper.formatCurrency(gainLossModel.getCurrentMarketValue()));
	                totalCashValue.setText(FormatHelper.formatCurrency(gainLossModel.getTotalAvlCash()));
	                gainLossPercentage.setText(FormatHelper.formatPercent((gainLossModel.getUnrealizedGainLossPercent())));
	                gainLossImageView.setVisibility(View.VISIBLE);
	                // compareTo is used instead of equals so that values differing only in scale,
	                // such as 0 and 0.00, both count as zero. For example, -12.50 compares below
	                // zero and selects the loss colour and loss arrow.
	                if (gainLossModel.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) == 0) {
	                	gainLossPercentage.setTextColor(ContextCompat.getColor(this, R.color.dark_text));
	                	gainLossImageView.setImageResource(R.drawable.arrow_no_change);
	                } else {
		                if (gainLossModel.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) > 0) {
		                	gainLossPercentage.setTextColor(ContextCompat.getColor(this, R.color.gain_text));
		                	gainLossImageView.setImageResource(R.drawable.arrow_gain_filled_small);
		                } else {
		                	gainLossPercentage.setTextColor(ContextCompat.getColor(this, R.color.loss_text));
		                	gainLossImageView.setImageResource(R.drawable.arrow_loss_filled_small);
		                }
	                }
	        	} else {
	        		gainLossValue.setText("");
	        		marketValue.setText("");
	        		totalCashValue.setText("");
	        		gainLossPercentage.setText("");
	        		gainLossImageView.setVisibility(View.GONE);
	        	}
        	}
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors updateAccountsHeading for the compact heading shown while collapsed, which has no
	 * percent view; only the arrow reflects the sign.
	 */
	private void updateCollapsedAccountHeading(GainLossModel gainLossModel) {
		try {
        	TextView gainLossValue = (TextView) findViewById(R.id.collapsed_accounts_heading_gain_loss_value);
            TextView marketValue = (TextView) findViewById(R.id.collapsed_accounts_heading_market_value);
            TextView totalCashValue = (TextView) findViewById(R.id.collapsed_accounts_heading_total_cash_value);
            ImageView gainLossImageView = (ImageView) findViewById(R.id.collapsed_accounts_heading_gain_loss_arrow);
        	if(!Constants.IS_SHOWGAINLOSS) {
	        	if (gainLossModel != null) {
	                gainLossValue.setText(FormatHelper.formatCurrency(gainLossModel.getNetChange_YTD()));
	                marketValue.setText(FormatHelper.formatCurrency(gainLossModel.getCurrentMarketValue()));
	                totalCashValue.setText(FormatHelper.formatCurrency(gainLossModel.getTotalAvlCash()));
	        	} else {
	        		gainLossValue.setText("");
	        		marketValue.setText("");
	        		totalCashValue.setText("");
	        	}
	        	TextView gainLossLabel = (TextView) findViewById(R.id.collapsed_accounts_heading_gain_loss_label);
	        	gainLossLabel.setText(R.string.ytd_change);
	        	gainLossImageView.setVisibility(View.GONE);
        	} else {
	        	if (gainLossModel != null) {
	                gainLossValue.setText(FormatHelper.formatCurrency(gainLossModel.getUnrealizedGainLoss()));
	                marketValue.setText(FormatHelper.formatCurrency(gainLossModel.getCurrentMarketValue()));
	                totalCashValue.setText(FormatHelper.formatCurrency(gainLossModel.getTotalAvlCash()));
	                gainLossImageView.setVisibility(View.VISIBLE);
	                // Same scale-independent zero test as the full heading, so 0.00 shows the
	                // no-change arrow.
	                if (gainLossModel.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) == 0) {
	                	gainLossImageView.setImageResource(R.drawable.arrow_no_change);
	                } else {
		                if (gainLossModel.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) > 0) {
		                	gainLossImageView.setImageResource(R.drawable.arrow_gain_filled_small);
		                } else {
		                	gainLossImageView.setImageResource(R.drawable.arrow_loss_filled_small);
		                }
	                }
	        	} else {
	        		gainLossValue.setText("");
	        		marketValue.setText("");
	        		totalCashValue.setText("");
	        		gainLossImageView.setVisibility(View.GONE);
	        	}
        	}
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends nothing when no account is selected yet. Otherwise it requests market value, available
	 * cash, unrealized gain/loss, its percent and the year-to-date net change for the selected
	 * account number.
	 */
	private void getGainLossData() {
		try {
			if ( mSelectedAccount != null ) {
				LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
				parameters.put("isLinkedflag", mIsLinked ? "1" : "0");
				parameters.put("isHeldAwayFlag", mIsHeldAway ? "1" : "0");
				parameters.put("isPortfolioflag", "0");
				parameters.put("isRoundedFlag", "1");
				parameters.put("isIncludeFeeFlg", "0");
				parameters.put("isNetchgOverrideflag", "0");
				parameters.put("isShadowFlag", "0");
				// Added only in year-to-date mode, matching the headings, which then display
				// getNetChange_YTD.
				if(!Constants.IS_SHOWGAINLOSS) {
					parameters.put("isYtdchgInsteadUglFlag", "1");
				}

				parameters.put("accountType", "Account");
				// The account is identified to the server by its number, not its id.
				parameters.put("accountNumber", mSelectedAccount.getAccountNumber());
				parameters.put("fields", "currentMarketValue,totalAvlCash,unrealizedGainLoss,unrealizedGainLossPercent,netChange_YTD");

				String url = String.format("https://mobile.portfolio.example/api/portfolio-accounting-soa/rest/services/user/%s/calculate/gainloss_activity", ApiConstants.ENTITY_ID);
				StringRequest gainLossRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, parameters), gainLossResponseListener, gainLossErrorListener) {
			    	@Override
			        public Map<String, String> getHeaders() throws AuthFailureError {
			            return Utility.getHeaders(TransactionsActivity.this);
			        }
			    };
			    D2CApplication.getInstance().addToRequestQueue(gainLossRequest, TAG);
			    updateProgress(true);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isLandscape(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void updateTypeFiltersUi(boolean isShow){
		if(isShow)
			findViewById(R.id.transactions_spinner_root_layout).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.transactions_spinner_root_layout).setVisibility(View.GONE);

	}

	/**
	 * Public entry for scroll positions, used only in portrait. For example, with a threshold of
	 * 120 px, scrollY 130 collapses the header, and a later scrollY of 100 expands it and shows
	 * search. The collapsed flag keeps repeated scroll events on the same side of the threshold
	 * from redoing the work.
	 */
	public void onScrollChanged(int scrollY)  {
		if (!isLandscape()) {
			float threshold = getResources().getDimension(R.dimen.my_investments_compact_threshold);
			if (scrollY > threshold && !collapsed)
				collapseView();
			else if (scrollY <= threshold && collapsed) {
				expandView();
				showSearchView(true);
			}
		}
	}

	/**
	 * True while the compact header is showing; set only by collapseView and cleared by
	 * expandView.
	 */
	private boolean collapsed = false;

	/**
	 * Hides the action bar, full heading, shadow, filter row and search, and shows the compact
	 * heading. The account spinner's margins are set to zero so it sits flush, and refresh is
	 * disabled while collapsed.
	 */
	private void collapseView() {
		try {
			collapsed = true;
			getSupportActionBar().hide();
			findViewById(R.id.accounts_spinner_shadow).setVisibility(View.GONE);
			findViewById(R.id.accounts_heading_layout).setVisibility(View.GONE);
			findViewById(R.id.collapsed_accounts_heading_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.transactions_spinner_root_layout).setVisibility(View.GONE);
			showSearchView(false);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) accountsSpinner.getLayoutParams();
			params.topMargin = 0;
			params.bottomMargin = 0;
			params.leftMargin = 0;
			params.rightMargin = 0;
			accountsSpinner.setLayoutParams(params);
			enableRefresh(false);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Undoes collapseView and restores the spinner margins from the dimensions. It does not show
	 * the search view; onScrollChanged does that after calling it.
	 */
	private void expandView() {
		try {
			collapsed = false;
			getSupportActionBar().show();
			findViewById(R.id.accounts_spinner_shadow).setVisibility(View.VISIBLE);
			findViewById(R.id.accounts_heading_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.collapsed_accounts_heading_layout).setVisibility(View.GONE);
			findViewById(R.id.transactions_spinner_root_layout).setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) accountsSpinner.getLayoutParams();
			params.topMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_top);
			params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_bottom);
			params.leftMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_left);
			params.rightMargin = getResources().getDimensionPixelSize(R.dimen.accounts_spinner_margin_right);
			accountsSpinner.setLayoutParams(params);
			enableRefresh(true);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The only menu entry this class handles is glossary; other items go to the base class.
		getMenuInflater().inflate(R.menu.glossary, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every path calls the EXIT hook before returning, so the result is kept in b until then.
		Callback.onOptionsItemSelected_ENTER(item);
		boolean b;
		switch (item.getItemId()) {
			case R.id.glossary:
				//Analytics
				D2CApplication.getInstance().sendUserAction( getString( R.string.smart_glossary_selected, mLabels.getTransactions() ) );
				showGlossaryFragment();
				b=true;
				Callback.onOptionsItemSelected_EXIT();
				return b;
			default:
				b=super.onOptionsItemSelected(item);
				Callback.onOptionsItemSelected_EXIT();
				return b;
		}
	}
	
	/**
	 * The overlay is added on top of content_container rather than replacing it, and the back
	 * stack entry lets back dismiss it.
	 */
	private void showGlossaryFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.content_container, GlossaryOverlayFragment.newInstance(false, TAG), "GlossaryOverlayFragment");
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public String getNavigationItem() {
		return mLabels.getTransactions();
	}

    /**
     * Shows the spinner, reloads accounts and clears any search; the spinner is stopped by
     * stopRefresh on failure or when there is no network.
     */
    private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
    		Callback.onRefresh_ENTER();
        	showRefresh(true);
        	getAccountsData();
        	clearSearchView();
    		Callback.onRefresh_EXIT();
        }
    };

    /**
     * true always starts the indicator; false clears it only if it is running.
     */
    private void showRefresh(boolean isRefresh) {
        if (isRefresh)
            mSwipeRefreshLayout.setRefreshing(true);
        else if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Posted to the layout's queue so the indicator is stopped on the UI thread after the work
     * already queued there.
     */
    public void stopRefresh(){
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                showRefresh(false);
            }
        });
    }
    
    /**
     * Refresh is enabled only when both the orientation is portrait and the caller asks for it;
     * every other combination disables it.
     */
    private void enableRefresh(boolean isRefresh) {
        if (!isLandscape() && isRefresh)
            mSwipeRefreshLayout.setEnabled(true);
        else
        	mSwipeRefreshLayout.setEnabled(false);
    }

	/**
	 * Reads both flags from shared preferences into the inherited fields, then shows the toast
	 * describing them.
	 */
	private void updateLinkedAndHeldAway() {
		mIsLinked = Utility.getSharedPrefBooleanData(this, "key_linked");
		mIsHeldAway = Utility.getSharedPrefBooleanData(this, "key_heldaway");
		showToastForLinkedAndHeldAway(mIsLinked, mIsHeldAway);
	}

	/**
	 * IUpdateActivity hook: rereads the flags, then reloads accounts, which cascades to gain/loss
	 * and the fragment.
	 */
	@Override
	public void updateData() {
		updateLinkedAndHeldAway();
		getAccountsData();
	}

	@Override
	protected void onDestroy() {
		// Cancels requests still queued under TAG, so their listeners do not run against a
		// destroyed activity.
		super.onDestroy();
		D2CApplication.getInstance().cancelPendingRequest(TAG);
	}

	/**
	 * Passes mQuery, which may be null, to whichever fragment type is current; with no fragment
	 * yet, nothing happens.
	 */
	public void loadData(){
		try {
			if (currentFragment != null && currentFragment instanceof TransactionsFragment) {
				((TransactionsFragment) currentFragment).updateList(mQuery);
			} else if (currentFragment != null && currentFragment instanceof TransactionsTableFragment) {
				((TransactionsTableFragment) currentFragment).updateList(mQuery);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	private OnQueryTextListener mOnQueryTextListener = new OnQueryTextListener() {
		// Submitting only logs the search and hides the keyboard; filtering has already happened
		// as the text changed.
		@Override
		public boolean onQueryTextSubmit(String query) {
			//analytics
			D2CApplication.getInstance().sendUserAction( getString( R.string.searched_with_in, query, mLabels.getTransactions() ) );
			mSearchView.clearFocus();
			return true;
		}
		@Override
		public boolean onQueryTextChange(String query) {
			// Filters on every keystroke by storing the text and calling loadData.
			mQuery = query;
			loadData();
			return true;
		}
	};
	
	/**
	 * mQuery is always reset. The text is cleared without submitting, and only while the view is
	 * visible.
	 */
	private void clearSearchView(){
		mQuery = null;
		if ( mSearchView != null && mSearchView.getVisibility() == View.VISIBLE ){
			mSearchView.setQuery("", false);
			mSearchView.clearFocus();
		}
	}
	
	public void showSearchView(boolean isShowSearchView){
		if ( isShowSearchView ){
			mSearchView.setVisibility(View.VISIBLE);
		} else {
			mSearchView.setVisibility(View.GONE);
		}
	}

	/**
	 * Like the other lifecycle overrides below, this one notifies Callback before calling super.
	 */
	@Override
	public void onPause() {
		Callback.onPause(this);
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle bundle) {
		Callback.onPostCreate(this);
		super.onPostCreate(bundle);
	}

	@Override
	public void onPostResume() {
		Callback.onPostResume(this);
		super.onPostResume();
	}

	@Override
	public void onRestart() {
		Callback.onRestart(this);
		super.onRestart();
	}

	@Override
	public void onResume() {
		Callback.onResume(this);
		super.onResume();
	}

	@Override
	public void onStop() {
		Callback.onStop(this);
		super.onStop();
	}
}
