// Stand-in for the game's server, which is not rebuilt: an HTTP server on 127.0.0.1 that answers
// every action the client posts from per-player state kept in memory, by simple rules of its own.
// It encrypts what the client decrypts with the project's own MCrypt.
package gameserver;

import com.albevan.equinox.library.MCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameServer {

    /** One action's answer, given the form posted and its player (null where the action lets anyone in). */
    public interface Action {
        JSONObject answer(Map<String, String> form, Player player) throws Exception;
    }

    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, Boolean> needsPlayer = new HashMap<>();
    /** The players by e-mail, lower case. */
    public final Map<String, Player> players = new LinkedHashMap<>();
    public final List<String> crashReports = new ArrayList<>();
    /** What happened in the game, oldest first. */
    public final List<String> events = new ArrayList<>();
    private HttpServer http;

    public GameServer() {
        AccountActions.register(this);
        ForestActions.register(this);
        SettingsActions.register(this);
        BattleActions.register(this);
        TownActions.register(this);
        CommunityActions.register(this);
        InnActions.register(this);
    }

    /** An action of a player: an unknown username is answered "Username Not Found!". */
    public void on(String name, Action action) {
        actions.put(name, action);
        needsPlayer.put(name, true);
    }

    /** An action that anyone may send; its player is null when the username is unknown. */
    public void onAnyone(String name, Action action) {
        actions.put(name, action);
        needsPlayer.put(name, false);
    }

    /** Starts listening on a free port of 127.0.0.1 and gives the URL the client posts to. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/game_app/loadgame.php";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            answer = fail("1", "Server error: " + e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized JSONObject answer(Map<String, String> form) throws Exception {
        Action action = actions.get(form.get("action"));
        if (action == null) {
            return fail("1", "Unknown action " + form.get("action"));
        }
        Player player = players.get(decrypt(form.get("username")).toLowerCase());
        if (player == null && needsPlayer.get(form.get("action"))) {
            return fail("1", "Username Not Found!");
        }
        return action.answer(form, player);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The player whose character has this name, whatever its case, or null. */
    public Player byCharacter(String charactername) {
        for (Player player : players.values()) {
            if (player.charactername != null && player.charactername.equalsIgnoreCase(charactername.trim())) {
                return player;
            }
        }
        return null;
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("success", "1").put("error", "0");
    }

    public static JSONObject fail(String error, String message) {
        try {
            return new JSONObject().put("success", "0").put("error", error).put("error_msg", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value as the client receives it: MCrypt hex. */
    public static String encrypt(Object value) throws Exception {
        return MCrypt.bytesToHex(new MCrypt().encrypt(String.valueOf(value)));
    }

    /** A value the client sent as MCrypt hex, trimmed; "" when it isn't readable. */
    public static String decrypt(String hex) {
        try {
            return new String(new MCrypt().decrypt(hex), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "";
        }
    }
}
