// Part of the game-server stand-in: messages and news.
package gameserver;

import static gameserver.GameServer.fail;
import static gameserver.GameServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

class CommunityActions {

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
    }

    private static JSONObject messages(Player player) throws Exception {
        return ok().put("messages", new JSONArray(player.messages));
    }
}
