/*
 * The server replacement's in-memory store: tables of JSON objects seeded from seed.json beside it, the login
 * tickets it has handed out and the verification codes it has "sent". Part of the server replacement (StubServer).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    private JSONObject tables;
    private final Map<String, Long> tickets = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();

    private Store(JSONObject tables) {
        this.tables = tables;
    }

    static Store seeded() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            return new Store(JSON.parseObject(in, JSONObject.class));
        }
    }

    /** Back to the seed: the tables as seed.json holds them, no tickets, no codes. */
    public synchronized void reset() throws IOException {
        tables = seeded().tables;
        tickets.clear();
        verifyCodes.clear();
    }

    /** The rows of a table (created empty when the seed has none). */
    public synchronized List<JSONObject> table(String name) {
        JSONArray rows = tables.getJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            tables.put(name, rows);
        }
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            list.add(rows.getJSONObject(i));
        }
        return list;
    }

    public synchronized JSONObject byId(String table, long id) {
        for (JSONObject row : table(table)) {
            if (row.getLongValue("id") == id) {
                return row;
            }
        }
        return null;
    }

    public synchronized JSONObject first(String table, String field, Object value) {
        for (JSONObject row : table(table)) {
            if (value != null && value.toString().equals(row.getString(field))) {
                return row;
            }
        }
        return null;
    }

    /** Adds a row with the next free id, and returns it. */
    synchronized JSONObject insert(String table, JSONObject row) {
        long max = 0;
        for (JSONObject r : table(table)) {
            max = Math.max(max, r.getLongValue("id"));
        }
        row.put("id", max + 1);
        tables.getJSONArray(table).add(row);
        return row;
    }

    /** Adds a row with the next free id, as insert does: for a test that needs more rows than the seed holds. */
    public JSONObject add(String table, JSONObject row) {
        return insert(table, row);
    }

    /** Removes the row from its table. */
    synchronized void remove(String table, JSONObject row) {
        tables.getJSONArray(table).remove(row);
    }

    synchronized String newTicket(long userId) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, userId);
        return ticket;
    }

    synchronized void dropTicket(String ticket) {
        tickets.remove(ticket);
    }

    /** Ends every login of the user: the tickets handed out to them are no longer known. */
    synchronized void dropTicketsOf(long userId) {
        tickets.values().removeIf(id -> id == userId);
    }

    synchronized JSONObject userByTicket(String ticket) {
        Long id = tickets.get(ticket);
        return id == null ? null : byId("users", id);
    }

    synchronized void saveVerifyCode(String purpose, String mobile, String code) {
        verifyCodes.put(purpose + ":" + mobile, code);
    }

    /** True once for the code last sent for that purpose and number; a used code is gone. */
    synchronized boolean useVerifyCode(String purpose, String mobile, String code) {
        String key = purpose + ":" + mobile;
        if (code == null || code.isEmpty() || !code.equals(verifyCodes.get(key))) {
            return false;
        }
        verifyCodes.remove(key);
        return true;
    }
}
