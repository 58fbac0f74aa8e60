// Part of the game-server stand-in: creating a character and the Great Forest's status.
package gameserver;

import static gameserver.GameServer.decrypt;
import static gameserver.GameServer.encrypt;
import static gameserver.GameServer.fail;
import static gameserver.GameServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

class ForestActions {

    static final int FOREST_FIGHTS_A_DAY = 20;

    static void register(GameServer server) {
        server.on("CreateCharacter", (form, player) -> {
            String name = decrypt(form.get("charactername"));
            if (name.isEmpty() || server.byCharacter(name) != null) {
                return fail("2", "Charactername Already Exists!");
            }
            player.charactername = name;
            player.gender = decrypt(form.get("gender"));
            player.setClass(decrypt(form.get("userclass")));
            player.forestFights = FOREST_FIGHTS_A_DAY;
            server.events.add(name + " the " + player.userClass + " has come to the Great Forest.");
            JSONObject user = new JSONObject()
                    .put("uname", encrypt(player.email))
                    .put("class", encrypt(player.userClass))
                    .put("weapon", encrypt(player.weapon))
                    .put("armour", encrypt(player.armour))
                    .put("attack", encrypt(player.attack))
                    .put("defense", encrypt(player.defense))
                    .put("level", encrypt(player.level));
            return ok().put("user", user);
        });

        server.on("GreatForest", (form, player) -> status(server, player));
    }

    /** The player's status, as the Great Forest and Player Status show it; "Reclassing" while a new class is due. */
    static JSONObject status(GameServer server, Player player) throws Exception {
        if (player.reclassing) {
            return fail("1", "Reclassing");
        }
        JSONObject user = new JSONObject()
                .put("username", encrypt(player.email))
                .put("charactername", encrypt(player.charactername))
                .put("level", encrypt(player.level))
                .put("xp", encrypt(player.xp))
                .put("class", encrypt(player.userClass))
                .put("gender", encrypt(player.gender))
                .put("hptext", encrypt(player.hp + "/" + player.maxHp))
                .put("mptext", encrypt(player.mp + "/" + player.maxMp))
                .put("weapon", encrypt(player.weapon))
                .put("armour", encrypt(player.armour))
                .put("attack", encrypt(player.attack))
                .put("defense", encrypt(player.defense))
                .put("gold", encrypt(player.gold))
                .put("bank", encrypt(player.bank))
                .put("charm", encrypt(player.charm))
                .put("ff", encrypt(player.forestFights))
                .put("pk", encrypt(player.playerKills))
                .put("mk", encrypt(player.monsterKills));
        return ok().put("user", user).put("userspells", new JSONObject(player.spells)).put("characters", characters(server));
    }

    /** The names of all characters in the game. */
    static JSONArray characters(GameServer server) {
        JSONArray names = new JSONArray();
        for (Player other : server.players.values()) {
            if (other.charactername != null) {
                names.put(other.charactername);
            }
        }
        return names;
    }
}
