// Part of the game-server stand-in: one player's account and character, kept in memory.
package gameserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Player {

    public final String email;
    public String password;
    public String charactername;
    public String gender;
    public String userClass = "None";
    public int level = 1;
    public long xp;
    public long gold = 500;
    public long bank;
    public int hp, maxHp, mp, maxMp;
    public int attack, defense;
    public int charm;
    public int forestFights;
    public int playerKills, monsterKills;
    public String weapon = "None";
    public String armour = "None";
    public String team = "";
    /** The spells the player has: id (the name with "_") to the name shown. */
    public final Map<String, String> spells = new LinkedHashMap<>();
    /** Power, steal and prayer attacks left for the fights. */
    public int powerAttacks = 3, stealAttacks = 3, prayerAttacks = 3;
    /** The fight StartBattle began and FinishedBattle ends: its type, the opponent, what a win brings. */
    public String fightType, fightOpponent;
    public long fightGold, fightXp;
    /** The player must pick a new class before playing on: the server answers "Reclassing". */
    public boolean reclassing;
    public int heroPoints;
    /** The messages sent to the player, oldest first: id, fromuser (a character name) and message. */
    public final List<JSONObject> messages = new ArrayList<>();
    /** Whether the player took a room at the Inn (GetRoom) and hasn't logged in since. */
    public boolean stayingAtInn;

    public Player(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /** Gives the character the class's stats for its level, at full HP and MP. */
    public void setClass(String userClass) {
        this.userClass = userClass;
        int[] perLevel = classStats(userClass);
        maxHp = hp = perLevel[0] * level;
        maxMp = mp = perLevel[1] * level;
        attack = perLevel[2] * level;
        defense = perLevel[3] * level;
    }

    /** HP, MP, attack and defense that each level of the class brings. */
    static int[] classStats(String userClass) {
        switch (userClass) {
            case "Fighter": return new int[] {20, 5, 10, 8};
            case "Mage": return new int[] {12, 20, 6, 5};
            case "Thief": return new int[] {15, 10, 8, 6};
            default: return new int[] {14, 15, 6, 7};
        }
    }
}
