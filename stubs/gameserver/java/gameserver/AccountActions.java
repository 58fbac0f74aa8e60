// Part of the game-server stand-in: accounts (Register, Login) and crash reports.
package gameserver;

import static gameserver.GameServer.decrypt;
import static gameserver.GameServer.encrypt;
import static gameserver.GameServer.fail;
import static gameserver.GameServer.ok;

import org.json.JSONObject;

class AccountActions {

    static void register(GameServer server) {
        server.onAnyone("Register", (form, player) -> {
            String email = decrypt(form.get("username")).toLowerCase();
            if (!email.contains("@")) {
                return fail("3", "Invalid Email id");
            }
            if (player != null) {
                return fail("2", "User already existed");
            }
            server.players.put(email, new Player(email, form.get("password")));
            return ok();
        });

        server.onAnyone("Login", (form, player) -> {
            if (player == null || !player.password.equals(form.get("password"))) {
                return fail("1", "Incorrect email or password!");
            }
            if (player.charactername == null) {
                return fail("1", "Create New Character");
            }
            player.stayingAtInn = false;
            JSONObject user = new JSONObject()
                    .put("uname", encrypt(player.email))
                    .put("charactername", encrypt(player.charactername))
                    .put("userClass", encrypt(player.userClass))
                    .put("userWeapon", encrypt(player.weapon))
                    .put("userArmour", encrypt(player.armour))
                    .put("userLevel", encrypt(player.level))
                    .put("userGold", encrypt(player.gold))
                    .put("userAttack", encrypt(player.attack))
                    .put("userDefense", encrypt(player.defense))
                    .put("userXP", encrypt(player.xp))
                    .put("userTeam", player.team)
                    .put("userLeaveTime", "2018-01-01 15:00:00")
                    .put("userRejoinHours", "25");
            return ok().put("user", user);
        });

        server.onAnyone("CrashReport", (form, player) -> {
            server.crashReports.add(form.get("report"));
            return ok();
        });
    }
}
