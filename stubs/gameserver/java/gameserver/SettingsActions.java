// Part of the game-server stand-in: the player's settings (changing the password).
package gameserver;

import static gameserver.GameServer.ok;

class SettingsActions {

    static void register(GameServer server) {
        server.on("ChangePassword", (form, player) -> {
            player.password = form.get("newpassword");
            return ok();
        });
    }
}
