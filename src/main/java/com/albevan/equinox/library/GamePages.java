/*
 * Wraps game server actions in methods that each build a list of named form parameters and pass
 * it, together with one shared URL, to a JSONParser. The parser's JSONObject is returned as is.
 * Every request carries an "action" name that picks the server operation, the fixed value from
 * getAppKeyVersion as "key", the caller's client version as "equinoxversion" and the caller's
 * "username", plus any extra fields that action needs. Apart from the parser created in the
 * constructor, the class keeps no state: each call builds a fresh list and stores nothing, so the
 * caller must supply the version and username every time. Int and float arguments are turned into
 * decimal text before sending, while string arguments, amounts included, are forwarded without any
 * check.
 */
package com.albevan.equinox.library;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Callers create one instance and call the method for the action they need; since nothing is
 * remembered between calls, the methods can be called in any order the server accepts, and each
 * call is one independent request.
 */
public class GamePages {
 
    /**
     * The one parser that sends every request of this instance; it is set once in the constructor
     * and shared by all methods, so any state it keeps is shared by all of them too.
     */
    private JSONParser jsonParser;
     
    /**
     * Every request method reads this static field at the moment it builds its request, so a value
     * assigned to it applies to all later requests from every instance, not just one.
     */
    public static String BASE_URL = "https://www.game-server.example/game_app/loadgame.php";
     
    public GamePages() {
        // Creating the parser here gives each GamePages its own parser; the methods use it without
        // a null check, which holds because nothing in this class sets the field to anything else.
        jsonParser = new JSONParser();
    }
     
    
    /**
     * Sends action GetOnline with only the four common fields. leaveTeam, getRoom, getNews,
     * getMessages, getPlayerStatus, greatForest, getTeamList, getGoldInfo, getHealerInfo, train,
     * travel and sponsor build the same four-field list and differ only in the action text.
     */
    public JSONObject getOnline(String inEquiVer, String inUsername) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The action field is what tells the single shared URL which operation to run, so its text
        // must match the server's name exactly; for example the Java method getGoldInfo sends
        // "GoldInfo", not "GetGoldInfo".
        params.add(new BasicNameValuePair("action", "GetOnline"));
        // The key comes from getAppKeyVersion on every call rather than a field, so changing that
        // one method changes the key sent by every request.
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        // The parser is handed the URL and the list in insertion order; no method here reads or
        // checks what it returns, so any error handling or null checking falls to the caller.
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * No team identifier is sent; the request holds only the common fields, so the username is the
     * only value here that differs between players.
     */
    public JSONObject leaveTeam(String inEquiVer, String inUsername) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "LeaveTeam"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Same four common fields as getOnline, under action GetRoom; nothing about the room is sent,
     * only who is asking.
     */
    public JSONObject getRoom(String inEquiVer, String inUsername) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "GetRoom"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * inStatType is forwarded unchanged as stattype; getTop25Teams and getTop25Overall build the
     * same five fields under their own action names, so a stat type string accepted by one can be
     * passed to the others in the same way.
     */
    public JSONObject getTop25Players(String inEquiVer, String inUsername, String inStatType) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "GetTop25Players"));
        params.add(new BasicNameValuePair("stattype", inStatType));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Identical field set to getTop25Players apart from the action text GetTop25Teams.
     */
    public JSONObject getTop25Teams(String inEquiVer, String inUsername, String inStatType) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "GetTop25Teams"));
        params.add(new BasicNameValuePair("stattype", inStatType));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Identical field set to getTop25Players apart from the action text GetTop25Overall.
     */
    public JSONObject getTop25Overall(String inEquiVer, String inUsername, String inStatType) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "GetTop25Overall"));
        params.add(new BasicNameValuePair("stattype", inStatType));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * inPageNumber is a string and is not parsed here, so "3" is sent as the text 3 and a value
     * like "x" is sent just the same; no range or format check happens in this class.
     */
    public JSONObject getRankings(String inEquiVer, String inUsername, String inPageNumber) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "GetRankings"));
        params.add(new BasicNameValuePair("pagenumber", inPageNumber));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * The start value is passed through as given; the action text here is PlayerAttackList,
     * without a Get prefix, even though the method is named getPlayerAttackList.
     */
    public JSONObject getPlayerAttackList(String inEquiVer, String inUsername, String inStart) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "PlayerAttackList"));
        params.add(new BasicNameValuePair("start", inStart));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Same fields as getPlayerAttackList under action InnPlayerAttackList, so the two lists are
     * requested in the same way with the same kind of start value.
     */
    public JSONObject getInnPlayerAttackList(String inEquiVer, String inUsername, String inStart) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "InnPlayerAttackList"));
        params.add(new BasicNameValuePair("start", inStart));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * charactername is added after the common fields and is sent alongside, and independent of,
     * the requesting username, so a player can ask about a character name other than their own
     * login.
     */
    public JSONObject getPlayerInfo(String inEquiVer, String inUsername, String inCharacterName) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "GetPlayerInfo"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("charactername", inCharacterName));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Four common fields only, under action GetNews.
     */
    public JSONObject getNews(String inEquiVer, String inUsername) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "GetNews"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Four common fields only, under action GetMessages; the two variants below send the same
     * action family with one or two extra fields.
     */
    public JSONObject getMessages(String inEquiVer, String inUsername) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "GetMessages"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * inDeleteID is sent as deleteid in the same request that carries action
     * GetMessagesWithDelete, so no separate call is made here before the messages come back.
     */
    public JSONObject getMessagesWithDelete(String inEquiVer, String inUsername, String inDeleteID) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "GetMessagesWithDelete"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("deleteid", inDeleteID));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * The Java parameter names differ from the field names the server reads: inReplyID goes out as
     * toid and inMessage as replymessage, so renaming the Java parameters changes nothing on the
     * wire, but renaming the string keys would.
     */
    public JSONObject getMessagesWithReply(String inEquiVer, String inUsername, String inReplyID, String inMessage) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "GetMessagesWithReply"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("toid", inReplyID));
        params.add(new BasicNameValuePair("replymessage", inMessage));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * inAction is sent under the name type, not action; the action field is already fixed to
     * Flirt, and reusing "action" would put two entries with the same name into one list.
     */
    public JSONObject flirt(String inEquiVer, String inUsername, String inAction) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Flirt"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("type", inAction));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * inAmount is a string sent as amount without parsing, so "250" and "abc" are both forwarded;
     * setBank and setHand build the same five fields under actions SetBank and SetHand.
     */
    public JSONObject updateGoldOnHand(String inEquiVer, String inUsername, String inAmount) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "UpdateGoldOnHand"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("amount", inAmount));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * The action text is PlayerStatus, without a Get prefix; the reply is whatever the parser
     * yields for that action.
     */
    public JSONObject getPlayerStatus(String inEquiVer, String inUsername) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "PlayerStatus"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Four common fields only, under action GreatForest.
     */
    public JSONObject greatForest(String inEquiVer, String inUsername) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "GreatForest"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Four common fields only, under action GetTeamList.
     */
    public JSONObject getTeamList(String inEquiVer, String inUsername) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "GetTeamList"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Four common fields only, under action GoldInfo.
     */
    public JSONObject getGoldInfo(String inEquiVer, String inUsername) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "GoldInfo"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Four common fields only, under action HealerInfo.
     */
    public JSONObject getHealerInfo(String inEquiVer, String inUsername) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "HealerInfo"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Same shape as updateGoldOnHand with action SetBank; the amount string is sent as given, with
     * no sign or range check.
     */
    public JSONObject setBank(String inEquiVer, String inUsername, String inAmount) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "SetBank"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("amount", inAmount));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Same shape as updateGoldOnHand with action SetHand; the amount string is sent as given.
     */
    public JSONObject setHand(String inEquiVer, String inUsername, String inAmount) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "SetHand"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("amount", inAmount));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * sellWeapon and sellArmour differ only in the action text and in sending weapon versus
     * armour; sellamount carries inSellAmount unchanged.
     */
    public JSONObject sellWeapon(String inEquiVer, String inUsername, String inWeapon, String inSellAmount) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "SellWeapon"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("weapon", inWeapon));
        params.add(new BasicNameValuePair("sellamount", inSellAmount));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * The item goes out under the name armour, the spelling the buy method also uses.
     */
    public JSONObject sellArmour(String inEquiVer, String inUsername, String inArmour, String inSellAmount) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "SellArmour"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("armour", inArmour));
        params.add(new BasicNameValuePair("sellamount", inSellAmount));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * The signature takes inSellAmount before inCost, but the list adds cost before sellamount; a
     * call ending in ("100", "5") sends sellamount 100 and cost 5, so callers must follow the
     * signature order, not the field order.
     */
    public JSONObject buyWeapon(String inEquiVer, String inUsername, String inWeapon, String inSellAmount, String inCost) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "BuyWeapon"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("weapon", inWeapon));
        params.add(new BasicNameValuePair("cost", inCost));
        params.add(new BasicNameValuePair("sellamount", inSellAmount));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Same layout as buyWeapon with armour in place of weapon; inArmor is the parameter spelling
     * but the field name stays armour, matching sellArmour.
     */
    public JSONObject buyArmour(String inEquiVer, String inUsername, String inArmor, String inSellAmount, String inCost) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "BuyArmour"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("armour", inArmor));
        params.add(new BasicNameValuePair("cost", inCost));
        params.add(new BasicNameValuePair("sellamount", inSellAmount));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Sends the spell name under spell alongside the common fields; no cost is sent for spells,
     * unlike buyWeapon and buyArmour.
     */
    public JSONObject buySpell(String inEquiVer, String inUsername, String inSpell) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "BuySpell"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("spell", inSpell));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Four common fields only, under action Train.
     */
    public JSONObject train(String inEquiVer, String inUsername) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Train"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Four common fields only, under action Travel.
     */
    public JSONObject travel(String inEquiVer, String inUsername) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Travel"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Four common fields only, under action Sponsor.
     */
    public JSONObject sponsor(String inEquiVer, String inUsername) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Sponsor"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * inHealAmount is sent as amount and inHealType as healtype, both unchanged; the amount field
     * name is the same one the gold methods use.
     */
    public JSONObject heal(String inEquiVer, String inUsername, String inHealAmount, String inHealType) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Heal"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("amount", inHealAmount));
        params.add(new BasicNameValuePair("healtype", inHealType));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Sends the common four plus password, charactername, gender and userclass, all forwarded as
     * given without checks.
     */
    public JSONObject createCharacter(String inEquiVer, String inUsername, String inPassword, String inCharacterName, String inGender, String inClass) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "CreateCharacter"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("password", inPassword));
        params.add(new BasicNameValuePair("charactername", inCharacterName));
        params.add(new BasicNameValuePair("gender", inGender));
        params.add(new BasicNameValuePair("userclass", inClass));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Sends inClass under the same userclass name createCharacter uses, with no password or
     * character name.
     */
    public JSONObject reclassCharacter(String inEquiVer, String inUsername, String inClass) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Reclass"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("userclass", inClass));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    public JSONObject getList(String inEquiVer, String inUsername, String inListType) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "PlayerStatus"));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * The caller chooses the battle type; startPlayerAttackBattle and startInnPlayerAttackBattle
     * send the same StartBattle action with battletype fixed to "Player Attack" or "Inn Player
     * Attack".
     */
    public JSONObject startBattle(String inEquiVer, String inUsername, String inBattleType) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "StartBattle"));
        params.add(new BasicNameValuePair("battletype", inBattleType));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * The opponent is named by opname; battletype is the fixed text "Player Attack", so callers
     * cannot pass a different type through this method.
     */
    public JSONObject startPlayerAttackBattle(String inEquiVer, String inUsername, String inOpName) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "StartBattle"));
        params.add(new BasicNameValuePair("battletype", "Player Attack"));
        params.add(new BasicNameValuePair("opname", inOpName));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Adds opattackcost on top of the player-attack fields, with battletype fixed to "Inn Player
     * Attack"; the cost string is forwarded as given.
     */
    public JSONObject startInnPlayerAttackBattle(String inEquiVer, String inUsername, String inOpName, String inOpAttackCost) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "StartBattle"));
        params.add(new BasicNameValuePair("battletype", "Inn Player Attack"));
        params.add(new BasicNameValuePair("opname", inOpName));
        params.add(new BasicNameValuePair("opattackcost", inOpAttackCost));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * The three finish methods all send action FinishedBattle and differ in result: this one fixes
     * "Ran", finishDiedBattle "Died" and finishDefeatedBattle "Defeated", with only the last also
     * sending battle totals.
     */
    public JSONObject finishRunBattle(String inEquiVer, String inUsername, String inBattleType, String inMyName, String inOpName) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "FinishedBattle"));
        params.add(new BasicNameValuePair("battletype", inBattleType));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        // The outcome is fixed text rather than a parameter, so a caller picks the outcome by
        // picking the method.
        params.add(new BasicNameValuePair("result", "Ran"));
        params.add(new BasicNameValuePair("myname", inMyName));
        params.add(new BasicNameValuePair("opname", inOpName));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * The five ints are turned into decimal text with String.valueOf, so 3 becomes "3" and -1
     * becomes "-1". The signature takes inMyAhp before inMyAmp, but the list adds myAMP first; the
     * field names, not their positions, pair each value with its field.
     */
    public JSONObject updateSpecialAbilities(String inEquiVer, String inUsername, int inPAttacks, int inSAttacks, int inPryAttacks, int inMyAhp, int inMyAmp) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "UpdateBattleStats"));
        params.add(new BasicNameValuePair("powerattacks", String.valueOf(inPAttacks)));
        params.add(new BasicNameValuePair("stealattacks", String.valueOf(inSAttacks)));
        params.add(new BasicNameValuePair("prayerattacks", String.valueOf(inPryAttacks)));
        params.add(new BasicNameValuePair("myAMP", String.valueOf(inMyAmp)));
        params.add(new BasicNameValuePair("myAHP", String.valueOf(inMyAhp)));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Same fields as finishRunBattle, with result fixed to "Died".
     */
    public JSONObject finishDiedBattle(String inEquiVer, String inUsername, String inBattleType, String inMyName, String inOpName) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "FinishedBattle"));
        params.add(new BasicNameValuePair("battletype", inBattleType));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("result", "Died"));
        params.add(new BasicNameValuePair("myname", inMyName));
        params.add(new BasicNameValuePair("opname", inOpName));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Sends the common fields, result "Defeated" and the battle values; int arguments go through
     * Integer.toString and floats through Float.toString, so an opponent gold of 12f is sent as
     * "12.0" and 1.5f as "1.5".
     */
    public JSONObject finishDefeatedBattle(String inEquiVer, String inUsername, String inBattleType, String inOpName, int inMyTmp, int inMyHp, float inOpGold, float inOpXp, int inOpHp, String inMyName) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "FinishedBattle"));
        params.add(new BasicNameValuePair("battletype", inBattleType));
        params.add(new BasicNameValuePair("key", getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("result", "Defeated"));
        params.add(new BasicNameValuePair("mytmp", Integer.toString(inMyTmp)));
        // inMyHp is sent under the name mythp, not myhp.
        params.add(new BasicNameValuePair("mythp", Integer.toString(inMyHp)));
        // Float.toString switches to E notation for large values, for example 1.0E7f gives
        // "1.0E7", so big gold or experience amounts are not sent as plain digit strings.
        params.add(new BasicNameValuePair("opgold", Float.toString(inOpGold)));
        params.add(new BasicNameValuePair("opxp", Float.toString(inOpXp)));
        params.add(new BasicNameValuePair("myname", inMyName));
        params.add(new BasicNameValuePair("opname", inOpName));
        params.add(new BasicNameValuePair("ophp", Integer.toString(inOpHp)));
        JSONObject json = jsonParser.getJSONFromUrl(BASE_URL, params);

        return json;
     }
    
    
    /**
     * Package-private and static, so every request method can call it without an instance. It
     * returns the same fixed string on every call, each request sends that string as key, and
     * editing this one value changes the key for all requests at once.
     */
    static String getAppKeyVersion() {
        String key = "10";
        return key;
    }
    
     
}
