// Part of the game-server stand-in: the fights (forest fight, cave, quest, Manticore, player
// attack), which the client runs and the server starts and finishes, and the player attack list.
package gameserver;

import static gameserver.GameServer.encrypt;
import static gameserver.GameServer.fail;
import static gameserver.GameServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

class BattleActions {

    static final String[] FOREST_MONSTERS = {"Martian", "Cyclops", "Worm", "Lizard", "Hydra", "Wraith"};
    static final int ATTACK_LIST_PAGE = 24;
    private static final Random RANDOM = new Random();

    static void register(GameServer server) {
        server.on("StartBattle", (form, player) -> {
            if (player.hp < 1) {
                return fail("2", "You have no hit points left, visit the Healer.");
            }
            JSONObject battle = me(player);
            String type = form.get("battletype");
            switch (type) {
                case "Forest Fight":
                    if (player.forestFights < 1) {
                        return fail("2", "You have no forest fights left today.");
                    }
                    player.forestFights--;
                    battle.put("myFF", player.forestFights);
                    monsters(player, type, FOREST_MONSTERS[RANDOM.nextInt(FOREST_MONSTERS.length)], 1, 10, 6, 4, 25, 15, battle);
                    break;
                case "Cave":
                    monsters(player, type, "Cave Troll", 3, 12, 7, 5, 150, 60, battle);
                    break;
                case "Quest":
                    monsters(player, type, "Golden Dragon", 5, 14, 8, 6, 300, 120, battle);
                    break;
                case "Manticore":
                    monsters(player, type, "Manticore", 1, 40, 12, 10, 1000, 400, battle);
                    break;
                case "Player Attack":
                    Player victim = server.byCharacter(form.get("opname"));
                    if (victim == null || victim == player) {
                        return fail("2", "Player Not Found!");
                    }
                    againstPlayer(player, victim, type, battle);
                    break;
                case "Inn Player Attack":
                    JSONObject refused = InnActions.startInnAttack(server, form, player, battle);
                    if (refused != null) {
                        return refused;
                    }
                    break;
                default:
                    return fail("1", "Unknown battle type " + type);
            }
            return ok().put("battledata", battle);
        });

        // The special attacks, HP and MP left after a special attack or a spell.
        server.on("UpdateBattleStats", (form, player) -> {
            player.powerAttacks = Integer.parseInt(form.get("powerattacks"));
            player.stealAttacks = Integer.parseInt(form.get("stealattacks"));
            player.prayerAttacks = Integer.parseInt(form.get("prayerattacks"));
            player.hp = Integer.parseInt(form.get("myAHP"));
            player.mp = Integer.parseInt(form.get("myAMP"));
            return ok();
        });

        // A win brings what StartBattle promised; running costs 2% of the XP, dying 5% (2% in the
        // cave and the quest) and leaves no HP.
        server.on("FinishedBattle", (form, player) -> {
            String type = player.fightType;
            if (type == null) {
                return fail("2", "No battle to finish.");
            }
            player.fightType = null;
            String result = form.get("result");
            String msg;
            if ("Defeated".equals(result)) {
                player.hp = Integer.parseInt(form.get("mythp"));
                player.mp = Integer.parseInt(form.get("mytmp"));
                player.gold += player.fightGold;
                player.xp += player.fightXp;
                Player victim = type.endsWith("Player Attack") ? server.byCharacter(player.fightOpponent) : null;
                if (victim != null) {
                    victim.gold = Math.max(0, victim.gold - player.fightGold);
                    victim.xp -= player.fightXp;
                    player.playerKills++;
                } else {
                    player.monsterKills++;
                }
                // Beating the Manticore ends a class: the player picks a new one before playing on.
                player.reclassing = player.reclassing || type.equals("Manticore");
                server.events.add(player.charactername + " has won the " + type + " against " + player.fightOpponent + ".");
                msg = "You have won the " + type + "! You received " + player.fightXp + " XP and " + player.fightGold + " Gold.";
            } else {
                boolean died = "Died".equals(result);
                long lost = player.xp * (died && !type.equals("Cave") && !type.equals("Quest") ? 5 : 2) / 100;
                player.xp -= lost;
                if (died) {
                    player.hp = 0;
                }
                msg = (died ? "You died in the " : "You have run from the ") + type + " and lost " + lost + " XP.";
            }
            JSONObject user = new JSONObject().put("gold", encrypt(player.gold)).put("level", encrypt(player.level));
            return ok().put("user", user).put("msg", msg);
        });

        // The other characters, most XP first, a page of 24 from "start".
        server.on("PlayerAttackList", (form, player) -> attackList(server, form, player, other -> true, "There is no one to attack yet."));
    }

    /** The other characters that which lets in, most XP first, a page of 24 from "start"; none says why it is empty. */
    static JSONObject attackList(GameServer server, Map<String, String> form, Player player, Predicate<Player> which, String none)
            throws Exception {
        List<Player> others = new ArrayList<>();
        for (Player other : server.players.values()) {
            if (other != player && other.charactername != null && which.test(other)) {
                others.add(other);
            }
        }
        if (others.isEmpty()) {
            return fail("2", "No one to attack").put("user", new JSONObject().put("msg", none));
        }
        others.sort((a, b) -> Long.compare(b.xp, a.xp));
        int start = Integer.parseInt(form.get("start"));
        JSONArray list = new JSONArray();
        for (int i = start; i < Math.min(start + ATTACK_LIST_PAGE, others.size()); i++) {
            Player other = others.get(i);
            list.put(new JSONObject().put("charactername", other.charactername).put("team", other.team)
                    .put("userclass", other.userClass).put("gender", other.gender).put("level", other.level)
                    .put("xp", other.xp).put("location", "Great Forest").put("sortorder", i + 1));
        }
        return ok().put("usercount", others.size()).put("attacklist", list);
    }

    /** The player's side of the battle data. */
    static JSONObject me(Player player) throws Exception {
        return new JSONObject().put("myName", player.charactername).put("myAHP", player.hp).put("myTHP", player.maxHp)
                .put("myAttack", player.attack).put("myDefense", player.defense).put("myAMP", player.mp)
                .put("myTMP", player.maxMp).put("myGold", player.gold).put("myXP", player.xp).put("myLevel", player.level)
                .put("myPowerAttacks", player.powerAttacks).put("myStealAttacks", player.stealAttacks)
                .put("myPrayerAttacks", player.prayerAttacks).put("myFF", player.forestFights);
    }

    /** A fight against count monsters whose first is named name; HP, attack, defense, gold and XP grow with the level. */
    static void monsters(Player player, String type, String name, int count, int hp, int attack, int defense, int gold, int xp,
            JSONObject battle) throws Exception {
        int level = player.level;
        battle.put("opName", name).put("opAHP", hp * level).put("opTHP", hp * level).put("opAttack", attack * level)
                .put("opDefense", defense * level).put("opGold", gold * level).put("opXP", xp * level).put("monstersLeft", count);
        begin(player, type, name, gold * level, xp * level);
    }

    /** A fight against another character: a win takes their gold on hand and a tenth of their XP. */
    static void againstPlayer(Player player, Player victim, String type, JSONObject battle) throws Exception {
        battle.put("opName", victim.charactername).put("opAHP", victim.hp).put("opTHP", victim.maxHp)
                .put("opAttack", victim.attack).put("opDefense", victim.defense).put("opGold", victim.gold).put("opXP", victim.xp);
        begin(player, type, victim.charactername, victim.gold, victim.xp / 10);
    }

    static void begin(Player player, String type, String opponent, long gold, long xp) {
        player.fightType = type;
        player.fightOpponent = opponent;
        player.fightGold = gold;
        player.fightXp = xp;
    }
}
