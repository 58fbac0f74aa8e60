// Part of the game-server stand-in: the Inn (a room for the night, gold on hand after a bet or a
// paid look at a player, flirting, the sponsor, player info, and attacks on the players staying).
package gameserver;

import static gameserver.GameServer.encrypt;
import static gameserver.GameServer.fail;
import static gameserver.GameServer.ok;

import java.util.Map;

import org.json.JSONObject;

class InnActions {

    /** What each flirt (type 1 to 8) does; each needs 5 more charm than the one before. */
    static final String[] FLIRTS = {"wink at", "smile at", "compliment", "hug", "kiss", "rub the back of", "pinch",
            "take upstairs"};
    static final int CHARM_PER_FLIRT = 5;

    static void register(GameServer server) {
        // A room costs level x 100 gold on hand; the player stays at the Inn until the next login.
        server.on("GetRoom", (form, player) -> {
            long cost = player.level * 100L;
            if (player.gold < cost) {
                return fail("2", "You require " + cost + " gold on hand to stay in the Inn.");
            }
            player.gold -= cost;
            player.stayingAtInn = true;
            return ok();
        });

        // The client plays the bet or pays for player info, and sends the gold left on hand.
        server.on("UpdateGoldOnHand", (form, player) -> {
            player.gold = Long.parseLong(form.get("amount"));
            return ok().put("user", new JSONObject().put("msg", encrypt("Update Passed")));
        });

        // A flirt the player's charm allows brings one more charm; a bolder one is turned away.
        server.on("Flirt", (form, player) -> {
            int type = Integer.parseInt(form.get("type"));
            int needed = (type - 1) * CHARM_PER_FLIRT;
            String msg = "You " + FLIRTS[type - 1] + " " + ("Female".equals(player.gender) ? "the bard" : "the barmaid");
            if (player.charm < needed) {
                msg += ", who turns away.<br/>You need a charm of <b>" + needed + "</b> for that.";
            } else {
                player.charm++;
                msg += ", who likes it.<br/>Your charm is now <b>" + player.charm + "</b>.";
            }
            return ok().put("user", new JSONObject().put("msg", encrypt(msg)));
        });

        // The Inn's sponsor is the character with the most XP.
        server.on("Sponsor", (form, player) -> {
            Player sponsor = player;
            for (Player other : server.players.values()) {
                if (other.charactername != null && other.xp > sponsor.xp) {
                    sponsor = other;
                }
            }
            String msg = "The Inn's sponsor is the most experienced character: <b>" + sponsor.charactername + "</b>, level "
                    + sponsor.level + ", with " + sponsor.xp + " XP.";
            return ok().put("user", new JSONObject().put("msg", encrypt(msg)));
        });

        server.on("GetPlayerInfo", (form, player) -> {
            Player other = server.byCharacter(form.get("charactername"));
            if (other == null) {
                return fail("2", "Player Not Found!");
            }
            String status = other.hp < 1 ? "Dead" : other.stayingAtInn ? "Staying at the Inn" : "Alive";
            JSONObject info = new JSONObject().put("charactername", encrypt(other.charactername))
                    .put("level", encrypt(other.level)).put("weapon", encrypt(other.weapon))
                    .put("armour", encrypt(other.armour)).put("attack", encrypt(other.attack))
                    .put("defense", encrypt(other.defense)).put("msg", encrypt(status));
            return ok().put("playerinfo", info);
        });

        server.on("InnPlayerAttackList", (form, player) ->
                BattleActions.attackList(server, form, player, other -> other.stayingAtInn, "No one is staying at the Inn."));
    }

    /**
     * StartBattle's "Inn Player Attack": a fight against a player staying at the Inn, for a tenth of
     * their XP in gold on hand. Gives the refusal, or null once the fight is begun.
     */
    static JSONObject startInnAttack(GameServer server, Map<String, String> form, Player player, JSONObject battle)
            throws Exception {
        Player sleeper = server.byCharacter(form.get("opname"));
        if (sleeper == null || sleeper == player || !sleeper.stayingAtInn) {
            return fail("2", "Player Not Found!");
        }
        long cost = sleeper.xp / 10;
        if (player.gold < cost) {
            return fail("2", "You require " + cost + " gold to attack " + sleeper.charactername);
        }
        player.gold -= cost;
        BattleActions.againstPlayer(player, sleeper, "Inn Player Attack", battle);
        battle.put("opXP", sleeper.xp / 10);
        return null;
    }
}
