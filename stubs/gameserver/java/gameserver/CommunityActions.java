// Part of the game-server stand-in: messages, news, top 25, rankings and teams, and the gold moves
// of the Join Team screen.
package gameserver;

import static gameserver.GameServer.fail;
import static gameserver.GameServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CommunityActions {

    static final int PAGE_SIZE = 25;
    /** The stats Top 25 ranks by; "Overall" adds them all up. */
    static final String[] STATS = {"Attack", "Defense", "Hit Points", "Magic Points", "Gold", "Experience",
            "Monster Kills", "Player Kills", "Hero Points", "Flirt"};

    static void register(GameServer server) {
        final int[] lastMessageId = {0};

        server.on("GetMessages", (form, player) -> messages(player));

        server.on("GetMessagesWithDelete", (form, player) -> {
            player.messages.removeIf(message -> String.valueOf(message.optInt("id")).equals(form.get("deleteid")));
            return messages(player);
        });

        server.on("GetMessagesWithReply", (form, player) -> {
            Player to = server.byCharacter(form.get("toid"));
            if (to == null) {
                return fail("2", "Player Not Found!");
            }
            to.messages.add(new JSONObject().put("id", ++lastMessageId[0]).put("fromuser", player.charactername)
                    .put("message", form.get("replymessage")));
            return messages(player);
        });

        server.on("GetNews", (form, player) -> {
            JSONArray news = new JSONArray();
            for (String event : server.events) {
                // The client shows user + " " + message: the event's first word, then the rest.
                int space = event.indexOf(' ');
                news.put(new JSONObject().put("user", space < 0 ? event : event.substring(0, space))
                        .put("message", space < 0 ? "" : event.substring(space + 1)));
            }
            return ok().put("news", news);
        });

        server.on("GetTop25Players", (form, player) -> top25(totals(server, form.get("stattype"), false)));
        server.on("GetTop25Teams", (form, player) -> top25(totals(server, form.get("stattype"), true)));
        server.on("GetTop25Overall", (form, player) -> top25(totals(server, "Overall", "Teams".equals(form.get("stattype")))));

        server.on("GetRankings", (form, player) -> {
            List<Map.Entry<String, Long>> byXp = sorted(totals(server, "Experience", false));
            int page = Math.max(1, Integer.parseInt(form.get("pagenumber")));
            JSONArray rankings = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(byXp.size(), page * PAGE_SIZE); i++) {
                rankings.put(new JSONObject().put("charactername", byXp.get(i).getKey())
                        .put("xp", String.valueOf(byXp.get(i).getValue())).put("order", i + 1));
            }
            return ok().put("charactercount", String.valueOf(byXp.size())).put("rankings", rankings);
        });

        server.on("LeaveTeam", (form, player) -> {
            if (player.team.isEmpty()) {
                return fail("2", "You are not on a Team!");
            }
            player.team = "";
            return ok();
        });

        // Join Team shows the gold, as the Bank does.
        server.on("GetTeamList", (form, player) -> ok().put("user", TownActions.gold(player)));
    }

    private static JSONObject messages(Player player) throws Exception {
        return ok().put("messages", new JSONArray(player.messages));
    }

    /** Each character's (or each team's) total of the stat, in the order the players joined. */
    private static Map<String, Long> totals(GameServer server, String statType, boolean byTeam) {
        Map<String, Long> totals = new LinkedHashMap<>();
        for (Player player : server.players.values()) {
            if (player.charactername != null && !(byTeam && player.team.isEmpty())) {
                totals.merge(byTeam ? player.team : player.charactername, stat(player, statType), Long::sum);
            }
        }
        return totals;
    }

    private static long stat(Player player, String statType) {
        switch (statType) {
            case "Attack": return player.attack;
            case "Defense": return player.defense;
            case "Hit Points": return player.maxHp;
            case "Magic Points": return player.maxMp;
            case "Gold": return player.gold;
            case "Experience": return player.xp;
            case "Monster Kills": return player.monsterKills;
            case "Player Kills": return player.playerKills;
            case "Hero Points": return player.heroPoints;
            case "Flirt": return player.charm;
            default:
                long overall = 0;
                for (String stat : STATS) {
                    overall += stat(player, stat);
                }
                return overall;
        }
    }

    /** Highest first; ties keep their order. */
    private static List<Map.Entry<String, Long>> sorted(Map<String, Long> totals) {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(totals.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return entries;
    }

    private static JSONObject top25(Map<String, Long> totals) throws Exception {
        List<Map.Entry<String, Long>> entries = sorted(totals);
        JSONArray stats = new JSONArray();
        for (int i = 0; i < Math.min(entries.size(), PAGE_SIZE); i++) {
            stats.put(new JSONObject().put("charactername", entries.get(i).getKey())
                    .put("stat", String.valueOf(entries.get(i).getValue())).put("order", i + 1));
        }
        return ok().put("top25stats", stats);
    }
}
