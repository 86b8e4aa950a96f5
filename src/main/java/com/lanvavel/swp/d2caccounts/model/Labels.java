/*
 * Holds a fixed set of display label strings, one field per label, each readable through a getter.
 * There are no setters or constructors, so the values can only arrive by reflection-based filling
 * such as deserialization; a label that is absent from the source stays null, and callers should
 * expect that. The field names carry no serialization annotations, so any name-based mapper must
 * use keys that match them exactly, including the capitalised names such as HMMoneyisInvested and
 * HMGoalIsFunded.
 */
package com.lanvavel.swp.d2caccounts.model;

public class Labels
{
    private String privacyPolicy;

    private String termsAndCondition;

    private String dashboard;

    private String myInvestments;

    /**
     * The getter keeps this exact capitalisation, getHMMoneyisInvested, so renaming the field
     * without the getter would break callers.
     */
    private String HMMoneyisInvested;

    private String charting;

    private String transactions;

    private String goals;

    private String HMGoalIsFunded;

    private String preferences;

    /**
     * The two linked and held-away labels keep a Label suffix in both the field and the getter,
     * unlike the other entries.
     */
    private String linkedAccountsLabel;
    
    private String heldAwayAccountLabel;

    private String profile;

    private String contactUs;

    private String glossaryofTerms;

    private String disclaimer;

    private String logout;

    private String analytics;

    private String myAccounts;

    private String library;

    private String cashAccessAccounts;

    private String netFlows;

    private String investmentPerformance;

    private String realizedGainLoss;

    public String getPrivacyPolicy()
    {
        return privacyPolicy;
    }

   

    public String getTermsAndCondition()
    {
        return termsAndCondition;
    }

    

    public String getDashboard()
    {
        return dashboard;
    }

    

    public String getMyInvestments()
    {
        return myInvestments;
    }

    

    public String getHMMoneyisInvested()
    {
        return HMMoneyisInvested;
    }

    

    public String getCharting()
    {
        return charting;
    }

    

    public String getTransactions()
    {
        return transactions;
    }

    

    public String getGoals()
    {
        return goals;
    }

    

    public String getHMGoalIsFunded() {
		return HMGoalIsFunded;
	}

	public String getPreferences()
    {
        return preferences;
    }

    

    public String getLinkedAccountsLabel()
    {
        return linkedAccountsLabel;
    }
    
    public String getHeldAwayAccountLabel() {
		return heldAwayAccountLabel;
	}

    public String getProfile()
    {
        return profile;
    }

    

    public String getContactUs()
    {
        return contactUs;
    }

    public String getGlossaryofTerms()
    {
        return glossaryofTerms;
    }

    

    public String getDisclaimer()
    {
        return disclaimer;
    }

    

    public String getLogout()
    {
        return logout;
    }

    

    public String getAnalytics()
    {
        return analytics;
    }

    
    public String getMyAccounts()
    {
        return myAccounts;
    }

    

    public String getLibrary()
    {
        return library;
    }

    

    public String getCashAccessAccounts()
    {
        return cashAccessAccounts;
    }

    

    public String getNetFlows()
    {
        return netFlows;
    }

    

    public String getInvestmentPerformance()
    {
        return investmentPerformance;
    }

    

    public String getRealizedGainLoss()
    {
        return realizedGainLoss;
    }

   
}
