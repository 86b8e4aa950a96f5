// Backend stand-in for the app's servers (not the product's code): the data file held in memory and the figures
// computed from it (market values, cost, monthly history, year-to-date change, category paths, dates).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The data file (users, firms, client entities) and the calculations every call shares.
 */
final class Store {

    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    static final BigDecimal HUNDRED = new BigDecimal(100);
    final JsonObject data;

    Store(String file) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsJsonObject());
            }
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static BigDecimal num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? BigDecimal.ZERO : e.getAsBigDecimal();
    }

    static BigDecimal r2(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal pct(BigDecimal part, BigDecimal whole) {
        return whole.signum() == 0 ? r2(BigDecimal.ZERO) : part.multiply(HUNDRED).divide(whole, 2, RoundingMode.HALF_UP);
    }

    static LocalDate day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo);
    }

    static String date(int daysAgo) {
        return day(daysAgo).format(MDY);
    }

    JsonObject user(String loginId) {
        for (JsonObject u : list(data, "users")) {
            if (str(u, "loginId").equalsIgnoreCase(loginId == null ? "" : loginId.trim())) {
                return u;
            }
        }
        return null;
    }

    JsonObject userOfEntity(String entityId) {
        for (JsonObject u : list(data, "users")) {
            if (str(u, "entityId").equals(entityId)) {
                return u;
            }
        }
        return null;
    }

    JsonObject entity(String entityId) {
        JsonElement e = entityId == null ? null : data.getAsJsonObject("entities").get(entityId);
        return e == null ? null : e.getAsJsonObject();
    }

    JsonObject firm(String firmId) {
        for (JsonObject f : list(data, "firms")) {
            if (str(f, "firmId").equals(firmId)) {
                return f;
            }
        }
        return null;
    }

    /** The firms a user belongs to: an advisor's firms, or the firm whose client list holds the entity. */
    List<JsonObject> firmsOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        String who = "advisor".equals(str(user, "role")) ? "advisors" : "clients";
        for (JsonObject f : list(data, "firms")) {
            if (f.getAsJsonArray(who).contains(user.get("entityId"))) {
                out.add(f);
            }
        }
        return out;
    }

    /** The user's own entity, or for an advisor any client entity of the advisor's firms. */
    boolean mayUse(JsonObject user, String entityId) {
        if (str(user, "entityId").equals(entityId)) {
            return true;
        }
        if ("advisor".equals(str(user, "role"))) {
            for (JsonObject f : firmsOf(user)) {
                for (JsonElement c : f.getAsJsonArray("clients")) {
                    if (c.getAsString().equals(entityId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The accounts of an entity the flags show (own always, linked / held-away when flagged "1"), one account if asked. */
    static List<JsonObject> accounts(JsonObject entity, Map<String, String> p) {
        boolean linked = "1".equals(p.get("isLinkedflag")) || "1".equals(p.get("linkedFlag"));
        boolean held = "1".equals(p.get("isHeldAwayFlag")) || "1".equals(p.get("heldawayFlag"));
        String only = "Account".equals(p.get("accountType")) ? p.get("accountNumber") : null;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list(entity, "accounts")) {
            String c = str(a, "category");
            if (("Linked".equals(c) && !linked) || ("HeldAway".equals(c) && !held)) {
                continue;
            }
            if (only == null || only.equals(str(a, "accountNumber"))) {
                out.add(a);
            }
        }
        return out;
    }

    static JsonObject account(JsonObject entity, String number) {
        for (JsonObject a : list(entity, "accounts")) {
            if (str(a, "accountNumber").equals(number)) {
                return a;
            }
        }
        return null;
    }

    /** Market value of a holding: quantity x price, the price being a percentage of par for booking basis 2. */
    static BigDecimal holdingValue(JsonObject h) {
        BigDecimal v = num(h, "quantity").multiply(num(h, "price"));
        return "2".equals(str(h, "bookingBasisCd")) ? v.divide(HUNDRED) : v;
    }

    static BigDecimal value(JsonObject account) {
        BigDecimal v = BigDecimal.ZERO;
        for (JsonObject h : list(account, "holdings")) {
            v = v.add(holdingValue(h));
        }
        return v;
    }

    static BigDecimal cost(JsonObject account) {
        BigDecimal v = BigDecimal.ZERO;
        for (JsonObject h : list(account, "holdings")) {
            v = v.add(num(h, "cost"));
        }
        return v;
    }

    /** Monthly [value, cost] points: the stored month ends, oldest first, then this month from the holdings. */
    static List<BigDecimal[]> history(JsonObject account) {
        List<BigDecimal[]> out = new ArrayList<>();
        for (JsonElement e : account.getAsJsonArray("history")) {
            JsonArray pair = e.getAsJsonArray();
            out.add(new BigDecimal[]{pair.get(0).getAsBigDecimal(), pair.get(1).getAsBigDecimal()});
        }
        out.add(new BigDecimal[]{value(account), cost(account)});
        return out;
    }

    /** Value at the end of last year, i.e. the history point as many months back as this month's number (0 if newer). */
    static BigDecimal yearStartValue(JsonObject account) {
        List<BigDecimal[]> h = history(account);
        int i = h.size() - 1 - LocalDate.now().getMonthValue();
        return i < 0 ? BigDecimal.ZERO : h.get(i)[0];
    }

    static BigDecimal ytd(JsonObject account) {
        return value(account).subtract(yearStartValue(account));
    }

    /** The category nodes from the top level down to the node with this id, or an empty list. */
    List<JsonObject> path(String categoryId) {
        List<JsonObject> out = new ArrayList<>();
        find(list(data, "categories"), categoryId, out);
        return out;
    }

    private static boolean find(List<JsonObject> nodes, String id, List<JsonObject> path) {
        for (JsonObject n : nodes) {
            path.add(n);
            if (str(n, "id").equals(id) || find(list(n, "children"), id, path)) {
                return true;
            }
            path.remove(path.size() - 1);
        }
        return false;
    }

    /** Deepest level (1 = top) found under a node at the given level. */
    static int maxLevel(JsonObject node, int level) {
        int max = level;
        for (JsonObject c : list(node, "children")) {
            max = Math.max(max, maxLevel(c, level + 1));
        }
        return max;
    }
}
