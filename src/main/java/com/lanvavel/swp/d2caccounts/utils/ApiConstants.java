/*
 * Holds the endpoint URLs, query and header keys, comma-separated field lists and fixed values for
 * a set of REST services, plus static helpers that make the HTTP calls. Each call method opens an
 * HttpURLConnection, passes the connection, its streams and its response code through Callback,
 * sets timeouts and headers, and writes params for write requests as a form-encoded or JSON body.
 * GET params go into the query string through getURLWithParameters. Each call method catches its
 * own exceptions and returns null on failure. The only mutable shared state is two non-final
 * static Strings.
 */
package com.lanvavel.swp.d2caccounts.utils;

import android.content.Context;

import com.syletix.apm.common.android.adk.Callback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class ApiConstants {

    /**
     * Non-final and public, so any code can reassign it at runtime; it starts as a fixed login id.
     */
    public static String SEI_LOGINID_VALUE = "DEMOUSER2";
    /**
     * Starts null and is never assigned in this class, so readers must handle null until other
     * code sets it.
     */
    public static String ENTITY_ID;
    /**
     * Base for every services/... constant below: each is HOME_URL plus a relative path, so
     * changing this moves all of them at once.
     */
    public static final String HOME_URL = "https://portal.example/api/portfolio-accounting-soa/rest/";
    /**
     * Base for the authentication endpoints from SEIGWA_SVC through RESEND_OTP, which are built by
     * appending paths to it.
     */
    public static final String ARCOT_HOME_URL = "https://login.example/";
    public static final String SEIGWA_SVC = ARCOT_HOME_URL + "ArcotMobAuthRestServices/seigwa";

    public static final String MOBPOSTRISKAPIURL = ARCOT_HOME_URL + "risk-restapi/ca/advanced-auth/risk/postEvaluate";
    public static final String USERNAME_CHECKING = ARCOT_HOME_URL + "ArcotMobAuthRestServices/downloadCredential";
    public static final String VERIFY_OTP = ARCOT_HOME_URL + "ArcotMobAuthRestServices/verifyOtp";
    public static final String RESEND_OTP = ARCOT_HOME_URL + "ArcotMobAuthRestServices/resendOtp";
    public static final String MOBTARGETURL = "https://client.example";
    public static final String PROVISIONURL = "http://issuance.example:9744/services/WebFortIssuanceSvc";
    public static final String OPT_IN_FIRM_STATUS = HOME_URL + "services/e-statement/opt-in/firm/status";
    public static final String INITIATE_ESTATEMENT = HOME_URL + "services/e-statement/change-statement-delivery-method/initiate";
    public static final String GET_STATEMENT_EVENT_LIST = HOME_URL + "services/e-statement/statement-detail-event-list";
    public static final String LOG_OUT = "https://portal.example/common/logoff/centrallogoff.html";
    public static final String READ_APP_ARGS = HOME_URL + "services/smartBanner/readAppArgs";
    /**
     * Each %s must be filled in (for instance with String.format) before the URL reaches a call
     * method, because the call methods never substitute placeholders. GET_GOAL_DETAILS takes two,
     * e.g. String.format(GET_GOAL_DETAILS, userId, goalId) fills them in path order.
     */
    public static final String GET_GOAL_LIST = HOME_URL + "services/user/%s/goallists";
    public static final String GET_PROSPECTUS_PROXY = HOME_URL + "services/entity/clientProspectusProxyDetails";
    public static final String UPDATE_PROXY = HOME_URL + "services/proxy-delivery/update-user-proxy-delivery";
    public static final String UPDATE_PROSPECTUS = HOME_URL + "services/prospectus-delivery/update-user-prospectus-delivery";
    public static final String GET_GOAL_DETAILS = HOME_URL + "services/user/%s/goal/%s";
    public static final String GET_GOAL_HEADER_DETAILS = HOME_URL + "services/user/%s/goal/%s/calculate/goalheadersummary";
    /**
     * Both %s slots here follow user/ directly with no goal/ segment between them, unlike
     * GET_GOAL_HEADER_DETAILS, so the arguments go in path order.
     */
    public static final String GET_GOAL_MARKET_VALUE_OVER_TIME = HOME_URL + "services/user/%s/%s/calculate/goalmarketvalueovertime";
    public static final String GET_GOAL_FUNDING_DETAILS = HOME_URL + "services/user/%s/goal/%s/calculate/howmygoalisfunded";
    public static final String UPDATE_PRIMARY_EMAIL = HOME_URL + "services/e-statement/update-user-primary-email";
    public static final String GET_PROFILE = HOME_URL + "services/user/%s/profile";
    public static final String GET_GAIN_LOSS = HOME_URL + "services/user/%s/calculate/gainloss_activity";
    public static final String OPT_IN_STATUS_REMOVE_EXPIRED = HOME_URL + "services/e-statement/opt-in-status-and-remove-expired-electronic-pending";
    public static final String GET_TRANSACTIONS = HOME_URL + "services/user/%s/transactionList";
    public static final String GET_ASSETS = HOME_URL + "services/user/%s/assets";
    public static final String CONSENT_FOR_ESTATEMENT = HOME_URL + "services/e-statement/consent-for-estatement";
    public static final String GET_HMMI = HOME_URL + "services/user/%s/calculate/howmymoneyisinvested";
    public static final String GET_ACCOUNTS = HOME_URL + "services/user/%s/accounts";
    public static final String GET_SBLOC = HOME_URL + "services/user/sblocDetails";
    public static final String GET_CAA = HOME_URL + "services/user/cashAccessAcc";
    public static final String GET_CAA_TRANSACTIONS = HOME_URL + "services/user/caaTransactions";
    public static final String GET_TRANSACTION_TYPES = HOME_URL + "services/user/%s/transactiontypes";
    public static final String GET_CONTACT_US = HOME_URL + "services/entity/contactUs";
    public static final String GET_FIRM_BRANDING = HOME_URL + "services/firmbranding";
    public static final String GET_ENTITY_ID = HOME_URL + "services/entities";
    public static final String GET_PERFORMANCE_CONFIG_FLAG = HOME_URL + "services/user/performanceServiceConfigFlag";
    public static final String GET_PERFORMANCE_CODE = HOME_URL + "services/user/performanceCode";
    public static final String GET_PERFORMANCE = HOME_URL + "services/user/performance";
    public static final String GET_ACCOUNT_PROFILE = HOME_URL + "services/entity/%s/accountprofiles";
    /**
     * The call methods compare method strings with equals, so callers must pass exactly these
     * upper-case values. HttpURLConnection.setRequestMethod rejects other spellings such as "post"
     * with a ProtocolException, which the call methods catch, so the result is null.
     */
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String GET = "GET";
    public static final String GET_CAA_SBLOC_ACCOUNTS = HOME_URL + "services/user/caaSblocAccounts";
    public static final String GET_CLIENT_LIST = HOME_URL + "services/entity/clientList";
    public static final String GET_OBO_FIRM_LIST = HOME_URL + "services/entity/oboFirmList";
    public static final String GET_INVESTMENTS_OVER_TIME = HOME_URL + "services/user/%s/calculate/investmentsovertime";
    public static final String GET_IRA = HOME_URL + "services/user/%s/calculate/irasummary";
    public static final String GET_RMD = HOME_URL + "services/user/%s/calculate/rmdsummary";
    public static final String GET_ISA = HOME_URL + "services/user/calculate/isacontribution";
    public static final String GET_DASHBOARD_ACCOUNTS = HOME_URL + "services/user/%s/accountslist";
    public static final String USER_ID = "userId";
    /**
     * Query key whose value is one of the comma-separated *_FIELDS lists below.
     */
    public static final String FIELDS = "fields";
    /**
     * Already ends in '=', so a token value can be appended directly without adding EQUALS.
     */
    public static final String SMTOKEN_KEY = "SMTOKEN=";
    public static final String EQUALS = "=";
    public static final String AMPERSAND = "&";
    public static final String QUESTION_MARK = "?";
    public static final String FIRM_ID = "firmId";
    public static final String ENTITY_ID_KEY = "entityId";
    public static final String ACCOUNTNUMBER = "accountNumber";
    public static final String ACCOUNTTYPE = "accountType";
    public static final String EMAIL_ADDRESS = "emailAddress";
    public static final int PROFILE_PRIMARY_FLG = 1;
    public static final String IS_FIRM_EMPLOYEE = "isFirmemployee";
    public static final String LINKED_FLAG = "linkedFlag";
    public static final String HELDAWAY_FLAG = "heldawayFlag";
    public static final String SHADOW_FLAG = "shadowFlag";
    public static final String ISLINKEDFLAG = "isLinkedflag";
    public static final String ISHELDAWAYFLAG = "isHeldAwayFlag";
    public static final String ROUNDED_FLAG = "roundedFlag";
    public static final String ISROUNDEDFLAG = "isRoundedFlag";
    public static final String ECX_ADVISOR_CSR = "ECX_Advisor_CSR";
    public static final String ISINCLUDEFEEFLG = "isIncludeFeeFlg";
    public static final String ISPORTFOLIOFLAG = "isPortfolioflag";
    public static final String ISYTDNETCHANGEFLAG = "isYtdchgInsteadUglFlag";
    public static final String ISNETCHGOVERRIDEFLAG = "isNetchgOverrideflag";
    public static final String ISGOALTARGETFLAG = "isGoalsTargetFlag";
    public static final String ISMUPRICEFLAG = "isMuPriceFlag";
    public static final String ISSITETRADINGFLAG = "isSiteTradingflag";
    public static final String ISSHADOWFLAG = "isShadowFlag";
    public static final String ISCOSTREQUIREDFLAG = "isCostRequiredFlag";
    public static final String ECX_CLIENT = "ECX_Client";
    /**
     * Header names that callServiceWithJsonObo sends, each with a fixed or stored value.
     */
    public static final String SEI_LOGINID = "sei_loginid";
    public static final String SM_UNIVERSALID = "sm_universalid";
    public static final String ROLES = "roles";
    /**
     * Header names that the JSON call methods send with fixed values.
     */
    public static final String FIRM_HEAHDER = "firmlist";
    public static final String ENV_HEADER = "envlist";
    /**
     * Comma-separated field lists meant as the FIELDS value. When used in a query,
     * getURLWithParameters encodes each comma as %2C, e.g. accountId,accountNumber becomes
     * accountId%2CaccountNumber.
     */
    public static final String ACCOUNTS_FIELDS = "accountId,accountNumber,accountName";
    public static final String GAIN_LOSS_FIELDS = "currentMarketValue,unrealizedGainLoss,unrealizedGainLossPercent,netChange_YTD";
    public static final String GAIN_LOSS_WITH_CASH_FIELDS = "currentMarketValue,totalAvlCash,unrealizedGainLoss,unrealizedGainLossPercent,netChange_YTD";
    public static final String TRANSACTIONS_FIELDS = "tradeDt,transactionType,transactionSubType,transactionDesc,transactionNetAmt,units,price,bookingBasisCd";
    public static final String ASSETS_FIELDS = "assetName,assetIdentifier,investmentCategory,price,tradedQty,unrealizedGainLoss,unrealizedGainLossPercent,estimatedAnnualIncome,marketValue,costBasis,bookingBasisCd,seiCustodyFlag";
    public static final String HMMI_FIELDS = "investmentCategory,marketValuePercent,currentMarketValue,investmentCategoryId,drillLevel,maxLevel";
    public static final String INVESTMENTS_OVER_TIME_FIELDS = "currentMarketValue,cost,month,year";
    public static final String GOAL_NAME_FIELDS = "goalId,goalName";
    public static final String ACCOUNTS = "Accounts";
    public static final String ACCOUNT_PROFILE_FIELDS = "currencyCode,goalsFlag,firmId,iraOwnFlag,rmdOwnFlag,iraLinkedFlag,rmdLinkedFlag,linkedFlag,heldAwayFlag,poId,goalsOwnFlag,goalsHeldawayFlag,goalsLinkedFlag,caaOwnFlag,caaLinkedFlag,sblocOwnFlag,sblocLinkedFlag";
    public static final String IRA_FIELDS = "accountOwnerName,linkedFlag,taxYear,allowableContribution,contributionYTD,balanceToInvest";
    public static final String RMD_FIELDS = "accountOwnerName,linkedFlag,taxYear,accountType,requiredDistribution,distributionYTD,pendingScheduledDistribution,remainingDistributionToTake";
    public static final String ISA_FIELDS = "isaAccountOwnerName,accountType,linkedFlag,taxYear,contributionLimit,contributionYTD,withdrawalsYTD,remainingContribution,contributionPercent";
    public static final String ACCOUNT = "Account";
    public static final String DASHBOARD_ACCOUNTS_FIELDS = "accountId,accountNumber,accountName,accountCategory,heldAwayBank,currentMarketValue,unrealizedGainLoss,unrealizedGainLossPercent,accountType,netChangeYTD";
    public static final String GOAL_DETAIL_FIELDS = "goalTitle,goalDescription,goalStartDate,goalEndDate,goalCurrentTotal,goalValue,goalProgressPercent,goalStartValue,netFlow,additionYTD,withdrawalYTD";
    public static final String GOAL_HEADER_DETAIL_FIELDS = "currentGoalValue,netChangeYtd,unrealizedGainLoss,unrealizedGainLossPercent,goalTargetValue";
    public static final String GOAL_MARKET_VALUE_FIELDS = "currentMarketValue,cost,month,year";
    public static final String GOAL_FUNDING_FIELDS = "accountId,accountName,accountNumber,portfolioId,portfolioName,valueAllocatedToGoal,netChangeYTD,beginningBalance,additionsYTD,withdrawalsYTD";
    public static final String CONTACT_US_FIELDS = "dsrName,dsrTitle,dsrPhoneNumber,dsrEmail";
    public static final String PROFILE_FIELDS = "clientName,homeAddress,emailAddress,phoneNumType,phoneNumber,emailType,externalPartyId";
    public static final String SERVICE_RESULT_MESSGAE = "OK";
    public static final int SERVICE_RESULT_CODE = 0;
    /**
     * Header names and values for the JSON call methods, which declare a JSON body and ask for a
     * JSON reply.
     */
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_VALUE = "application/json";
    public static final String ACCEPT_TYPE = "Accept";
    public static final String ACCEPT_TYPE_VALUE = "application/json";
    public static final String COOKIE_TYPE = "Cookie";
    public static final String APPLICATION_JSON = "application/json;charset=utf-8";
    /**
     * Content type that callService declares, matching the key=value&... body that
     * getPostParameters builds.
     */
    public static final String APPLICATION_FORM = "application/x-www-form-urlencoded;charset=utf-8";
    /**
     * Milliseconds, used for both the connect and the read timeout, so a call can block about 40
     * seconds in each phase. A timeout raises an IOException that the call methods catch, turning
     * it into a null result.
     */
    public static final int API_TIME_OUT = 40000;
    public static final String STATUS_FAILURE = "Failure";
    public static final String STATUS_SUCCESS = "Success";
    public static final String STATUS_CODE_NO_DATA = "5001";
    public static final String USER_AGENT_KEY = "User-Agent";
    public static final String ISO = "ISO-8859-1";
    public static final String DELIVERY_METHOD = "deliveryMethod";
    public static final String DELIVERY_METHOD_PRINT = "Print";
    public static final String NOT_INITIATED = "NOT_INITIATED";
    public static final String CONSENTED = "CONSENTED";
    /**
     * User-Agent value set only by callService. The JSON variants leave the connection's default
     * agent in place.
     */
    public static final String USER_AGENT_CHROME = "(Android; Mobile) Chrome";
    /**
     * Charset name for URLEncoder and for the stream readers and writers. UTF-8 is a charset every
     * Java platform must support, so the UnsupportedEncodingException handlers are not expected to
     * run.
     */
    public static final String UTF = "UTF-8";

    public static final String DELIVERY_METHOD_ELECTRONIC = "Electronic";
    public static final String CONSENT = "consent";
    public static final String ALL = "All";


    /**
     * Appends params to url as an encoded query string. The first kept entry is prefixed with '?'
     * and later ones with '&'. Entries whose value Utility.isValueNullOrEmpty flags are skipped,
     * so they neither use up the '?' nor leave an empty pair. Null or empty params return url
     * unchanged. Example: a url ending in /accounts with {userId:"a b", fields:""} gives
     * .../accounts?userId=a+b, since URLEncoder turns a space into '+'. Pairs follow the map's
     * iteration order.
     */
    public static String getURLWithParameters(String url, Map<String, String> params) {
        StringBuilder urlWithParams = new StringBuilder(url);
        // True until the first non-empty value is appended; it decides between '?' and '&' as the
        // separator.
        boolean ifStartParam = true;

        try {
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if(!Utility.isValueNullOrEmpty(value)) {
                        if (ifStartParam) {
                            urlWithParams.append(QUESTION_MARK);
                            ifStartParam = false;
                        } else {
                            urlWithParams.append(AMPERSAND);
                        }

                        // Both key and value are encoded, so '&', '=' or '?' inside them can't
                        // break the query structure. A null key makes URLEncoder throw
                        // NullPointerException, which this method does not catch.
                        urlWithParams.append(URLEncoder.encode(key, UTF));
                        urlWithParams.append(EQUALS);
                        urlWithParams.append(URLEncoder.encode(value, UTF));
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return urlWithParams.toString();
    }

    /**
     * Builds the same key=value&... encoding as getURLWithParameters, without a leading '?', for
     * use as a form body. params must be non-null because there is no null check here; callService
     * calls this only when params is non-empty. If every value is skipped, the result is an empty
     * string.
     */
    private static String getPostParameters(Map<String, String> params) {

        StringBuilder urlWithParams = new StringBuilder();

        try {
            boolean ifStartParam = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if(!Utility.isValueNullOrEmpty(value)) {
                    // The first kept pair gets no separator and each later one is preceded by '&'.
                    // For example {a:"1", b:"", c:"x y"} in that iteration order yields a=1&c=x+y.
                    if (ifStartParam)
                        ifStartParam = false;
                    else
                        urlWithParams.append(AMPERSAND);

                    urlWithParams.append(URLEncoder.encode(key, "UTF-8"));
                    urlWithParams.append(EQUALS);
                    urlWithParams.append(URLEncoder.encode(value, "UTF-8"));
                }
            }
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return urlWithParams.toString();
    }

    /**
     * Sends a form-style request and returns the body of a 200 reply, or null for any other status
     * or any exception. For GET, params go into the query string. For POST and PUT they are
     * written as a form body. For any other method they are dropped entirely. Once created, the
     * connection is disconnected in finally.
     */
    public static String callService(String method, String url, Map<String, String> params) {
        URL U = null;
        HttpURLConnection httpURLConnection = null;
        String Respose = null;
        try {
            // Uses the literal "GET", so a null method throws NullPointerException here; the broad
            // catch below turns it into a null result.
            if (method.equals("GET"))
                U = new URL(getURLWithParameters(url, params));
            else
                U = new URL(url);
            URLConnection connection = U.openConnection();
            // The connection goes to Callback.openConnection before any setting is applied. The
            // output stream, response code and input stream below are also obtained through
            // Callback rather than from the connection directly.
            Callback.openConnection(connection);
            // The cast holds only for http or https URLs. Any other scheme yields a different
            // URLConnection type, so the cast throws ClassCastException and the call returns null.
            httpURLConnection = (HttpURLConnection) connection;
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.setDoInput(true);
            // setDoOutput has to be set before connect(), because HttpURLConnection refuses to
            // change it once connected and won't hand out an output stream without it.
            if (method.equals(POST) || method.equals(PUT))
                httpURLConnection.setDoOutput(true);
            httpURLConnection.setReadTimeout(API_TIME_OUT);
            httpURLConnection.setConnectTimeout(API_TIME_OUT);
            httpURLConnection.setRequestProperty(USER_AGENT_KEY, USER_AGENT_CHROME);
            httpURLConnection.setRequestProperty(CONTENT_TYPE, APPLICATION_FORM);
            // connect() comes after every setRequestProperty call, because changing headers on a
            // connected HttpURLConnection throws IllegalStateException.
            httpURLConnection.connect();

            if (method.equals(POST) || method.equals(PUT)) {
                // With null or empty params no body is written, so a POST or PUT then goes out
                // with an empty body.
                if (params != null && params.size() > 0) {
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(Callback.getOutputStream(httpURLConnection), UTF));
                    writer.write(getPostParameters(params));
                    writer.flush();
                    // Closing the writer also closes the request output stream, which completes
                    // the body before the response code is requested.
                    writer.close();
                }
            }

            // Asking for the response code sends the request and waits for the status line,
            // bounded by the read timeout.
            int responseCode = Callback.getResponseCode(httpURLConnection);
            // Only exactly 200 is read. A 201, a 204 or an error status leaves the result null,
            // and no error body is read.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Decodes the reply as UTF-8 whatever charset the server declares.
                BufferedReader reader = new BufferedReader(new InputStreamReader(Callback.getInputStream(httpURLConnection), UTF), 8);
                StringBuilder response = new StringBuilder();
                String line = null;
                // readLine drops line terminators and the lines are appended with no separator, so
                // a multi-line reply comes back joined into a single line.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                // Assigned only after the whole body has been read, so an IOException during the
                // read leaves the result null rather than partial.
                Respose = response.toString();
            }
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException and must be caught first for this
            // to compile. All three handlers act the same way: they print the trace and leave the
            // result null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the connection on every path once it exists. If the URL failed to parse,
            // the reference is still null and nothing is released.
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return Respose;
    }

    /**
     * Same flow as callService, but a POST or PUT body is the params map serialised as one JSON
     * object. The request also carries JSON content-type and accept headers, a Cookie header from
     * Utility.getSmToken(context) and fixed firm and environment headers. GET still sends params
     * as a query string, and no User-Agent is set.
     */
    public static String callServiceWithJson(String method, String url, Map<String, String> params, Context context) {
        URL U = null;
        HttpURLConnection httpURLConnection = null;
        String Respose = null;
        try {
            if (method.equals("GET"))
                U = new URL(getURLWithParameters(url, params));
            else
                U = new URL(url);
            URLConnection connection = U.openConnection();
            Callback.openConnection(connection);
            httpURLConnection = (HttpURLConnection) connection;
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.setDoInput(true);
            if (method.equals(POST) || method.equals(PUT))
                httpURLConnection.setDoOutput(true);
            httpURLConnection.setReadTimeout(API_TIME_OUT);
            httpURLConnection.setConnectTimeout(API_TIME_OUT);
            httpURLConnection.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_VALUE);
            httpURLConnection.setRequestProperty(ACCEPT_TYPE, ACCEPT_TYPE_VALUE);
            // context is used only for this lookup of the cookie value through Utility.getSmToken.
            httpURLConnection.setRequestProperty(COOKIE_TYPE, Utility.getSmToken(context));
            httpURLConnection.setRequestProperty(FIRM_HEAHDER, "demofirm");
            httpURLConnection.setRequestProperty(ENV_HEADER, "P05");
            httpURLConnection.connect();

            if (method.equals(POST) || method.equals(PUT)) {
                if (params != null && params.size() > 0) {
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(Callback.getOutputStream(httpURLConnection), UTF));
                    // new JSONObject(map) puts each entry in as a string member, e.g.
                    // {userId:"u1"} becomes {"userId":"u1"}. Unlike the form encoders, entries
                    // with empty-string values are kept here.
                    writer.write(new JSONObject(params).toString());
                    writer.flush();
                    writer.close();
                }
            }
            // As in callService, only a 200 status leads to the body being read.
            int responseCode = Callback.getResponseCode(httpURLConnection);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(Callback.getInputStream(httpURLConnection), UTF), 8);
                StringBuilder response = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                Respose = response.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return Respose;
    }

    /**
     * Variant that takes Map<String, Object> params, so values other than strings can go into the
     * JSON body. The url is used exactly as given for every method and params never become a query
     * string. doOutput is set unconditionally, and the reply is read without the 200 check the
     * other call methods make.
     */
    public static String callServiceWithJsonNew(String method, String url, Map<String, Object> params, Context context) {
        URL U = null;
        HttpURLConnection httpURLConnection = null;
        String Respose = null;
        try {
            // No query string is built, so any parameters a GET needs must already be in url.
            U = new URL(url);
            URLConnection connection = U.openConnection();
            Callback.openConnection(connection);
            httpURLConnection = (HttpURLConnection) connection;
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setReadTimeout(API_TIME_OUT);
            httpURLConnection.setConnectTimeout(API_TIME_OUT);
            httpURLConnection.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_VALUE);
            httpURLConnection.setRequestProperty(ACCEPT_TYPE, ACCEPT_TYPE_VALUE);
            httpURLConnection.setRequestProperty(COOKIE_TYPE, Utility.getSmToken(context));
            httpURLConnection.setRequestProperty(FIRM_HEAHDER, "demofirm");
            httpURLConnection.setRequestProperty(ENV_HEADER, "P05");
            httpURLConnection.connect();

            // The body is written only when params has entries; otherwise the request is sent with
            // headers alone.
            if (params != null && params.size() > 0) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(Callback.getOutputStream(httpURLConnection)));
                writer.write(new JSONObject(params).toString());
                writer.flush();
                writer.close();
            }

            // Reached whether or not a body was written, and without looking at the status code
            // first.
            BufferedReader reader = new BufferedReader(new InputStreamReader(Callback.getInputStream(httpURLConnection), UTF), 8);
            StringBuilder response = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            Respose = response.toString();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return Respose;
    }

    /**
     * Always POSTs to url as given, with params as a JSON body, and returns the body only for
     * status 200. Besides the headers callServiceWithJson sends, it adds a fixed login id, a fixed
     * roles string, and an SM_UNIVERSALID header read from shared preferences under
     * key_obo_entity_id.
     */
    public static String callServiceWithJsonObo(String url, Map<String, String> params, Context context) {
        URL U = null;
        HttpURLConnection httpURLConnection = null;
        String Respose = null;
        try {
            U = new URL(url);
            URLConnection connection = U.openConnection();
            Callback.openConnection(connection);
            httpURLConnection = (HttpURLConnection) connection;
            // The method is fixed here, so unlike the other call methods it takes no method
            // argument.
            httpURLConnection.setRequestMethod(POST);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setReadTimeout(API_TIME_OUT);
            httpURLConnection.setConnectTimeout(API_TIME_OUT);
            httpURLConnection.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_VALUE);
            httpURLConnection.setRequestProperty(ACCEPT_TYPE, ACCEPT_TYPE_VALUE);
            httpURLConnection.setRequestProperty(COOKIE_TYPE, Utility.getSmToken(context));
            httpURLConnection.setRequestProperty(FIRM_HEAHDER, "demofirm");
            httpURLConnection.setRequestProperty(ENV_HEADER, "P05");
            httpURLConnection.setRequestProperty(SEI_LOGINID, "demoadvisor");
            // Read from shared preferences on each call and not cached, so a value stored later is
            // used by the next request.
            httpURLConnection.setRequestProperty(SM_UNIVERSALID, Utility.getSharedPrefStringData(context, "key_obo_entity_id"));
            httpURLConnection.setRequestProperty(ROLES, "CN=I08_ECX_Advisor_CSR,OU=Applications,OU=Groups,DC=corp,DC=example");
            httpURLConnection.connect();

            if (params != null && params.size() > 0) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(Callback.getOutputStream(httpURLConnection), UTF));
                // Same JSON serialisation as callServiceWithJson, so empty-string values are sent
                // rather than skipped.
                writer.write(new JSONObject(params).toString());
                writer.flush();
                writer.close();
            }
            // A status other than 200 leaves the result null without reading any body.
            int responseCode = Callback.getResponseCode(httpURLConnection);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(Callback.getInputStream(httpURLConnection), UTF), 8);
                StringBuilder response = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                Respose = response.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return Respose;
    }


    /**
     * Interface used only to hold constants. Its fields are implicitly public static final and are
     * referenced as ApiConstants.UpdateProspectus.X.
     */
    public interface UpdateProspectus {
        String PROSPECTUS_UPDATE_LIST = "prospectusUpdateList";
        String LOGGED_IN_ENTITYID = "loggedInEntityId";
        String NEW_PROSPECTUS_EMAIL = "newProspectusEmail";
    }

    /**
     * PROSPECTUS_FLAG and PROXY_FLAG are the strings "0" and "1", held as Strings so they fit the
     * Map<String, String> params the call methods take.
     */
    public interface GetProspectusProxy {
        String PROSPECTUS_PROXY_FLAG = "prospectusProxyFlag";
        String PROSPECTUS_FLAG = "0";
        String PROXY_FLAG = "1";

    }

    /**
     * Key names for an email entry; the call methods send them only as map keys, so they must
     * match the server's field names exactly.
     */
    public interface ProfileEmail {
        String PRIMARY_FLG = "primaryFlg";
        String EMAIL_TYPE = "emailType";
        String EXTERNAL_PARTY_ID = "externalPartyId";
        String EMAIL_ADDRESS_DATA = "emailAddressData";

    }

    /**
     * Parameter keys held as plain String constants for building params maps.
     */
    public interface PerformanceList {
        String ACCNUMBER = "accNumber";
        String PERFORMANCE_CODE = "performanceCode";
    }

    /**
     * Key names that the call methods, which add no names of their own, send as given in a query
     * or JSON body.
     */
    public interface CaaSblocList {
        String YEAR_FOR_FILTER = "yearforFilter";
        String TRANSACTION_TYPE = "transactionType";
        String CAA_ACCNUMBER = "caaAccNumber";
        String SBLOC_ACCNUMBER = "sblocAccNumber";
    }

    /**
     * CLIENT_USER_ID contains spaces, which URLEncoder sends as '+' when the value is placed in a
     * query string.
     */
    public interface ClientList {
        String FIRMALL = "firmAll";
        String SEARCHTYPE = "searchType";
        String CLIENT_USER_ID = "Client User ID";
    }

    /**
     * Key names held as String constants for building params maps.
     */
    public interface HMMI {
        String LEVEL_ID = "levelId";
        String PO_ID = "poId";
        String DRILL_LEVEL = "drilLevel";
    }

    public interface FirmBranding {
        String VERSION = "version";
        /**
         * Differs from the outer FIRM_ID ("firmId") only in the capital D. Inside this interface
         * the simple name FIRM_ID means this one, and the two strings are distinct keys to the
         * server.
         */
        String FIRM_ID = "firmID";
    }

    /**
     * TODATE here holds the same string as GetAssets.TODATE, so either constant produces the same
     * key.
     */
    public interface GetTransactionts {
        String FROMDATE = "fromDate";
        String TODATE = "toDate";
        String ACTIVITY_TYPE_IDENTIFIER = "activityTypeIdentifier";
    }

    /**
     * NOGROUP contains a space, which URLEncoder turns into '+' when it is sent in a query string.
     */
    public interface GetAssets {
        String ISSEICUSTODYFLAG = "isSeiCustodyFlag";
        String ISCASHASSET = "isCashAsset";
        String INVESTMENT_CATEGORY = "investmentCategory";
        String GROUPBY = "groupBy";
        String TODATE = "toDate";
        String NOGROUP = "No Group";

    }
}
