// Backend stand-in for the app's servers (not the product's code): the portfolio-accounting calls under
// /api/portfolio-accounting-soa/rest/services/, each answered from the data file (Store) for the session's user.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static backend.Store.list;
import static backend.Store.num;
import static backend.Store.pct;
import static backend.Store.r2;
import static backend.Store.str;

/**
 * Routes a portfolio call, checks the entity against the session's user and computes the answer.
 */
final class Portfolio {

    static final String PREFIX = "/api/portfolio-accounting-soa/rest/services/";
    private static final Set<String> ENVELOPE = new HashSet<>(Arrays.asList("status", "errorCode", "errorText"));
    private static final String[] PERIODS = {"performance30Days", "performance60Days", "performance90Days", "performance6Months",
            "performance1Year", "performance3Year", "performance5Year", "performanceYTD", "performancesinceInception"};
    private static final String EMAIL = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";
    private final Store s;

    Portfolio(Store store) {
        s = store;
    }

    /** The answer to one call, or null for an unknown path. */
    synchronized JsonObject answer(JsonObject user, String path, Map<String, String> p, JsonObject body, Headers out) {
        String[] g = path.split("/");
        String id = null;
        String goal = null;
        if (g.length >= 3 && (g[0].equals("user") || g[0].equals("entity")) && !g[1].equals("calculate")) {
            id = g[1];
            g[1] = "*";
        }
        if (g.length >= 4 && g[2].equals("goal")) {
            goal = g[3];
            g[3] = "*";
        } else if (g.length == 5 && g[4].equals("goalmarketvalueovertime")) {
            goal = g[2];
            g[2] = "*";
        }
        if (id == null) {
            id = p.containsKey("entityId") ? p.get("entityId") : p.get("loggedInEntityId");
        }
        JsonObject r = route(user, String.join("/", g), id, goal, p, body, out);
        if (r != null && p.containsKey("fields")) {
            keep(r, new HashSet<>(Arrays.asList(p.get("fields").split(","))));
        }
        return r;
    }

    private JsonObject route(JsonObject user, String key, String id, String goalId, Map<String, String> p, JsonObject body, Headers out) {
        boolean advisor = "advisor".equals(str(user, "role"));
        switch (key) {
            case "entities":
                out.add("roles", advisor ? "ECX_Advisor_CSR" : "ECX_Client");
                return ok("userEntityId", num(user, "entityId"), "userType", advisor ? "Advisor" : "Client");
            case "firmbranding":
                return branding(user, p.get("firmID"), p.get("version"));
            case "user/performanceServiceConfigFlag": {
                JsonObject f = firmOf(user, p.get("firmId"));
                return f == null ? fail("Firm " + p.get("firmId") + " is unknown or not permitted")
                        : ok("performanceserviceConfigFlag", f.get("performanceService").getAsBoolean() ? 1 : 0);
            }
            case "smartBanner/readAppArgs":
                return appArgs(user, p.get("userId"));
            default:
                break;
        }
        if (id == null || !s.mayUse(user, id)) {
            return fail("Entity " + id + " is unknown or not permitted");
        }
        if (key.equals("entity/oboFirmList") || key.equals("entity/clientList")) {
            if (!advisor || !id.equals(str(user, "entityId"))) {
                return fail("Entity " + id + " is not an advisor");
            }
            return key.equals("entity/oboFirmList") ? firms(user) : clients(user, p);
        }
        JsonObject e = s.entity(id);
        if (e == null) {
            return fail("Entity " + id + " has no accounts");
        }
        List<JsonObject> acc = Store.accounts(e, p);
        switch (key) {
            case "entity/*/accountprofiles":
                return profileFlags(e, id);
            case "user/*/calculate/gainloss_activity":
                return gainLoss(acc);
            case "user/*/calculate/investmentsovertime":
                return acc.isEmpty() ? noData("No accounts found") : ok("mktValueOverTimeList", overTime(acc, null, "1".equals(p.get("isCostRequiredFlag"))));
            case "user/*/accountslist":
            case "user/*/accounts": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject a : acc) {
                    rows.add(accountRow(a));
                }
                return rows.isEmpty() ? noData("No accounts found") : ok(key.endsWith("list") ? "accountDetails" : "invAccountsList", rows);
            }
            case "user/*/calculate/irasummary":
            case "user/*/calculate/rmdsummary":
            case "user/calculate/isacontribution":
                return summaries(e, key, p);
            case "user/cashAccessAcc":
            case "user/sblocDetails":
            case "user/caaSblocAccounts":
                return cashAccounts(e, key, p);
            case "user/caaTransactions":
                return cashTransactions(e, p);
            case "user/*/calculate/howmymoneyisinvested":
                return categories(acc, p);
            case "user/*/assets":
                return holdings(acc, p);
            case "user/*/transactiontypes": {
                Set<String> types = new TreeSet<>();
                for (JsonObject a : list(e, "accounts")) {
                    for (JsonObject t : list(a, "transactions")) {
                        types.add(str(t, "type"));
                    }
                }
                return types.isEmpty() ? noData("No transaction types") : ok("transactionTypes", new ArrayList<>(types));
            }
            case "user/*/transactionList":
                return transactions(acc, p);
            case "user/performanceCode":
            case "user/performance":
                return performance(e, key, p);
            case "user/*/goallists":
            case "user/*/goal/*":
            case "user/*/*/calculate/goalmarketvalueovertime":
            case "user/*/goal/*/calculate/goalheadersummary":
            case "user/*/goal/*/calculate/howmygoalisfunded":
                return goals(e, key, goalId, p);
            case "user/*/profile": {
                JsonObject pr = e.getAsJsonObject("profile");
                return ok("clientName", pr.get("clientName"), "homeAddress", pr.get("homeAddress"), "emailAddress", email(id),
                        "phoneDetails", pr.get("phoneDetails"), "emailType", pr.get("emailType"), "externalPartyId", pr.get("externalPartyId"));
            }
            case "entity/contactUs":
                return list(e, "contacts").isEmpty() ? noData("No advisor contacts") : ok("contacts", e.get("contacts"));
            default:
                return delivery(user, e, id, key, p, body);
        }
    }

    private JsonObject branding(JsonObject user, String firmId, String version) {
        JsonObject f = firmOf(user, firmId);
        if (f == null) {
            return fail("Firm " + firmId + " is unknown or not permitted");
        }
        JsonObject b = f.getAsJsonObject("branding");
        if (str(b, "version").equals(version)) {
            // Branding text as a string tells the app to keep the branding it stored for this version.
            return ok("version", b.get("version"), "brandingText", "unchanged");
        }
        JsonObject d = s.data.getAsJsonObject("brandingDefaults");
        JsonObject features = d.getAsJsonObject("features").deepCopy();
        if (b.has("features")) {
            for (Map.Entry<String, JsonElement> x : b.getAsJsonObject("features").entrySet()) {
                features.add(x.getKey(), x.getValue());
            }
        }
        return ok("version", b.get("version"), "brandingText", o("name", b.get("name"), "contact", b.get("contact"),
                "colors", b.get("colors"), "features", features, "labels", d.get("labels")));
    }

    private JsonObject appArgs(JsonObject user, String encoded) {
        String login;
        try {
            login = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return fail("Unreadable userId");
        }
        if (!login.equalsIgnoreCase(str(user, "loginId"))) {
            return fail("userId does not match the session");
        }
        JsonObject e = s.entity(str(user, "entityId"));
        boolean pending = false;
        for (JsonObject ev : list(e == null ? null : e.getAsJsonObject("estatement"), "events")) {
            pending |= ev.get("consentPending").getAsBoolean();
        }
        return ok("consentEstatement", pending ? "true" : "", "isFirmEmployee", "advisor".equals(str(user, "role")) ? "true" : "false");
    }

    private JsonObject firms(JsonObject user) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : s.firmsOf(user)) {
            rows.add(o("firmId", f.get("firmId"), "firmName", f.get("firmName")));
        }
        return rows.isEmpty() ? noData("No firms") : ok("firms", rows);
    }

    private JsonObject clients(JsonObject user, Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : s.firmsOf(user)) {
            if ("0".equals(p.get("firmAll")) && !str(f, "firmId").equals(p.get("firmId"))) {
                continue;
            }
            for (JsonElement c : f.getAsJsonArray("clients")) {
                JsonObject cu = s.userOfEntity(c.getAsString());
                JsonObject pr = s.entity(c.getAsString()).getAsJsonObject("profile");
                rows.add(o("clientName", pr.get("clientName"), "clientLastName", pr.get("lastName"), "clientUserId", cu == null ? null : cu.get("loginId"),
                        "emailAddress", email(c.getAsString()), "clientEntityId", c));
            }
        }
        return rows.isEmpty() ? noData("No clients found") : ok("clientDetailsList", rows);
    }

    private JsonObject profileFlags(JsonObject e, String id) {
        JsonElement firmId = null;
        for (JsonObject f : list(s.data, "firms")) {
            for (JsonElement c : f.getAsJsonArray("clients")) {
                firmId = c.getAsString().equals(id) ? f.get("firmId") : firmId;
            }
        }
        return ok("currencyCode", e.get("currencyCode"), "goalsFlag", list(e, "goals").isEmpty() ? 0 : 1, "firmId", firmId,
                "poId", e.get("poId"), "linkedFlag", has(e, "accounts", "Linked"), "heldAwayFlag", has(e, "accounts", "HeldAway"),
                "iraOwnFlag", has(e, "ira", "Own"), "iraLinkedFlag", has(e, "ira", "Linked"), "rmdOwnFlag", has(e, "rmd", "Own"),
                "rmdLinkedFlag", has(e, "rmd", "Linked"), "goalsOwnFlag", has(e, "goals", "Own"), "goalsLinkedFlag", has(e, "goals", "Linked"),
                "goalsHeldawayFlag", has(e, "goals", "HeldAway"), "caaOwnFlag", has(e, "caa", "Own"), "caaLinkedFlag", has(e, "caa", "Linked"),
                "sblocOwnFlag", has(e, "sbloc", "Own"), "sblocLinkedFlag", has(e, "sbloc", "Linked"));
    }

    /** 1 if an item of the list (or a goal's funding account) sits on an account of that category. */
    private static int has(JsonObject e, String key, String category) {
        for (JsonObject x : list(e, key)) {
            List<JsonObject> items = key.equals("goals") ? list(x, "funding") : Arrays.asList(x);
            for (JsonObject i : items) {
                JsonObject a = i.has("category") ? i : Store.account(e, str(i, "accountNumber"));
                if (category.equals(str(a, "category"))) {
                    return 1;
                }
            }
        }
        return 0;
    }

    private JsonObject gainLoss(List<JsonObject> acc) {
        if (acc.isEmpty()) {
            return noData("No accounts found");
        }
        BigDecimal mv = BigDecimal.ZERO, cost = BigDecimal.ZERO, ytd = BigDecimal.ZERO, cash = BigDecimal.ZERO;
        for (JsonObject a : acc) {
            mv = mv.add(Store.value(a));
            cost = cost.add(Store.cost(a));
            ytd = ytd.add(Store.ytd(a));
            for (JsonObject h : list(a, "holdings")) {
                if (s.path(str(h, "categoryId")).get(0).has("cash")) {
                    cash = cash.add(Store.holdingValue(h));
                }
            }
        }
        return ok("currentMarketValue", r2(mv), "totalAvlCash", r2(cash), "unrealizedGainLoss", r2(mv.subtract(cost)),
                "unrealizedGainLossPercent", pct(mv.subtract(cost), cost), "netChange_YTD", r2(ytd));
    }

    private static JsonObject accountRow(JsonObject a) {
        BigDecimal mv = Store.value(a);
        BigDecimal gl = mv.subtract(Store.cost(a));
        return o("accountId", a.get("accountId"), "accountNumber", a.get("accountNumber"), "accountName", a.get("accountName"),
                "accountCategory", a.get("category"), "heldAwayBank", a.get("heldAwayBank"), "currentMarketValue", r2(mv),
                "unrealizedGainLoss", r2(gl), "unrealizedGainLossPercent", pct(gl, Store.cost(a)), "accountType", a.get("accountType"),
                "netChangeYTD", r2(Store.ytd(a)));
    }

    /** Monthly points summed over the accounts, each weighted (goal allocations) or not, back to the oldest account. */
    private static List<JsonObject> overTime(List<JsonObject> acc, List<BigDecimal> weights, boolean withCost) {
        int months = 0;
        for (JsonObject a : acc) {
            months = Math.max(months, Store.history(a).size());
        }
        List<JsonObject> rows = new ArrayList<>();
        for (int i = 0; i < months; i++) {
            BigDecimal mv = BigDecimal.ZERO, cost = BigDecimal.ZERO;
            for (int k = 0; k < acc.size(); k++) {
                BigDecimal w = weights == null ? BigDecimal.ONE : weights.get(k);
                List<BigDecimal[]> history = Store.history(acc.get(k));
                int j = i - months + history.size();
                if (j >= 0) {
                    mv = mv.add(history.get(j)[0].multiply(w));
                    cost = cost.add(history.get(j)[1].multiply(w));
                }
            }
            LocalDate m = LocalDate.now().minusMonths(months - 1 - i);
            rows.add(o("currentMarketValue", r2(mv), "cost", withCost ? r2(cost) : null, "month", m.getMonthValue(), "year", m.getYear()));
        }
        return rows;
    }

    /** The account of that number if the flags show it, else null. */
    private static JsonObject shown(JsonObject e, String number, Map<String, String> p) {
        for (JsonObject a : Store.accounts(e, flagsOnly(p))) {
            if (str(a, "accountNumber").equals(number)) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, String> flagsOnly(Map<String, String> p) {
        Map<String, String> f = new LinkedHashMap<>(p);
        f.remove("accountType");
        return f;
    }

    private JsonObject summaries(JsonObject e, String key, Map<String, String> p) {
        String kind = key.contains("ira") ? "ira" : key.contains("rmd") ? "rmd" : "isa";
        String owner = str(e.getAsJsonObject("profile"), "clientName");
        LocalDate now = LocalDate.now();
        int ukStart = now.isBefore(LocalDate.of(now.getYear(), 4, 6)) ? now.getYear() - 1 : now.getYear();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : list(e, kind)) {
            JsonObject a = shown(e, str(x, "accountNumber"), p);
            if (a == null) {
                continue;
            }
            int linked = "Linked".equals(str(a, "category")) ? 1 : 0;
            if (kind.equals("ira")) {
                rows.add(o("accountOwnerName", owner, "linkedFlag", linked, "taxYear", now.getYear(), "allowableContribution", r2(num(x, "allowableContribution")),
                        "contributionYTD", r2(num(x, "contributionYTD")),
                        "balanceToInvest", r2(num(x, "allowableContribution").subtract(num(x, "contributionYTD")).max(BigDecimal.ZERO))));
            } else if (kind.equals("rmd")) {
                BigDecimal left = num(x, "requiredDistribution").subtract(num(x, "distributionYTD")).subtract(num(x, "pendingScheduledDistribution"));
                rows.add(o("accountOwnerName", owner, "linkedFlag", linked, "taxYear", now.getYear(), "accountType", a.get("accountType"),
                        "requiredDistribution", r2(num(x, "requiredDistribution")), "distributionYTD", r2(num(x, "distributionYTD")),
                        "pendingScheduledDistribution", r2(num(x, "pendingScheduledDistribution")), "remainingDistributionToTake", r2(left.max(BigDecimal.ZERO))));
            } else {
                rows.add(o("isaAccountOwnerName", owner, "accountType", x.get("accountType"), "linkedFlag", linked,
                        "taxYear", ukStart + "/" + String.format(Locale.US, "%02d", (ukStart + 1) % 100), "contributionLimit", r2(num(x, "contributionLimit")),
                        "contributionYTD", r2(num(x, "contributionYTD")), "withdrawalsYTD", r2(num(x, "withdrawalsYTD")),
                        "remainingContribution", r2(num(x, "contributionLimit").subtract(num(x, "contributionYTD")).max(BigDecimal.ZERO)),
                        "contributionPercent", pct(num(x, "contributionYTD"), num(x, "contributionLimit"))));
            }
        }
        String listKey = kind.equals("ira") ? "iraDetailsList" : kind.equals("rmd") ? "rmdDetailList" : "isaDetailList";
        return rows.isEmpty() ? noData("No " + kind.toUpperCase() + " accounts") : ok(listKey, rows);
    }

    private static BigDecimal sum(JsonObject x, String key) {
        BigDecimal v = BigDecimal.ZERO;
        for (JsonObject t : list(x, "transactions")) {
            v = v.add(num(t, key));
        }
        return v;
    }

    private JsonObject cashAccounts(JsonObject e, String key, Map<String, String> p) {
        String only = key.equals("user/cashAccessAcc") ? p.get("caaAccNumber") : p.get("sblocAccNumber");
        only = only == null || only.equalsIgnoreCase("All") ? null : only;
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> swp = new ArrayList<>();
        for (String kind : key.equals("user/caaSblocAccounts") ? new String[]{"caa", "sbloc"} : key.equals("user/cashAccessAcc") ? new String[]{"caa"} : new String[]{"sbloc"}) {
            for (JsonObject x : list(e, kind)) {
                JsonObject a = shown(e, str(x, "accountNumber"), p);
                String number = str(x, kind.equals("caa") ? "cAAccountNumber" : "sblocAccountNumber");
                if (a == null || (only != null && !only.equals(number))) {
                    continue;
                }
                int linked = "Linked".equals(str(a, "category")) ? 1 : 0;
                if (key.equals("user/caaSblocAccounts")) {
                    rows.add(o("accountName", a.get("accountName"), "accountNumber", a.get("accountNumber"), "accountType", kind.toUpperCase(),
                            "cAASblocAccName", x.get(kind.equals("caa") ? "cAAccountName" : "sblocAccountName"), "cAASblocAccNumber", number,
                            "sortAccOrder", rows.size() + 1, "accountCategory", a.get("category"), "accountId", a.get("accountId")));
                } else if (kind.equals("caa")) {
                    rows.add(o("accountName", a.get("accountName"), "accountNumber", a.get("accountNumber"), "cAAccountName", x.get("cAAccountName"),
                            "cAAccountNumber", number, "asOnDate", Store.date(0), "accountId", a.get("accountId"),
                            "currentCashMktValue", r2(num(x, "openingBalance").add(sum(x, "amount"))), "interestRateApy", num(x, "interestRateApy"),
                            "targetMaximum", r2(num(x, "targetMaximum")), "targetMinimum", r2(num(x, "targetMinimum")), "linkedFlag", linked));
                } else {
                    rows.add(o("sblocAccountNumber", number, "asOfDate", Store.date(0), "commitementAmount", r2(num(x, "commitmentAmount")),
                            "usedAmount", r2(sum(x, "amount")), "interestRate", num(x, "interestRate"), "accountName", a.get("accountName"),
                            "accountNumber", a.get("accountNumber"), "accountId", a.get("accountId"), "linkedFlag", linked));
                    for (JsonElement n : swp.isEmpty() ? x.getAsJsonArray("pledgedAccounts") : new JsonArray()) {
                        JsonObject pa = Store.account(e, n.getAsString());
                        swp.add(o("accountName", pa.get("accountName"), "accountNumber", pa.get("accountNumber")));
                    }
                }
            }
        }
        if (rows.isEmpty()) {
            return noData("No cash access or SBLOC accounts");
        }
        switch (key) {
            case "user/caaSblocAccounts":
                return ok("caaSblocAccounts", rows);
            case "user/cashAccessAcc":
                return ok("cashAccessAccountList", rows);
            default:
                return ok("sblocDetails", rows, "sblocDetail", only == null ? null : rows.get(0), "swpAccounts", swp);
        }
    }

    private JsonObject cashTransactions(JsonObject e, Map<String, String> p) {
        String number = p.get("caaAccNumber");
        String type = p.get("transactionType") == null ? "" : p.get("transactionType").trim().toLowerCase();
        boolean all = type.isEmpty() || type.startsWith("all");
        for (String kind : new String[]{"caa", "sbloc"}) {
            for (JsonObject x : list(e, kind)) {
                JsonObject a = shown(e, str(x, "accountNumber"), p);
                if (a == null || !str(x, kind.equals("caa") ? "cAAccountNumber" : "sblocAccountNumber").equals(number)) {
                    continue;
                }
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject t : list(x, "transactions")) {
                    int ago = t.get("daysAgo").getAsInt();
                    boolean typeOk = all || str(t, "code").equalsIgnoreCase(type)
                            || str(t, "desc").toLowerCase().startsWith(type.substring(0, Math.min(3, type.length())));
                    if (typeOk && (!"1".equals(p.get("yearforFilter")) || ago <= 365)) {
                        rows.add(o("transactiontypeCode", t.get("code"), "transactiontypeDesc", t.get("desc"), "cAAccountNumber", number,
                                "accountNumber", a.get("accountNumber"), "accountName", a.get("accountName"), "transactionPostingDate", Store.date(ago),
                                "transactionShortDesc", t.get("short"), "transactionLongDesc", t.get("long"), "transactionAmount", r2(num(t, "amount"))));
                    }
                }
                return rows.isEmpty() ? noData("No transactions found") : ok("cashAccessAccountTransactions", rows);
            }
        }
        return fail("Account " + number + " is unknown or not shown");
    }

    /** Market value by category: the top level for drilLevel 0, else the children of levelId, one level down. */
    private JsonObject categories(List<JsonObject> acc, Map<String, String> p) {
        List<JsonObject> nodes = list(s.data, "categories");
        int level = 1;
        String parent = p.get("levelId");
        if (!"0".equals(p.get("drilLevel")) && parent != null && !"0".equals(parent)) {
            List<JsonObject> path = s.path(parent);
            nodes = path.isEmpty() ? new ArrayList<JsonObject>() : list(path.get(path.size() - 1), "children");
            level = path.size() + 1;
        }
        BigDecimal total = BigDecimal.ZERO;
        List<BigDecimal> values = new ArrayList<>();
        for (JsonObject n : nodes) {
            BigDecimal v = BigDecimal.ZERO;
            for (JsonObject a : acc) {
                for (JsonObject h : list(a, "holdings")) {
                    if (s.path(str(h, "categoryId")).contains(n)) {
                        v = v.add(Store.holdingValue(h));
                    }
                }
            }
            values.add(v);
            total = total.add(v);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            if (values.get(i).signum() != 0) {
                rows.add(o("investmentCategory", nodes.get(i).get("name"), "marketValuePercent", pct(values.get(i), total),
                        "currentMarketValue", r2(values.get(i)), "investmentCategoryId", nodes.get(i).get("id"), "maxLevel", Store.maxLevel(nodes.get(i), level)));
            }
        }
        rows.sort(Comparator.comparing((JsonObject r) -> r.get("currentMarketValue").getAsBigDecimal()).reversed());
        return rows.isEmpty() ? noData("No holdings found") : ok("portfolioHoldingCategoryList", rows, "drillLevel", level);
    }

    private JsonObject holdings(List<JsonObject> acc, Map<String, String> p) {
        String category = p.get("investmentCategory") == null ? null : p.get("investmentCategory").replace("@@@", "&");
        boolean merge = !"Accounts".equals(p.get("groupBy"));
        Map<String, Object[]> rows = new LinkedHashMap<>();
        for (JsonObject a : acc) {
            for (JsonObject h : list(a, "holdings")) {
                List<JsonObject> path = s.path(str(h, "categoryId"));
                boolean inCategory = category == null;
                for (JsonObject n : path) {
                    inCategory |= str(n, "name").equalsIgnoreCase(category);
                }
                if (!inCategory) {
                    continue;
                }
                String key = (merge ? "" : str(a, "accountNumber") + "/") + str(h, "assetIdentifier");
                Object[] r = rows.get(key);
                if (r == null) {
                    rows.put(key, r = new Object[]{h, str(path.get(0), "name"), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 1});
                }
                r[2] = ((BigDecimal) r[2]).add(num(h, "quantity"));
                r[3] = ((BigDecimal) r[3]).add(Store.holdingValue(h));
                r[4] = ((BigDecimal) r[4]).add(num(h, "cost"));
                r[5] = ((BigDecimal) r[5]).add(num(h, "income"));
                r[6] = Math.min((Integer) r[6], h.get("custody").getAsInt());
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (Object[] r : rows.values()) {
            JsonObject h = (JsonObject) r[0];
            BigDecimal gl = ((BigDecimal) r[3]).subtract((BigDecimal) r[4]);
            out.add(o("assetName", h.get("assetName"), "assetIdentifier", h.get("assetIdentifier"), "investmentCategory", r[1], "price", num(h, "price"),
                    "tradedQty", r[2], "unrealizedGainLoss", r2(gl), "unrealizedGainLossPercent", pct(gl, (BigDecimal) r[4]),
                    "estimatedAnnualIncome", r2((BigDecimal) r[5]), "marketValue", r2((BigDecimal) r[3]), "costBasis", r2((BigDecimal) r[4]),
                    "bookingBasisCd", h.get("bookingBasisCd"), "seiCustodyFlag", r[6]));
        }
        out.sort(Comparator.comparing((JsonObject r) -> r.get("marketValue").getAsBigDecimal()).reversed());
        return out.isEmpty() ? noData("No holdings found") : ok("holdingDetails", out);
    }

    private JsonObject transactions(List<JsonObject> acc, Map<String, String> p) {
        LocalDate from, to;
        try {
            from = isEmpty(p.get("fromDate")) ? null : LocalDate.parse(p.get("fromDate"), Store.MDY);
            to = isEmpty(p.get("toDate")) ? null : LocalDate.parse(p.get("toDate"), Store.MDY);
        } catch (DateTimeParseException ex) {
            return fail("Dates must be MM/dd/yyyy");
        }
        String type = p.get("activityTypeIdentifier");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : acc) {
            for (JsonObject t : list(a, "transactions")) {
                LocalDate d = Store.day(t.get("daysAgo").getAsInt());
                if ((from != null && d.isBefore(from)) || (to != null && d.isAfter(to))
                        || (!isEmpty(type) && !type.equalsIgnoreCase("All") && !type.equalsIgnoreCase(str(t, "type")))) {
                    continue;
                }
                rows.add(o("tradeDt", d.format(Store.MDY), "transactionType", t.get("type"), "transactionSubType", t.get("subType"),
                        "transactionDesc", t.get("description"), "transactionNetAmt", r2(num(t, "netAmount")), "units", num(t, "units"),
                        "price", num(t, "price"), "bookingBasisCd", t.get("bookingBasisCd"), "accountNumber", a.get("accountNumber")));
            }
        }
        rows.sort(Comparator.comparing((JsonObject r) -> LocalDate.parse(str(r, "tradeDt"), Store.MDY)).reversed());
        return rows.isEmpty() ? noData("No transactions found") : ok("transactionDetails", rows);
    }

    private JsonObject performance(JsonObject e, String key, Map<String, String> p) {
        String number = p.get("accNumber");
        JsonObject a = key.equals("user/performanceCode") ? Store.account(e, number) : shown(e, number, p);
        JsonElement codes = e.getAsJsonObject("performance").get(String.valueOf(number));
        if (a == null || codes == null) {
            return noData("No performance for account " + number);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement c : codes.getAsJsonArray()) {
            JsonObject code = c.getAsJsonObject();
            if (key.equals("user/performanceCode")) {
                rows.add(o("performanceCode", code.get("code"), "performanceCodeDesc", code.get("desc")));
            } else if (str(code, "code").equals(p.get("performanceCode"))) {
                String asOf = LocalDate.now().withDayOfMonth(1).minusDays(1).format(Store.MDY);
                List<JsonObject> bench = new ArrayList<>();
                for (JsonElement b : code.getAsJsonArray("benchmarks")) {
                    bench.add(periods(o("asOfDate", asOf, "benchMarkName", b), s.data.getAsJsonObject("benchmarks").getAsJsonArray(b.getAsString())));
                }
                return ok("accountPerformanceDetails", Arrays.asList(periods(o("accountName", a.get("accountName"), "accountNumber", number, "asOfDate", asOf),
                        code.getAsJsonArray("values"))), "accountBenchMarkDetails", bench);
            }
        }
        return rows.isEmpty() ? noData("No performance for code " + p.get("performanceCode")) : ok("performanceCodes", rows);
    }

    private static JsonObject periods(JsonObject row, JsonArray values) {
        for (int i = 0; i < PERIODS.length; i++) {
            row.addProperty(PERIODS[i], String.format(Locale.US, "%.2f", values.get(i).getAsDouble()));
        }
        return row;
    }

    private JsonObject goals(JsonObject e, String key, String goalId, Map<String, String> p) {
        List<JsonObject> names = new ArrayList<>();
        for (JsonObject g : list(e, "goals")) {
            List<JsonObject> acc = new ArrayList<>();
            List<JsonObject> funds = new ArrayList<>();
            List<BigDecimal> w = new ArrayList<>();
            for (JsonObject f : list(g, "funding")) {
                JsonObject a = shown(e, str(f, "accountNumber"), p);
                if (a != null) {
                    acc.add(a);
                    funds.add(f);
                    w.add(num(f, "allocation"));
                }
            }
            if (acc.isEmpty()) {
                continue;
            }
            names.add(o("goalId", g.get("goalId"), "goalName", g.get("goalName")));
            if (!str(g, "goalId").equals(goalId)) {
                continue;
            }
            if (key.endsWith("goalmarketvalueovertime")) {
                return ok("mktValueOverTimeList", overTime(acc, w, true));
            }
            BigDecimal mv = BigDecimal.ZERO, cost = BigDecimal.ZERO, ytd = BigDecimal.ZERO, adds = BigDecimal.ZERO, wds = BigDecimal.ZERO;
            List<JsonObject> rows = new ArrayList<>();
            for (int i = 0; i < acc.size(); i++) {
                JsonObject a = acc.get(i);
                JsonObject f = funds.get(i);
                mv = mv.add(Store.value(a).multiply(w.get(i)));
                cost = cost.add(Store.cost(a).multiply(w.get(i)));
                ytd = ytd.add(Store.ytd(a).multiply(w.get(i)));
                adds = adds.add(num(f, "additionsYTD"));
                wds = wds.add(num(f, "withdrawalsYTD"));
                rows.add(o("accountId", a.get("accountId"), "accountNumber", a.get("accountNumber"), "accountName", a.get("accountName"),
                        "portfolioId", f.get("portfolioId"), "portfolioName", f.get("portfolioName"), "valueAllocatedToGoal", r2(Store.value(a).multiply(w.get(i))),
                        "netChangeYTD", r2(Store.ytd(a).multiply(w.get(i))), "beginningBalance", r2(Store.yearStartValue(a).multiply(w.get(i))),
                        "additionsYTD", r2(num(f, "additionsYTD")), "withdrawalsYTD", r2(num(f, "withdrawalsYTD"))));
            }
            if (key.endsWith("howmygoalisfunded")) {
                return ok("goalFundingAccountList", rows);
            }
            if (key.endsWith("goalheadersummary")) {
                return ok("currentGoalValue", r2(mv), "netChangeYtd", r2(ytd), "unrealizedGainLoss", r2(mv.subtract(cost)),
                        "unrealizedGainLossPercent", pct(mv.subtract(cost), cost), "goalTargetValue", "1".equals(p.get("isGoalsTargetFlag")) ? r2(num(g, "target")) : null);
            }
            return ok("goalDetail", o("goalTitle", g.get("goalName"), "goalDescription", g.get("description"),
                    "goalStartDate", Store.date(g.get("startDaysAgo").getAsInt()), "goalEndDate", Store.date(g.get("endDaysAgo").getAsInt()),
                    "goalCurrentTotal", r2(mv), "goalValue", r2(num(g, "target")), "goalProgressPercent", pct(mv, num(g, "target")),
                    "goalStartValue", r2(num(g, "startValue")), "netFlow", r2(adds.subtract(wds)), "additionYTD", r2(adds), "withdrawalYTD", r2(wds)));
        }
        if (key.equals("user/*/goallists")) {
            return names.isEmpty() ? noData("No goals found") : ok("goalsList", names);
        }
        return noData("Goal " + goalId + " is unknown or has no shown funding accounts");
    }

    /** Statement, prospectus and proxy delivery: reads and updates; null for an unknown path. */
    private JsonObject delivery(JsonObject user, JsonObject e, String id, String key, Map<String, String> p, JsonObject body) {
        JsonObject est = e.getAsJsonObject("estatement");
        List<JsonObject> events = list(est, "events");
        JsonObject pr = e.getAsJsonObject("profile");
        switch (key) {
            case "e-statement/opt-in-status-and-remove-expired-electronic-pending":
                return ok("eStatementOptInStatus", o("serviceResult", result(null), "serviceData",
                        o("status", est.get("status"), "firmOptInStatus", est.get("firmOptIn"))));
            case "e-statement/statement-detail-event-list": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject ev : events) {
                    JsonObject a = Store.account(e, str(ev, "accountNumber"));
                    rows.add(o("eventName", ev.get("eventName"), "eventId", ev.get("eventId"), "frequency", ev.get("frequency"),
                            "deliveryMethod", ev.get("deliveryMethod"), "accountNumber", ev.get("accountNumber"), "accountName", a.get("accountName"),
                            "accountGroup", a.get("accountType"), "recipientFirstName", pr.get("firstName"), "recipientLastName", pr.get("lastName"),
                            "recipientMiddleName", pr.get("middleName"), "prefix", pr.get("prefix"), "suffix", pr.get("suffix"), "consentPending", ev.get("consentPending")));
                }
                return rows.isEmpty() ? noData("No statements") : ok("statemenDetailstEventList", o("serviceResult", result(null),
                        "stmtDetailsEventDataList", o("statementDetailEventDataList", rows)));
            }
            case "e-statement/consent-for-estatement":
            case "e-statement/opt-in/firm/status": {
                boolean yes = "true".equals(p.get("consent"));
                boolean firm = key.endsWith("status");
                for (JsonObject ev : events) {
                    if (yes && (firm || ev.get("consentPending").getAsBoolean())) {
                        ev.addProperty("deliveryMethod", "Electronic");
                    }
                    ev.addProperty("consentPending", false);
                }
                est.addProperty("status", yes ? "CONSENTED" : firm ? str(est, "status") : "NOT_INITIATED");
                if (firm && !yes) {
                    est.addProperty("firmOptIn", false);
                }
                return ok("serviceResult", result(null));
            }
            case "e-statement/change-statement-delivery-method/initiate": {
                String method = p.get("deliveryMethod");
                if (!"Electronic".equals(method) && !"Print".equals(method)) {
                    return failWith("serviceResult", "Delivery method must be Electronic or Print");
                }
                for (JsonObject ev : events) {
                    if (method.equals("Print")) {
                        ev.addProperty("deliveryMethod", "Print");
                    }
                    ev.addProperty("consentPending", method.equals("Electronic") && str(ev, "deliveryMethod").equals("Print"));
                }
                est.addProperty("status", method.equals("Print") ? "NOT_INITIATED" : "PENDING");
                return ok("serviceResult", result(null));
            }
            case "e-statement/update-user-primary-email": {
                JsonObject d = object(body.get("emailAddressData"));
                String mail = d == null ? null : str(d, "emailAddress");
                if (mail == null || !mail.matches(EMAIL)) {
                    return failWith("updateEmail", "Invalid e-mail address: " + mail);
                }
                if (p.get("externalPartyId") != null && !p.get("externalPartyId").equals(str(pr, "externalPartyId"))) {
                    return failWith("updateEmail", "Unknown externalPartyId " + p.get("externalPartyId"));
                }
                s.userOfEntity(id).addProperty("email", mail);
                if (d.has("emailType")) {
                    pr.add("emailType", d.get("emailType"));
                }
                return ok("updateEmail", o("serviceResult", result(null), "updateEmailWarnings", new JsonArray()));
            }
            case "entity/clientProspectusProxyDetails": {
                List<JsonObject> pros = new ArrayList<>();
                List<JsonObject> proxy = new ArrayList<>();
                JsonObject ps = e.getAsJsonObject("prospectus");
                pros.add(o("entityId", Integer.valueOf(id), "prospectusDeliveryMethod", ps.get("method"), "prospectusDeliveryMethodValue", target(ps, pr)));
                for (JsonObject x : list(e, "proxy")) {
                    proxy.add(o("accountId", Store.account(e, str(x, "accountNumber")).get("accountId"), "accountNumber", x.get("accountNumber"),
                            "proxyDeliveryMethod", x.get("method"), "proxyDeliveryMethodValue", target(x, pr)));
                }
                String flag = p.get("prospectusProxyFlag");
                return ok("prospectusDetails", "1".equals(flag) ? null : pros, "proxyDetails", "0".equals(flag) ? null : proxy);
            }
            case "prospectus-delivery/update-user-prospectus-delivery":
            case "proxy-delivery/update-user-proxy-delivery": {
                boolean pros = key.startsWith("prospectus");
                String wrapper = pros ? "updateprospectusdelivery" : "updateproxydelivery";
                List<JsonObject> updates = new ArrayList<>();
                if (pros) {
                    JsonElement l = body.get("prospectusUpdateList");
                    for (JsonElement x : l == null ? new JsonArray() : l.isJsonArray() ? l.getAsJsonArray() : JsonParser.parseString(l.getAsString()).getAsJsonArray()) {
                        updates.add(x.getAsJsonObject());
                    }
                } else {
                    updates.add(o("entityId", id, "deliveryMethod", p.get("deliveryMethod"), "newProspectusEmail", p.get("emailAddress")));
                }
                for (JsonObject u : updates) {
                    String method = str(u, "deliveryMethod");
                    String mail = str(u, "newProspectusEmail");
                    if (!s.mayUse(user, str(u, "entityId")) || s.entity(str(u, "entityId")) == null) {
                        return failWith(wrapper, "Entity " + str(u, "entityId") + " is unknown or not permitted");
                    }
                    if (!"Electronic".equals(method) && !"Print".equals(method)) {
                        return failWith(wrapper, "Delivery method must be Electronic or Print");
                    }
                    if (method.equals("Electronic") && (mail == null || !mail.matches(EMAIL))) {
                        return failWith(wrapper, "Invalid e-mail address: " + mail);
                    }
                }
                for (JsonObject u : updates) {
                    JsonObject target = s.entity(str(u, "entityId"));
                    for (JsonObject x : pros ? Arrays.asList(target.getAsJsonObject("prospectus")) : list(target, "proxy")) {
                        x.add("method", u.get("deliveryMethod"));
                        x.add("value", u.get("newProspectusEmail"));
                    }
                }
                return ok(wrapper, o("serviceResult", result(null)));
            }
            default:
                return null;
        }
    }

    /** Where a delivery goes: the e-mail for Electronic, the home address for Print. */
    private static JsonElement target(JsonObject x, JsonObject profile) {
        return "Electronic".equals(str(x, "method")) ? x.get("value") : profile.get("homeAddress");
    }

    private String email(String entityId) {
        JsonObject u = s.userOfEntity(entityId);
        return u == null ? null : str(u, "email");
    }

    private JsonObject firmOf(JsonObject user, String firmId) {
        for (JsonObject f : s.firmsOf(user)) {
            if (str(f, "firmId").equals(firmId)) {
                return f;
            }
        }
        return null;
    }

    private static JsonObject object(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonObject() ? e.getAsJsonObject() : JsonParser.parseString(e.getAsString()).getAsJsonObject();
    }

    private static boolean isEmpty(String v) {
        return v == null || v.trim().isEmpty();
    }

    /** Drops the plain values not named in `fields` (the envelope stays), at every depth. */
    private static void keep(JsonElement el, Set<String> fields) {
        if (el.isJsonArray()) {
            for (JsonElement x : el.getAsJsonArray()) {
                keep(x, fields);
            }
        } else if (el.isJsonObject()) {
            JsonObject o = el.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet())) {
                JsonElement v = o.get(k);
                if ((v.isJsonPrimitive() || v.isJsonNull()) && !fields.contains(k) && !ENVELOPE.contains(k)) {
                    o.remove(k);
                } else {
                    keep(v, fields);
                }
            }
        }
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null && !(kv[i + 1] instanceof JsonElement && ((JsonElement) kv[i + 1]).isJsonNull())) {
                j.add((String) kv[i], Backend.GSON.toJsonTree(kv[i + 1]));
            }
        }
        return j;
    }

    private static JsonObject ok(Object... kv) {
        JsonObject j = new JsonObject();
        j.addProperty("status", "Success");
        for (Map.Entry<String, JsonElement> e : o(kv).entrySet()) {
            j.add(e.getKey(), e.getValue());
        }
        return j;
    }

    private static JsonObject noData(String text) {
        return o("status", "Failure", "errorCode", "5001", "errorText", text);
    }

    private static JsonObject fail(String text) {
        return o("status", "Failure", "errorCode", "5000", "errorText", text);
    }

    /** A failed update: envelope plus the wrapper's serviceResult with a non-zero code. */
    private static JsonObject failWith(String wrapper, String text) {
        JsonObject j = fail(text);
        j.add(wrapper, wrapper.equals("serviceResult") ? result(text) : o("serviceResult", result(text)));
        return j;
    }

    private static JsonObject result(String error) {
        return o("code", error == null ? 0 : 1, "message", error == null ? "OK" : error);
    }
}
