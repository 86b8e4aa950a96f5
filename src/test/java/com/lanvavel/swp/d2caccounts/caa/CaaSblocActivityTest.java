/*
 * Opens CaaSblocActivity from the drawer on a fixed 360 by 740 dp screen and waits for formatted
 * figures to appear. One test views the first cash access account in portrait and then as a
 * landscape table with column headers. One switches the accounts spinner to the SBLOC account and
 * checks its figures and linked accounts. One changes the type and date filters, which fetch a
 * different set of transactions.
 */
package com.lanvavel.swp.d2caccounts.caa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Cash access and SBLOC accounts of client jdoe, reached from the drawer. Values are the stand-in's sums over
 * data.json: CAA-900-301 holds 12,000 plus its transactions, SBL-700-301 has used 12,000 - 2,500 + 61.50.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class CaaSblocActivityTest {

    private static CaaSblocActivity open() {
        return AppFlow.openFromDrawer("Cash Access Accounts", CaaSblocActivity.class);
    }

    @Test
    public void cashAccessAccountShowsHeaderAndTransactionsAsListAndTable() {
        CaaSblocActivity screen = open();
        assertTrue(AppFlow.waitForText(screen, "Jane Cash Access Checking", "$15,234.27", "$5,000.00", "$25,000.00",
                "0.45%", "Payroll", "$3,200.00", "Card purchase", "-$145.67"));

        CaaSblocActivity landscape = AppFlow.turnToLandscape(screen);
        assertTrue(AppFlow.waitForText(landscape, "Type", "Date", "Description", "Amount", "Payroll", "$3,200.00"));
    }

    @Test
    public void sblocAccountShowsCommitmentUsedAmountRateAndLinkedAccounts() {
        CaaSblocActivity screen = open();
        // Waiting for "Payroll" confirms the first account has loaded. Without it, the later
        // checks that "Payroll" is absent could pass before any data arrived.
        AppFlow.waitForText(screen, "Payroll");
        Spinner accounts = screen.findViewById(R.id.accounts_spinner);
        // The SBLOC entry is found by account number through the adapter, not by a fixed spinner
        // index.
        accounts.setSelection(screen.mCaaSblocAccountsSpinnerAdapter.getPositionForItem("SBL-700-301"));

        assertTrue(AppFlow.waitForText(screen, "Commitment Amount", "$50,000.00", "Used Amount", "$9,561.50", "6.15%",
                "Jane Doe Individual", "Jane Doe Traditional IRA"));
        String shown = AppFlow.shownText(screen);
        assertFalse(shown.contains("Payroll"));
        // An SBLOC account has no transaction type filter, so the type spinner is hidden.
        assertFalse(screen.findViewById(R.id.type_spinner).isShown());
    }

    @Test
    public void typeAndDateFiltersAskForOtherTransactions() {
        CaaSblocActivity screen = open();
        AppFlow.waitForText(screen, "Payroll");

        ((Spinner) screen.findViewById(R.id.type_spinner)).setSelection(2);
        // Type index 2 selects Withdrawals, which leaves only outgoing transactions such as the
        // ATM withdrawal.
        assertTrue(AppFlow.waitForText(screen, "Withdrawals", "ATM withdrawal", "-$200.00"));
        assertFalse(AppFlow.shownText(screen).contains("Payroll"));

        ((Spinner) screen.findViewById(R.id.date_spinner)).setSelection(1);
        // Date index 1 selects the last 12 months, which brings in older withdrawals such as Check
        // 1021.
        assertTrue(AppFlow.waitForText(screen, "Last 12 Months", "ATM withdrawal", "Check 1021", "-$950.00"));
    }
}
