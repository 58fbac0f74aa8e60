// Part of the game-server stand-in: the town (player status, reclass, training, healer, bank, shops).
// Prices and the experience each level needs come from the game's tables, which the app carries in
// its local database (DatabaseHelper).
package gameserver;

import static gameserver.GameServer.decrypt;
import static gameserver.GameServer.encrypt;
import static gameserver.GameServer.ok;

import android.database.Cursor;

import com.albevan.equinox.library.DatabaseHelper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

class TownActions {

    static void register(GameServer server) {
        server.on("PlayerStatus", (form, player) -> ForestActions.status(server, player));

        // The app sends the class as plain text.
        server.on("Reclass", (form, player) -> {
            player.setClass(form.get("userclass"));
            player.reclassing = false;
            return ok();
        });

        server.on("Train", (form, player) -> {
            Long needed = lookUp("SELECT xp FROM level WHERE level = ?", String.valueOf(player.level + 1));
            String msg;
            if (needed == null) {
                msg = "You have reached the highest level.";
            } else if (player.xp < needed) {
                msg = "You need " + (needed - player.xp) + " more experience to train for level " + (player.level + 1) + ".";
            } else {
                player.level++;
                player.setClass(player.userClass);
                msg = "You trained hard and are now level " + player.level + "!";
            }
            return ok().put("user", new JSONObject().put("msg", encrypt(msg)));
        });

        server.on("HealerInfo", (form, player) -> ok().put("user", healer(player)));

        // Each point of HP or MP healed costs the player's level in gold, paid from the hand.
        server.on("Heal", (form, player) -> {
            boolean hp = "HP".equalsIgnoreCase(form.get("healtype"));
            long points = Math.min(amount(form.get("amount")), hp ? player.maxHp - player.hp : player.maxMp - player.mp);
            long cost = points * player.level;
            String type = hp ? "hitpoints" : "magic points";
            String msg;
            if (points <= 0) {
                msg = "There is nothing to heal.";
            } else if (cost > player.gold) {
                msg = "You do not have enough gold: " + points + " " + type + " cost " + cost + " gold.";
            } else {
                player.gold -= cost;
                if (hp) {
                    player.hp += points;
                } else {
                    player.mp += points;
                }
                msg = "You were healed " + points + " " + type + " for " + cost + " gold.";
            }
            return ok().put("user", healer(player).put("msg", encrypt(msg)));
        });

        server.on("GoldInfo", (form, player) -> ok().put("user", gold(player)));

        server.on("SetBank", (form, player) -> {
            long amount = amount(form.get("amount"));
            String msg;
            if (amount <= 0) {
                msg = "Enter the gold to deposit.";
            } else if (amount > player.gold) {
                msg = "You do not have that much gold on hand.";
            } else {
                player.gold -= amount;
                player.bank += amount;
                msg = "You deposited " + amount + " gold.";
            }
            return ok().put("user", gold(player).put("msg", encrypt(msg)));
        });

        server.on("SetHand", (form, player) -> {
            long amount = amount(form.get("amount"));
            String msg;
            if (amount <= 0) {
                msg = "Enter the gold to withdraw.";
            } else if (amount > player.bank) {
                msg = "You do not have that much gold in the bank.";
            } else {
                player.bank -= amount;
                player.gold += amount;
                msg = "You withdrew " + amount + " gold.";
            }
            return ok().put("user", gold(player).put("msg", encrypt(msg)));
        });

        // Buying sells what the player holds first; without the gold for the new one the player
        // is left with none, as the app expects.
        server.on("BuyWeapon", (form, player) -> {
            String name = decrypt(form.get("weapon"));
            player.gold += sellValue("weapon", player.weapon);
            player.weapon = "None";
            long cost = cost("weapon", name);
            if (cost > player.gold) {
                return shop(player, "You do not have enough gold to buy a " + name + ".");
            }
            player.gold -= cost;
            player.weapon = name;
            return shop(player, "You bought a " + name + " for " + cost + " gold.");
        });

        server.on("BuyArmour", (form, player) -> {
            String name = decrypt(form.get("armour"));
            player.gold += sellValue("armour", player.armour);
            player.armour = "None";
            long cost = cost("armour", name);
            if (cost > player.gold) {
                return shop(player, "You do not have enough gold to buy a " + name + ".");
            }
            player.gold -= cost;
            player.armour = name;
            return shop(player, "You bought a " + name + " for " + cost + " gold.");
        });

        server.on("BuySpell", (form, player) -> {
            String name = decrypt(form.get("spell"));
            long cost = cost("spells", name.replace(" ", "_"));
            if (cost > player.gold) {
                return shop(player, "You do not have enough gold to learn " + name + ".");
            }
            player.gold -= cost;
            player.spells.put(name.replace(" ", "_"), name);
            return shop(player, "You learned " + name + " for " + cost + " gold.");
        });

        server.on("SellWeapon", (form, player) -> {
            long value = sellValue("weapon", player.weapon);
            String msg = "You sold your " + player.weapon + " for " + value + " gold.";
            player.gold += value;
            player.weapon = "None";
            return shop(player, msg);
        });

        server.on("SellArmour", (form, player) -> {
            long value = sellValue("armour", player.armour);
            String msg = "You sold your " + player.armour + " for " + value + " gold.";
            player.gold += value;
            player.armour = "None";
            return shop(player, msg);
        });
    }

    static JSONObject healer(Player player) throws Exception {
        return gold(player)
                .put("ahp", encrypt(player.hp))
                .put("thp", encrypt(player.maxHp))
                .put("amp", encrypt(player.mp))
                .put("tmp", encrypt(player.maxMp));
    }

    /** The gold on hand and in the bank, as the Bank, the Healer and the Inn's screens read it. */
    static JSONObject gold(Player player) throws Exception {
        return new JSONObject()
                .put("charactername", encrypt(player.charactername))
                .put("bank", encrypt(player.bank))
                .put("hand", encrypt(player.gold));
    }

    static JSONObject shop(Player player, String msg) throws Exception {
        JSONObject user = new JSONObject()
                .put("msg", encrypt(msg))
                .put("weapon", encrypt(player.weapon))
                .put("armour", encrypt(player.armour));
        return ok().put("user", user).put("userspells", new JSONObject(player.spells));
    }

    /** A gold amount typed in the app; 0 when it isn't a number. */
    static long amount(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** What an item of the table costs; 0 for an item the table doesn't hold, such as "None". */
    static long cost(String table, String name) {
        Long cost = lookUp("SELECT Cost FROM " + table + " WHERE Name = ?", name);
        return cost == null ? 0 : cost;
    }

    /** An item sells back for a quarter of its cost. */
    static long sellValue(String table, String name) {
        return cost(table, name) / 4;
    }

    /** The first number the query finds in the game's tables, or null. */
    static Long lookUp(String sql, String arg) {
        Cursor row = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, new String[] {arg});
        try {
            return row.moveToFirst() ? row.getLong(0) : null;
        } finally {
            row.close();
        }
    }
}
