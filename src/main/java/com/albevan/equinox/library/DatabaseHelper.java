/*
 * Creates, seeds and queries the local SQLite database for an Android role-playing game.
 * getInstance hands out one shared helper, and its constructor opens the database at once, so the
 * framework runs onCreate on first launch. onCreate builds the login table, the empty play-state
 * tables and the fixed lookup tables of weapons, armour, spells, monsters, level values and
 * per-class stats. Lookup methods return open Cursors that the caller must close. Writer methods
 * insert or delete rows and then close the handle. The three list tables are filled by a clear
 * call followed by repeated add calls, then read back in SortOrder or rowid order.
 */
package com.albevan.equinox.library;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Random;

/**
 * Extends SQLiteOpenHelper, so the framework compares the stored version the first time a handle
 * is requested and then runs onCreate, onUpgrade or onDowngrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	/** All Static variables
	 * Database Version**/
	static final int DATABASE_VERSION = 1; 
	
    /** Database Name**/
	static final String DATABASE_NAME = "equinoxv4"; 
	
    /** Login table name**/
    private static final String TABLE_LOGIN = "login"; 
	
    /** Login Table Columns names */
    private static final String KEY_ID = "id"; 
    /**
     * onCreate builds the login table in the column order id, fname, lname, email, uname, uid,
     * created_at, password, and getUserDetails reads the columns by that position, so reordering
     * the definition shifts what each map key receives.
     */
    private static final String KEY_FIRSTNAME = "fname";
    private static final String KEY_LASTNAME = "lname"; 
    private static final String KEY_EMAIL = "email";
    private static final String KEY_USERNAME = "uname"; 
    private static final String KEY_UID = "uid";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_PASSWORD = "password";

    /**
     * Log tag, built from the fully qualified class name.
     */
    private static final String TAG = DatabaseHelper.class.getName();

    SQLiteDatabase database;

    //storing of the instance of the class
    private static DatabaseHelper mInstance = null;
    private final Context context;

    /**
     * Private, so instances come only from getInstance; the null cursor factory makes the
     * framework use its default cursors.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Asking for a handle here makes the framework create or open the file now, so onCreate
        // and all its seeding run inside the first getInstance call rather than at the first
        // query.
        database = this.getReadableDatabase();
    }

    /**
     * Synchronized, so two threads calling at the same moment cannot both see null and build two
     * helpers; only the first caller's Context is kept, and later ones are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(ctx);
        }
        return mInstance;
    }

    /**
     * used for testing
     */
    @VisibleForTesting
    public static void clearInstance(){
        // Drops the shared reference, so the next getInstance builds a new helper and opens the
        // database again; the previous helper is not closed here.
        mInstance = null;
    }

    // creating tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite fills it with the rowid when addUser leaves it
        // out; email is UNIQUE, so a second row with an existing email is rejected.
        String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_LOGIN + "(id INTEGER PRIMARY KEY," + KEY_FIRSTNAME + " TEXT,"
	            + KEY_LASTNAME + " TEXT," + KEY_EMAIL + " TEXT UNIQUE," + KEY_USERNAME + " TEXT,"
	            + KEY_UID + " TEXT," + KEY_CREATED_AT + " TEXT," + KEY_PASSWORD + " TEXT" + ")";
	    // onCreate runs only when the framework finds no database at a stored version, and it runs
	    // inside the framework's transaction for that call, so a failing statement anywhere below
	    // leaves no half-built schema behind.
	    db.execSQL(CREATE_LOGIN_TABLE);

	        // In the weapon catalogue the four class columns hold 1 when that class may use the
	        // weapon and default to 0, and getWeaponsList filters on them. statType groups the
	        // rows: 1 for daggers, 2 for staffs, 3 for swords and blades, 4 for maces. Example:
	        // 'Wooden Dagger' costs 150, has Attack 5 and is open to fighter, mage and thief but
	        // not Priest.
	        db.execSQL("CREATE TABLE [weapon] ('Name' TEXT, 'Cost' INTEGER, 'Attack' INTEGER, 'fighter' INTEGER DEFAULT '0', 'mage' INTEGER DEFAULT '0', 'thief' INTEGER DEFAULT '0', 'Priest' INTEGER DEFAULT '0', 'statType' INTEGER)");
            db.execSQL("INSERT INTO `weapon` VALUES('Wooden Dagger',150,5,1,1,1,0,1)");
            db.execSQL("INSERT INTO `weapon` VALUES('Rusty Dagger',250,10,1,1,1,0,1)");
            db.execSQL("INSERT INTO `weapon` VALUES('Iron Dagger',500,15,1,1,1,0,1)");
            db.execSQL("INSERT INTO `weapon` VALUES('Steel Dagger',750,20,1,1,1,0,1)");
            db.execSQL("INSERT INTO `weapon` VALUES('Bronze Dagger',1000,25,1,1,1,0,1)");
            db.execSQL("INSERT INTO `weapon` VALUES('Silver Dagger',1500,35,1,1,1,0,1)");
            db.execSQL("INSERT INTO `weapon` VALUES('Gold Dagger',2000,45,1,1,1,0,1)");
            db.execSQL("INSERT INTO `weapon` VALUES('Mythril Dagger',4000,60,1,1,1,0,1)");
            db.execSQL("INSERT INTO `weapon` VALUES('Dragoon Dagger',8000,80,1,1,1,0,1)");
            db.execSQL("INSERT INTO `weapon` VALUES('Zel Dagger',12000,100,1,1,1,0,1)");
            db.execSQL("INSERT INTO `weapon` VALUES('Kriss Dagger',20000,130,1,1,1,0,1)");
            db.execSQL("INSERT INTO `weapon` VALUES('Talon Dagger',75000,180,1,1,1,0,1)");

            // The staff rows set all four class flags to 1, so every class's weapon list includes
            // them.
            db.execSQL("INSERT INTO `weapon` VALUES('Thorn Staff',3000,50,1,1,1,1,2)");
            db.execSQL("INSERT INTO `weapon` VALUES('Darkwood Staff',5000,80,1,1,1,1,2)");
            db.execSQL("INSERT INTO `weapon` VALUES('Runic Staff',15000,115,1,1,1,1,2)");
            db.execSQL("INSERT INTO `weapon` VALUES('Ice Crystal Staff',25000,150,1,1,1,1,2)");
            db.execSQL("INSERT INTO `weapon` VALUES('Marble Staff',100000,200,1,1,1,1,2)");
            db.execSQL("INSERT INTO `weapon` VALUES('Flame Staff',500000,350,1,1,1,1,2)");
            db.execSQL("INSERT INTO `weapon` VALUES('Bone Staff',2000000,500,1,1,1,1,2)");
            db.execSQL("INSERT INTO `weapon` VALUES('Obsidian Staff',10000000,1200,1,1,1,1,2)");

            // The mace rows set fighter and Priest to 1 and mage and thief to 0. They are not
            // inserted in cost order, but getWeaponsList sorts by Cost, so insertion order does
            // not reach the lists.
            db.execSQL("INSERT INTO `weapon` VALUES('Holy Mace',25000000,2000,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Divine Mace',10000000,1000,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Regal Mace',5000000,800,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Temporal Mace',2000000,650,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Spirit Mace',500000,500,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Zel Mace',150000,325,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Talon Mace',250000,400,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Enchanted Crystal Mace',75000,275,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Crystal Mace',50000,250,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Spiked Mythril Mace',30000,200,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Mythril Mace',25000,160,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Gold Mace',18000,130,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Silver Mace',12000,100,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Spiked Bronze Mace',8000,80,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Bronze Mace',5000,60,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Barbed Steel Mace',2000,45,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Spiked Steel Mace',1500,35,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Steel Mace',1000,30,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Spiked Iron Mace',750,25,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Iron Mace',500,20,1,0,0,1,4)");
            db.execSQL("INSERT INTO `weapon` VALUES('Carved Mace',250,15,1,0,0,1,4)");

            // The sword and blade rows are open to fighter and thief only.
            db.execSQL("INSERT INTO `weapon` VALUES('Patheon Blade',25000000,4000,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Obsidian Blade',10000000,2800,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Adamantium Blade',5000000,2000,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Elemental Blade',1000000,1600,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Dragoon Blade',500000,1300,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Magma Blade',250000,1000,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Crystal Katana',150000,850,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Mythril Katana',100000,750,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Gold Katana',75000,650,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Viking Great Sword',50000,575,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Crystal Broad Sword',35000,450,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Mythril Broad Sword',25000,350,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Gold Broad Sword',20000,300,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Silver Broad Sword',15000,260,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Bronze Broad Sword',12000,225,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Crystal Long Sword',8000,150,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Mythril Long Sword',5000,120,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Gold Long Sword',3000,90,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Silver Long Sword',2500,80,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Bronze Long Sword',2000,70,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Steel Long Sword',1500,60,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Gold Short Sword',1000,50,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Silver Short Sword',750,40,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Bronze Short Sword',500,30,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Steel Short Sword',300,20,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Iron Short Sword',200,15,1,0,1,0,3)");
            db.execSQL("INSERT INTO `weapon` VALUES('Rusty Short Sword',150,10,1,0,1,0,3)");

            // This row sits apart from the other maces but carries the same flags and statType 4,
            // and at a Cost of 150 it sorts first among them.
            db.execSQL("INSERT INTO `weapon` VALUES('Splintered Mace',150,10,1,0,0,1,4)");
            // Per-user spell table with one TEXT column per spell. The column names match the
            // underscore Name values in the spells table, not the spaced display names in its ID
            // column.
            db.execSQL("CREATE TABLE [userspells] ('Username' TEXT, 'Flame_Arrow_I' TEXT, 'Flame_Arrow_II' TEXT, 'Flame_Arrow_III' TEXT, 'Ice_Touch' TEXT, 'Freezing_Stare' TEXT, 'Ice_Bolt_I' TEXT, 'Ice_Bolt_II' TEXT, 'Ice_Bolt_III' TEXT, 'Water_Blast_I' TEXT, 'Water_Blast_II' TEXT, 'Water_Blast_III' TEXT, 'Stone_Shatter_I' TEXT, 'Stone_Shatter_II' TEXT, 'Stone_Shatter_III' TEXT, 'Wind_Flay' TEXT, 'Inferno' TEXT, 'Tornado' TEXT, 'Earthquake' TEXT, 'Cure_50' TEXT, 'Cure_100' TEXT, 'Cure_500' TEXT, 'Cure_1000' TEXT, 'Cure_3000' TEXT, 'Cure_10000' TEXT, 'Cure_15000' TEXT, 'Cure_All' TEXT, 'Shield_10' TEXT, 'Shield_20' TEXT, 'Shield_30' TEXT, 'Shield_40' TEXT, 'Shield_50' TEXT, 'Steal' TEXT, 'Plunder' TEXT, 'Slay' TEXT, 'Noxious' TEXT, 'Necrosis' TEXT, 'Vanquish' TEXT, 'Eradicate' TEXT, 'Oblivion' TEXT)");
			// ID is assigned by AUTOINCREMENT; rewardTime and rewardHour are NOT NULL with no
			// default, so every insert must supply them.
			db.execSQL("CREATE TABLE [towncontrol] ('Team' TEXT, 'ID' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, 'rewardTime' TEXT NOT NULL, 'awarded' INTEGER NOT NULL DEFAULT '0', 'rewardHour' TEXT NOT NULL)");
            // Holds stats for the team side and the opponent side. opName, Location, Timer,
            // StartTime and Action are NOT NULL without defaults, so an insert must give all of
            // them.
            db.execSQL("CREATE TABLE [townclaim] ('TeamName' TEXT NOT NULL, 'TeamXP' REAL NOT NULL DEFAULT '0', 'TeamAHP' REAL NOT NULL DEFAULT '0', 'TeamTHP' REAL NOT NULL DEFAULT '0', 'TeamDP' REAL, 'TeamAP' REAL, 'opName' TEXT NOT NULL, 'opXP' REAL NOT NULL DEFAULT '0', 'opAHP' REAL NOT NULL DEFAULT '0', 'opTHP' REAL NOT NULL DEFAULT '0', 'opAP' REAL NOT NULL DEFAULT '0', 'opDP' REAL NOT NULL DEFAULT '0', 'Location' TEXT NOT NULL, 'avgAttack' REAL NOT NULL DEFAULT '0', 'avgDefense' REAL NOT NULL DEFAULT '0', 'Timer' TEXT NOT NULL, 'StartTime' TEXT NOT NULL, 'Action' TEXT NOT NULL, 'AttackUser' TEXT, 'Attack' REAL, 'Defense' REAL, 'Gold' REAL, 'HP' REAL)");
            // Per-level stats for the thief class, with the same five columns as the other class
            // tables. Hitpoints and MP are REAL, so quoted values such as '100.0' are stored as
            // numbers through column affinity and compare and sort numerically.
            db.execSQL("CREATE TABLE [thief] ('Level' INTEGER, 'Hitpoints' REAL, 'Attack' INTEGER, 'Defense' INTEGER, 'MP' REAL)");
            db.execSQL("INSERT INTO `thief` VALUES(1,'100.0',20,20,'10.0')");
            db.execSQL("INSERT INTO `thief` VALUES(2,'180.0',28,30,'20.0')");
            db.execSQL("INSERT INTO `thief` VALUES(3,'260.0',36,40,'30.0')");
            db.execSQL("INSERT INTO `thief` VALUES(4,'360.0',46,50,'40.0')");
            db.execSQL("INSERT INTO `thief` VALUES(5,'460.0',56,60,'50.0')");
            db.execSQL("INSERT INTO `thief` VALUES(6,'560.0',70,70,'60.0')");
            db.execSQL("INSERT INTO `thief` VALUES(7,'700.0',90,90,'70.0')");
            db.execSQL("INSERT INTO `thief` VALUES(8,'900.0',110,110,'80.0')");
            db.execSQL("INSERT INTO `thief` VALUES(9,'1100.0',140,140,'90.0')");
            db.execSQL("INSERT INTO `thief` VALUES(10,'1300.0',170,170,'100.0')");
            db.execSQL("INSERT INTO `thief` VALUES(11,'1600.0',210,210,'150.0')");
            db.execSQL("INSERT INTO `thief` VALUES(12,'1900.0',250,250,'200.0')");
            db.execSQL("INSERT INTO `thief` VALUES(13,'2200.0',290,290,'250.0')");
            db.execSQL("INSERT INTO `thief` VALUES(14,'2600.0',340,340,'300.0')");
            db.execSQL("INSERT INTO `thief` VALUES(15,'3000.0',390,390,'350.0')");
            db.execSQL("INSERT INTO `thief` VALUES(16,'4000.0',490,490,'400.0')");
            db.execSQL("INSERT INTO `thief` VALUES(17,'5000.0',590,590,'500.0')");
            db.execSQL("INSERT INTO `thief` VALUES(18,'7000.0',790,790,'600.0')");
            db.execSQL("INSERT INTO `thief` VALUES(19,'9000.0',990,990,'700.0')");
            db.execSQL("INSERT INTO `thief` VALUES(20,'12000.0',1190,1190,'800.0')");
            db.execSQL("INSERT INTO `thief` VALUES(21,'15000.0',1400,1400,'900.0')");
            db.execSQL("INSERT INTO `thief` VALUES(22,'18000.0',1600,1600,'1000.0')");
            db.execSQL("INSERT INTO `thief` VALUES(23,'21000.0',1900,1900,'1200.0')");
            db.execSQL("INSERT INTO `thief` VALUES(24,'24000.0',2200,2200,'1400.0')");
            db.execSQL("INSERT INTO `thief` VALUES(25,'30000.0',2700,2700,'1600.0')");
            db.execSQL("INSERT INTO `thief` VALUES(1,'100.0',20,20,'10.0')");
            db.execSQL("INSERT INTO `thief` VALUES(2,'180.0',28,30,'20.0')");
            db.execSQL("INSERT INTO `thief` VALUES(3,'260.0',36,40,'30.0')");
            db.execSQL("INSERT INTO `thief` VALUES(4,'360.0',46,50,'40.0')");
            db.execSQL("INSERT INTO `thief` VALUES(5,'460.0',56,60,'50.0')");
            db.execSQL("INSERT INTO `thief` VALUES(6,'560.0',70,70,'60.0')");
            db.execSQL("INSERT INTO `thief` VALUES(7,'700.0',90,90,'70.0')");
            db.execSQL("INSERT INTO `thief` VALUES(8,'900.0',110,110,'80.0')");
            db.execSQL("INSERT INTO `thief` VALUES(9,'1100.0',140,140,'90.0')");
            db.execSQL("INSERT INTO `thief` VALUES(10,'1300.0',170,170,'100.0')");
            db.execSQL("INSERT INTO `thief` VALUES(11,'1600.0',210,210,'150.0')");
            db.execSQL("INSERT INTO `thief` VALUES(12,'1900.0',250,250,'200.0')");
            db.execSQL("INSERT INTO `thief` VALUES(13,'2200.0',290,290,'250.0')");
            db.execSQL("INSERT INTO `thief` VALUES(14,'2600.0',340,340,'300.0')");
            db.execSQL("INSERT INTO `thief` VALUES(15,'3000.0',390,390,'350.0')");
            db.execSQL("INSERT INTO `thief` VALUES(16,'4000.0',490,490,'400.0')");
            db.execSQL("INSERT INTO `thief` VALUES(17,'5000.0',590,590,'500.0')");
            db.execSQL("INSERT INTO `thief` VALUES(18,'7000.0',790,790,'600.0')");
            db.execSQL("INSERT INTO `thief` VALUES(19,'9000.0',990,990,'700.0')");
            db.execSQL("INSERT INTO `thief` VALUES(20,'12000.0',1190,1190,'800.0')");
            db.execSQL("INSERT INTO `thief` VALUES(21,'15000.0',1400,1400,'900.0')");
            db.execSQL("INSERT INTO `thief` VALUES(22,'18000.0',1600,1600,'1000.0')");
            db.execSQL("INSERT INTO `thief` VALUES(23,'21000.0',1900,1900,'1200.0')");
            db.execSQL("INSERT INTO `thief` VALUES(24,'24000.0',2200,2200,'1400.0')");
            db.execSQL("INSERT INTO `thief` VALUES(25,'30000.0',2700,2700,'1600.0')");
            // The teams table has no key and every column is nullable, so the schema does not
            // enforce a unique team Name.
            db.execSQL("CREATE TABLE [teams] ('Name' TEXT, 'Password' TEXT, 'Level' REAL, 'XP' REAL, 'Gold' REAL, 'Battle' TEXT, 'Attackable' TEXT, 'Attack_Lock' TEXT, 'NextAttack' TEXT, 'AttackingTime' TEXT, 'AttackTime' TEXT, 'Team_Kills_Left' INTEGER, 'Status' TEXT, 'Players' TEXT, 'Attack' INTEGER, 'Defense' INTEGER, 'HP' INTEGER, 'MP' INTEGER, 'PK' INTEGER, 'MK' INTEGER, 'Heroes' INTEGER, 'Charm' INTEGER, 'Captain' TEXT, 'Points' INTEGER)");
            // orderPos is the AUTOINCREMENT key, and the seed rows set it to 1 through 38, equal
            // to Number. Name is the underscore form that getSpellInfo looks up, and ID is the
            // spaced display form. statType splits the rows into 1 for the Cure spells, 2 for
            // Shield, 3 for the elemental attacks and 4 for the last group. getPriestList and
            // getMageList cut on these values.
            db.execSQL("CREATE TABLE [spells] ('statType' INTEGER, 'Name' TEXT, 'MP_Required' REAL, 'Damage' INTEGER, 'Number' INTEGER, 'Cost' REAL, 'ID' TEXT, 'orderPos' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT)");
            // MP_Required and Cost are REAL, so the quoted strings become numbers and ORDER BY
            // Cost compares them numerically. Flame_Arrow_II at '500.0' sorts before
            // Flame_Arrow_III at '2000.0', which a text comparison would reverse.
            db.execSQL("INSERT INTO `spells` VALUES(3,'Flame_Arrow_I','5.0',50,1,'200.0','Flame Arrow I',1)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Flame_Arrow_II','10.0',80,2,'500.0','Flame Arrow II',2)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Flame_Arrow_III','25.0',180,3,'2000.0','Flame Arrow III',3)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Ice_Touch','5.0',65,4,'150.0','Ice  Touch',4)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Freezing_Stare','25.0',150,5,'1000.0','Freezing Stare',5)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Ice_Bolt_I','15.0',80,6,'250.0','Ice Bolt I',6)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Ice_Bolt_II','25.0',300,7,'3000.0','Ice Bolt II',7)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Ice_Bolt_III','200.0',1000,8,'20000.0','Ice Bolt III',8)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Water_Blast_I','35.0',400,9,'8000.0','Water Blast I',9)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Water_Blast_II','45.0',600,10,'12000.0','Water Blast II',10)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Water_Blast_III','220.0',1200,11,'35000.0','Water Blast III',11)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Stone_Shatter_I','150.0',800,12,'16000.0','Stone Shatter I',12)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Stone_Shatter_II','300.0',1500,13,'60000.0','Stone Shatter II',13)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Stone_Shatter_III','500.0',2000,14,'100000.0','Stone Shatter III',14)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Wind_Flay','1000.0',5000,15,'400000.0','Wind Flay',15)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Inferno','5000.0',10000,16,'1000000.0','Inferno',16)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Tornado','10000.0',15000,17,'5000000.0','Tornado',17)");
            db.execSQL("INSERT INTO `spells` VALUES(3,'Earthquake','18000.0',30000,18,'10000000.0','Earthquake',18)");
            // The Cure rows use statType 1, and Damage holds the amount in the name: Cure_500 has
            // 500, while Cure_All has 0.
            db.execSQL("INSERT INTO `spells` VALUES(1,'Cure_50','10.0',50,19,'100.0','Cure 50',19)");
            db.execSQL("INSERT INTO `spells` VALUES(1,'Cure_100','15.0',100,20,'250.0','Cure 100',20)");
            db.execSQL("INSERT INTO `spells` VALUES(1,'Cure_500','60.0',500,21,'700.0','Cure 500',21)");
            db.execSQL("INSERT INTO `spells` VALUES(1,'Cure_1000','80.0',1000,22,'1200.0','Cure 1000',22)");
            db.execSQL("INSERT INTO `spells` VALUES(1,'Cure_3000','120.0',3000,23,'1800.0','Cure 3000',23)");
            db.execSQL("INSERT INTO `spells` VALUES(1,'Cure_10000','200.0',10000,24,'2500.0','Cure 10000',24)");
            db.execSQL("INSERT INTO `spells` VALUES(1,'Cure_15000','350.0',15000,25,'5000.0','Cure 15000',25)");
            db.execSQL("INSERT INTO `spells` VALUES(1,'Cure_All','10000.0',0,26,'500000.0','Cure All',26)");
            // The Shield rows use statType 2; Shield_10 has a Cost of 0.0, so it sorts first in
            // its group.
            db.execSQL("INSERT INTO `spells` VALUES(2,'Shield_10','10.0',20,27,'0.0','Shield 10',27)");
            db.execSQL("INSERT INTO `spells` VALUES(2,'Shield_20','30.0',50,28,'1000.0','Shield 20',28)");
            db.execSQL("INSERT INTO `spells` VALUES(2,'Shield_30','300.0',250,29,'10000.0','Shield 30',29)");
            db.execSQL("INSERT INTO `spells` VALUES(2,'Shield_50','5000.0',1000,30,'200000.0','Shield 50',30)");
            // In the statType 4 rows Damage equals MP_Required; for example Steal needs 300 MP and
            // has Damage 300.
            db.execSQL("INSERT INTO `spells` VALUES(4,'Steal','300.0',300,31,'10000.0','Steal',31)");
            db.execSQL("INSERT INTO `spells` VALUES(4,'Plunder','600.0',600,32,'50000.0','Plunder',32)");
            db.execSQL("INSERT INTO `spells` VALUES(4,'Slay','900.0',900,33,'90000.0','Slay',33)");
            db.execSQL("INSERT INTO `spells` VALUES(4,'Noxious','2000.0',2000,34,'300000.0','Noxious',34)");
            db.execSQL("INSERT INTO `spells` VALUES(4,'Necrosis','5000.0',5000,35,'900000.0','Necrosis',35)");
            db.execSQL("INSERT INTO `spells` VALUES(4,'Vanquish','7000.0',7000,36,'2000000.0','Vanquish',36)");
            db.execSQL("INSERT INTO `spells` VALUES(4,'Eradicate','10000.0',10000,37,'15000000.0','Eradicate',37)");
            db.execSQL("INSERT INTO `spells` VALUES(4,'Oblivion','15000.0',15000,38,'25000000.0','Oblivion',38)");
            // Per-level stats for the priest class, covering levels 1 to 25 with the same layout
            // as the thief table.
            db.execSQL("CREATE TABLE [priest] ('Level' INTEGER, 'Hitpoints' REAL, 'Attack' INTEGER, 'Defense' INTEGER, 'MP' REAL)");
            db.execSQL("INSERT INTO `priest` VALUES(1,'100.0',20,25,'15.0')");
            db.execSQL("INSERT INTO `priest` VALUES(2,'150.0',25,30,'35.0')");
            db.execSQL("INSERT INTO `priest` VALUES(3,'200.0',35,40,'55.0')");
            db.execSQL("INSERT INTO `priest` VALUES(4,'300.0',45,50,'85.0')");
            db.execSQL("INSERT INTO `priest` VALUES(5,'400.0',55,60,'125.0')");
            db.execSQL("INSERT INTO `priest` VALUES(6,'500.0',65,75,'165.0')");
            db.execSQL("INSERT INTO `priest` VALUES(7,'600.0',75,90,'225.0')");
            db.execSQL("INSERT INTO `priest` VALUES(8,'700.0',95,110,'305.0')");
            db.execSQL("INSERT INTO `priest` VALUES(9,'800.0',115,135,'385.0')");
            db.execSQL("INSERT INTO `priest` VALUES(10,'1000.0',145,165,'485.0')");
            db.execSQL("INSERT INTO `priest` VALUES(11,'1200.0',185,195,'585.0')");
            db.execSQL("INSERT INTO `priest` VALUES(12,'1500.0',225,225,'785.0')");
            db.execSQL("INSERT INTO `priest` VALUES(13,'1800.0',265,265,'985.0')");
            db.execSQL("INSERT INTO `priest` VALUES(14,'2200.0',305,315,'1185.0')");
            db.execSQL("INSERT INTO `priest` VALUES(15,'2600.0',345,365,'1385.0')");
            db.execSQL("INSERT INTO `priest` VALUES(16,'3000.0',395,435,'1785.0')");
            db.execSQL("INSERT INTO `priest` VALUES(17,'3500.0',495,535,'2185.0')");
            db.execSQL("INSERT INTO `priest` VALUES(18,'4000.0',595,645,'2585.0')");
            db.execSQL("INSERT INTO `priest` VALUES(19,'4800.0',745,795,'3185.0')");
            db.execSQL("INSERT INTO `priest` VALUES(20,'6000.0',895,995,'3985.0')");
            db.execSQL("INSERT INTO `priest` VALUES(21,'8000.0',1095,1295,'4785.0')");
            db.execSQL("INSERT INTO `priest` VALUES(22,'10000.0',1345,1595,'5985.0')");
            db.execSQL("INSERT INTO `priest` VALUES(23,'14000.0',1595,1895,'7985.0')");
            db.execSQL("INSERT INTO `priest` VALUES(24,'18000.0',1995,2295,'9985.0')");
            db.execSQL("INSERT INTO `priest` VALUES(25,'25000.0',2495,2795,'14985.0')");
            db.execSQL("INSERT INTO `priest` VALUES(1,'100.0',20,25,'15.0')");
            db.execSQL("INSERT INTO `priest` VALUES(2,'150.0',25,30,'35.0')");
            db.execSQL("INSERT INTO `priest` VALUES(3,'200.0',35,40,'55.0')");
            db.execSQL("INSERT INTO `priest` VALUES(4,'300.0',45,50,'85.0')");
            db.execSQL("INSERT INTO `priest` VALUES(5,'400.0',55,60,'125.0')");
            db.execSQL("INSERT INTO `priest` VALUES(6,'500.0',65,75,'165.0')");
            db.execSQL("INSERT INTO `priest` VALUES(7,'600.0',75,90,'225.0')");
            db.execSQL("INSERT INTO `priest` VALUES(8,'700.0',95,110,'305.0')");
            db.execSQL("INSERT INTO `priest` VALUES(9,'800.0',115,135,'385.0')");
            db.execSQL("INSERT INTO `priest` VALUES(10,'1000.0',145,165,'485.0')");
            db.execSQL("INSERT INTO `priest` VALUES(11,'1200.0',185,195,'585.0')");
            db.execSQL("INSERT INTO `priest` VALUES(12,'1500.0',225,225,'785.0')");
            db.execSQL("INSERT INTO `priest` VALUES(13,'1800.0',265,265,'985.0')");
            db.execSQL("INSERT INTO `priest` VALUES(14,'2200.0',305,315,'1185.0')");
            db.execSQL("INSERT INTO `priest` VALUES(15,'2600.0',345,365,'1385.0')");
            db.execSQL("INSERT INTO `priest` VALUES(16,'3000.0',395,435,'1785.0')");
            db.execSQL("INSERT INTO `priest` VALUES(17,'3500.0',495,535,'2185.0')");
            db.execSQL("INSERT INTO `priest` VALUES(18,'4000.0',595,645,'2585.0')");
            db.execSQL("INSERT INTO `priest` VALUES(19,'4800.0',745,795,'3185.0')");
            db.execSQL("INSERT INTO `priest` VALUES(20,'6000.0',895,995,'3985.0')");
            db.execSQL("INSERT INTO `priest` VALUES(21,'8000.0',1095,1295,'4785.0')");
            db.execSQL("INSERT INTO `priest` VALUES(22,'10000.0',1345,1595,'5985.0')");
            db.execSQL("INSERT INTO `priest` VALUES(23,'14000.0',1595,1895,'7985.0')");
            db.execSQL("INSERT INTO `priest` VALUES(24,'18000.0',1995,2295,'9985.0')");
            db.execSQL("INSERT INTO `priest` VALUES(25,'25000.0',2495,2795,'14985.0')");
            // getNewMonster draws from this pool by Number. The seed covers 1 to 29 with no gaps,
            // matching the random range there; a Number outside that range is never drawn, and a
            // missing Number would give an empty cursor.
            db.execSQL("CREATE TABLE [monsters] ('Number' INTEGER, 'monster' TEXT, 'Hitpoints' REAL, 'Defense' INTEGER, 'Attack' INTEGER, 'Gold' REAL, 'XP' REAL)");
            db.execSQL("INSERT INTO `monsters` VALUES(2,'Martian','13.0',10,9,'19.0','16.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(3,'Cyclops','11.0',9,8,'17.0','18.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(4,'Worm','13.0',10,9,'18.0','15.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(5,'Lizard','12.0',7,8,'15.0','16.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(6,'Gimp','11.0',9,11,'15.0','17.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(7,'Beams','12.0',8,11,'16.0','17.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(8,'Lazer','14.0',10,9,'18.0','19.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(9,'Lynx','11.0',10,8,'18.0','18.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(10,'Pulsar','14.0',10,8,'16.0','17.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(11,'Kavu','10.0',9,10,'18.0','16.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(12,'Pit Viper','12.0',8,10,'17.0','16.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(13,'Marauder','12.0',8,8,'17.0','16.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(14,'Savage','14.0',10,8,'16.0','15.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(15,'Wraith','11.0',10,8,'16.0','17.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(16,'Hydra','11.0',9,8,'15.0','18.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(17,'Rabbit','12.0',7,11,'17.0','17.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(18,'Flying Bat','12.0',7,8,'18.0','16.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(19,'Chameleon','12.0',7,8,'17.0','17.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(20,'Thief','13.0',8,7,'17.0','16.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(21,'Baby Minotaur','11.0',9,10,'17.0','19.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(22,'Gerbel','12.0',7,8,'18.0','17.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(23,'Nyx','11.0',10,8,'17.0','18.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(24,'Hawk','13.0',9,10,'17.0','16.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(25,'Skeleton Lizard','12.0',7,7,'17.0','16.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(26,'DeathAgony','14.0',9,7,'17.0','16.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(27,'Cryptor','10.0',9,8,'19.0','16.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(28,'udayyany','13.0',9,10,'16.0','17.0')");
            // Number 1 is inserted after 28; the draw selects by the Number column, not by rowid,
            // so insertion order has no effect.
            db.execSQL("INSERT INTO `monsters` VALUES(1,'Cryps','13.0',8,10,'17.0','17.0')");
            db.execSQL("INSERT INTO `monsters` VALUES(29,'ToadyB','15.0',9,12,'20.0','23.0')");
            // sentDate defaults to the insert time, in UTC, through CURRENT_TIMESTAMP; messageread
            // and trashed default to 0.
            db.execSQL("CREATE TABLE [mail] ('sentDate' TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, 'charactername' TEXT, 'fromperson' TEXT, 'message' TEXT, 'messageread' INTEGER DEFAULT '0', 'id' TEXT, 'trashed' INTEGER DEFAULT '0')");
            // Per-level stats for the mage class, levels 1 to 25, with the same columns as the
            // other class tables.
            db.execSQL("CREATE TABLE [mage] ('Level' INTEGER, 'Hitpoints' REAL, 'Attack' INTEGER, 'Defense' INTEGER, 'MP' REAL)");
            db.execSQL("INSERT INTO `mage` VALUES(1,'100.0',20,25,'30.0')");
            db.execSQL("INSERT INTO `mage` VALUES(2,'150.0',25,30,'40.0')");
            db.execSQL("INSERT INTO `mage` VALUES(3,'200.0',30,35,'50.0')");
            db.execSQL("INSERT INTO `mage` VALUES(4,'300.0',40,45,'70.0')");
            db.execSQL("INSERT INTO `mage` VALUES(5,'400.0',50,60,'100.0')");
            db.execSQL("INSERT INTO `mage` VALUES(6,'500.0',60,75,'140.0')");
            db.execSQL("INSERT INTO `mage` VALUES(7,'600.0',70,90,'200.0')");
            db.execSQL("INSERT INTO `mage` VALUES(8,'700.0',80,115,'280.0')");
            db.execSQL("INSERT INTO `mage` VALUES(9,'800.0',90,135,'380.0')");
            db.execSQL("INSERT INTO `mage` VALUES(10,'1000.0',105,160,'500.0')");
            db.execSQL("INSERT INTO `mage` VALUES(11,'1200.0',120,185,'650.0')");
            db.execSQL("INSERT INTO `mage` VALUES(12,'1500.0',140,215,'850.0')");
            db.execSQL("INSERT INTO `mage` VALUES(13,'1800.0',160,245,'1100.0')");
            db.execSQL("INSERT INTO `mage` VALUES(14,'2200.0',190,285,'1400.0')");
            db.execSQL("INSERT INTO `mage` VALUES(15,'2600.0',220,335,'1800.0')");
            db.execSQL("INSERT INTO `mage` VALUES(16,'3000.0',250,405,'2200.0')");
            db.execSQL("INSERT INTO `mage` VALUES(17,'3500.0',300,485,'2700.0')");
            db.execSQL("INSERT INTO `mage` VALUES(18,'4000.0',350,605,'3200.0')");
            db.execSQL("INSERT INTO `mage` VALUES(19,'4800.0',400,755,'4200.0')");
            db.execSQL("INSERT INTO `mage` VALUES(20,'6000.0',500,905,'6200.0')");
            db.execSQL("INSERT INTO `mage` VALUES(21,'8000.0',650,1105,'10200.0')");
            db.execSQL("INSERT INTO `mage` VALUES(22,'10000.0',850,1405,'15200.0')");
            db.execSQL("INSERT INTO `mage` VALUES(23,'14000.0',1100,1705,'21000.0')");
            db.execSQL("INSERT INTO `mage` VALUES(24,'18000.0',1400,2205,'31000.0')");
            db.execSQL("INSERT INTO `mage` VALUES(25,'25000.0',1800,2705,'51000.0')");
            // Pairs each level from 1 to 25 with an xp value, rising from 0 at level 1 to 3850000
            // at level 25; for example, level 3 pairs with 800.
            db.execSQL("CREATE TABLE [level] ('level' INTEGER, 'xp' INTEGER)");
            db.execSQL("INSERT INTO `level` VALUES(1,0)");
            db.execSQL("INSERT INTO `level` VALUES(2,200)");
            db.execSQL("INSERT INTO `level` VALUES(3,800)");
            db.execSQL("INSERT INTO `level` VALUES(4,3400)");
            db.execSQL("INSERT INTO `level` VALUES(5,7500)");
            db.execSQL("INSERT INTO `level` VALUES(6,13000)");
            db.execSQL("INSERT INTO `level` VALUES(7,20000)");
            db.execSQL("INSERT INTO `level` VALUES(8,30000)");
            db.execSQL("INSERT INTO `level` VALUES(9,45000)");
            db.execSQL("INSERT INTO `level` VALUES(10,65000)");
            db.execSQL("INSERT INTO `level` VALUES(11,90000)");
            db.execSQL("INSERT INTO `level` VALUES(12,120000)");
            db.execSQL("INSERT INTO `level` VALUES(13,160000)");
            db.execSQL("INSERT INTO `level` VALUES(14,210000)");
            db.execSQL("INSERT INTO `level` VALUES(15,270000)");
            db.execSQL("INSERT INTO `level` VALUES(16,350000)");
            db.execSQL("INSERT INTO `level` VALUES(17,450000)");
            db.execSQL("INSERT INTO `level` VALUES(18,600000)");
            db.execSQL("INSERT INTO `level` VALUES(19,780000)");
            db.execSQL("INSERT INTO `level` VALUES(20,1000000)");
            db.execSQL("INSERT INTO `level` VALUES(21,1300000)");
            db.execSQL("INSERT INTO `level` VALUES(22,1700000)");
            db.execSQL("INSERT INTO `level` VALUES(23,2200000)");
            db.execSQL("INSERT INTO `level` VALUES(24,2900000)");
            db.execSQL("INSERT INTO `level` VALUES(25,3850000)");
            // Per-level stats for the fighter class. At level 1 the fighter has Attack and Defense
            // 30, while the other three classes start at Attack 20.
            db.execSQL("CREATE TABLE [fighter] ('Level' INTEGER, 'Hitpoints' REAL, 'Attack' INTEGER, 'Defense' INTEGER, 'MP' REAL)");
            db.execSQL("INSERT INTO `fighter` VALUES(1,'100.0',30,30,'5.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(2,'200.0',40,40,'10.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(3,'300.0',50,50,'15.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(4,'400.0',60,60,'20.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(5,'500.0',70,70,'30.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(6,'650.0',90,90,'40.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(7,'800.0',120,120,'50.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(8,'1000.0',150,150,'75.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(9,'1200.0',180,180,'100.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(10,'1600.0',220,220,'125.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(11,'2000.0',260,260,'150.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(12,'2500.0',300,300,'175.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(13,'3000.0',350,350,'200.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(14,'4000.0',450,450,'250.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(15,'5000.0',550,550,'300.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(16,'6000.0',650,650,'350.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(17,'8000.0',800,800,'400.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(18,'10000.0',950,950,'450.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(19,'12000.0',1100,1100,'500.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(20,'14000.0',1300,1300,'550.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(21,'17000.0',1500,1500,'600.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(22,'20000.0',1800,1800,'650.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(23,'23000.0',2100,2100,'700.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(24,'27000.0',2500,2500,'750.0')");
            db.execSQL("INSERT INTO `fighter` VALUES(25,'35000.0',3000,3000,'800.0')");
            // orderPos is the AUTOINCREMENT key, so reading in orderPos order returns rows in the
            // order they were inserted.
            db.execSQL("CREATE TABLE [currentdate] ('User' TEXT, 'MSGDate' TEXT, 'Message' TEXT, 'ID' INTEGER NOT NULL DEFAULT '0', 'orderPos' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT)");
            // AttackTime defaults to the fixed text '0000-00-00 00:00:00' rather than the insert
            // time; opName, Action and Spells are NOT NULL without defaults and must be supplied.
            db.execSQL("CREATE TABLE [battle] ('username' TEXT NOT NULL, 'myName' TEXT, 'battleType' TEXT NOT NULL, 'monsterNumbers' INTEGER NOT NULL DEFAULT '0', 'myLevel' INTEGER NOT NULL DEFAULT '0', 'myAHP' REAL NOT NULL DEFAULT '0', 'myTHP' REAL NOT NULL DEFAULT '0', 'myAMP' REAL NOT NULL DEFAULT '0', 'myTMP' REAL NOT NULL DEFAULT '0', 'opName' TEXT NOT NULL, 'opXP' REAL NOT NULL DEFAULT '0', 'opGold' REAL NOT NULL DEFAULT '0', 'opAHP' REAL NOT NULL DEFAULT '0', 'opTHP' REAL NOT NULL DEFAULT '0', 'opAttack' REAL NOT NULL DEFAULT '0', 'myDefense' REAL NOT NULL DEFAULT '0', 'opDefense' REAL NOT NULL DEFAULT '0', 'SpellType' INTEGER NOT NULL DEFAULT '0', 'Action' TEXT NOT NULL, 'Spells' TEXT NOT NULL, 'SpellName' TEXT, 'myAttack' REAL NOT NULL DEFAULT '0', 'AttackTime' TIMESTAMP NOT NULL DEFAULT '0000-00-00 00:00:00')");
            // Armour uses the same class-flag layout as weapon and is read by getArmoursList;
            // every row has statType 1. With this seed the mage flag is 1 only for the rows from
            // 'Cloth Tunic' to 'Banded Ring Mail'.
            db.execSQL("CREATE TABLE [armour] ('Name' TEXT, 'Cost' INTEGER, 'Defense' INTEGER, 'Fighter' INTEGER DEFAULT '0', 'mage' INTEGER DEFAULT '0', 'thief' INTEGER DEFAULT '0', 'Priest' INTEGER DEFAULT '0', 'statType' INTEGER)");
            db.execSQL("INSERT INTO `armour` VALUES('Cloth Tunic',150,10,1,1,1,1,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Leather Tunic',250,20,1,1,1,1,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Padded Leather',500,30,1,1,1,1,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Reinforced Leather',1000,45,1,1,1,1,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Studded Leather',2000,65,1,1,1,1,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Light Chain Mail',5000,85,1,1,1,1,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Medium Chain Mail',8000,110,1,1,1,1,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Heavy Chain Mail',10000,150,1,1,1,1,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Splint Mail',15000,170,1,1,1,1,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Dragon Scale',20000,200,1,1,1,1,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Ring Mail',30000,230,1,1,1,1,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Banded Ring Mail',40000,275,1,1,1,1,1)");
            // From 'Iron Plate' on, the mage flag is 0; from 'Silver Plate' on, Priest is 0 as
            // well, leaving fighter and thief.
            db.execSQL("INSERT INTO `armour` VALUES('Iron Plate',60000,310,1,0,1,1,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Steel Plate',75000,340,1,0,1,1,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Bronze Plate',100000,400,1,0,1,1,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Silver Plate',150000,500,1,0,1,0,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Gold Plate',250000,600,1,0,1,0,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Mythril Plate',400000,700,1,0,1,0,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Dragoon Plate',800000,800,1,0,1,0,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Crystal Plate',1500000,900,1,0,1,0,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Zel Plate',3000000,1500,1,0,1,0,1)");
            db.execSQL("INSERT INTO `armour` VALUES('Obsidian Armor',10000000,3000,1,0,1,0,1)");
            // namevalues, charnamevalues and attacklist are scratch lists: the clear methods empty
            // them, the add methods append to them and the get methods read them back.
            db.execSQL("CREATE TABLE [namevalues] ('Name' TEXT, 'Value' TEXT, 'SortOrder' INTEGER)");
            // There is no SortOrder column here, so getCharNameValues orders by the implicit
            // rowid; new rowids grow with each insert, so the read order follows insertion order
            // after a clear.
            db.execSQL("CREATE TABLE [charnamevalues] ('Name' TEXT)");
            // Every column except SortOrder is TEXT, so Level and XP are stored as given, and
            // getAttackListValues orders by SortOrder rather than by them.
            db.execSQL("CREATE TABLE [attacklist] ('Charactername' TEXT, 'Team' TEXT, 'Class' TEXT, 'Gender' TEXT, 'Level' TEXT, 'XP' TEXT, 'Location' TEXT  , 'SortOrder' INTEGER)");

    }

	    /**
	     * Only logs the version change and alters no table. After a DATABASE_VERSION bump an
	     * existing install keeps its schema and data, and tables added to onCreate appear only in
	     * fresh installs.
	     */
	    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.e(TAG, "Updating table from " + oldVersion  + " to " + newVersion);

    }

    /**
     * An empty override replaces the framework's default, which throws on a downgrade, so an older
     * build can open a database written by a newer one without failing at open.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades are ignored
    }
	    
    //read and execute file
    private void readAndExecuteSQLScript(SQLiteDatabase db, Context ctx, String fileName)
    {
        // Runs a SQL script read from the app's assets against db. An empty or null name is logged
        // and skipped. An open or read failure is logged, not thrown, and statements that already
        // ran before the failure are not undone here. The reader is closed in finally on both
        // paths.
        if (TextUtils.isEmpty(fileName))
        {
            Log.d(TAG, "SQL script file name is empty");
            return;
        }

        Log.d(TAG, "Script found. Executing...");
        AssetManager am = ctx.getAssets();
        BufferedReader reader = null;

        try
        {
            InputStream is = am.open(fileName);
            // An InputStreamReader without a charset uses the platform default, which is UTF-8 on
            // Android.
            InputStreamReader isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            executeSQLScript(db, reader);
        }
        catch (IOException e)
        {
            Log.e(TAG, "IOException:", e);
        }
        finally
        {
            // reader is null only when opening the asset failed before it was assigned; closing
            // the BufferedReader also closes the wrapped asset stream.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, "IOException:", e);
                }
            }
        }
    }

    //Execute each statement separated by ; in the sql file
    private void executeSQLScript(SQLiteDatabase db, BufferedReader reader) throws IOException
    {
        // Splits the script on lines that end with ';'. Lines are joined with newlines until one
        // ends with ';', and then the collected text runs as a single statement. Example: "CREATE
        // TABLE t (" followed by "a TEXT);" runs as one CREATE. A ';' followed by trailing spaces
        // or a comment does not end a statement, and text after the last terminating line never
        // runs.
        String line;
        StringBuilder statement = new StringBuilder();
        while ((line = reader.readLine()) != null)
        {
            statement.append(line);
            statement.append("\n");
            if (line.endsWith(";"))
            {
                db.execSQL(statement.toString());
                // Starts a new buffer so the next statement does not repeat the one just run.
                statement = new StringBuilder();
            }
        }
    }

    /**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */
	 
	/**
	 * Storing user details in database
	 */
	public void addUser(String fname, String lname, String email, String uname, String uid, String created_at, String password) {
		
	    // Inserts one login row and closes the handle; id is left out, so SQLite assigns it. If
	    // the email already exists, the UNIQUE constraint makes insert return -1 and log the
	    // error, and that result is not passed back to the caller.
	    SQLiteDatabase db = this.getWritableDatabase();
		 
	        ContentValues values = new ContentValues();
	        values.put(KEY_FIRSTNAME, fname); // FirstName
	        values.put(KEY_LASTNAME, lname); // LastName
	        values.put(KEY_EMAIL, email); // Email
	        values.put(KEY_USERNAME, uname); // Username
	        values.put(KEY_PASSWORD, password);//Password
	        values.put(KEY_UID, uid); // UID
	        values.put(KEY_CREATED_AT, created_at); // Created At
	 
	        // Inserting Row
	        db.insert(TABLE_LOGIN, null, values);db.close(); // Closing database connection
	}
	
	/**
	 * Getting user data from database
	 */
		public HashMap<String, String> getUserDetails(){
	    // Reads only the first login row into a map keyed by column name, and an empty table gives
	    // an empty map. Values are read by position 1 to 7, skipping id at 0, so they depend on
	    // the column order in onCreate.
	    HashMap<String,String> user = new HashMap<String,String>();
	    String selectQuery = "SELECT  * FROM " + TABLE_LOGIN;
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    // Move to first row
	    cursor.moveToFirst();
	        // moveToFirst returns false on an empty result, and the count check keeps the
	        // getString calls off a cursor that is not on a row.
	        if(cursor.getCount() > 0){

				user.put("fname", cursor.getString(1));
				user.put("lname", cursor.getString(2));
				user.put("email", cursor.getString(3));
				user.put("uname", cursor.getString(4));
				user.put("uid", cursor.getString(5));
				user.put("created_at", cursor.getString(6));
				user.put("password", cursor.getString(7));
	        }
	        // Closes both the cursor and the shared handle; later calls reopen the handle through
	        // getReadableDatabase.
	        cursor.close();db.close();
// return user
	        return user;
		}

    /**
     * Looks up one spell by its underscore Name and returns an open cursor with name, MP_Required,
     * Damage and statType; the caller must move to the first row and close it. The spell argument
     * must not be null.
     */
    public Cursor getSpellInfo(String spell){
		// Turns a spaced name into the Name form: "Flame Arrow II" becomes "Flame_Arrow_II" and
		// matches one row, while an unknown name gives an empty cursor.
		spell = spell.replace(" ","_");

        String[] value = {spell};

        SQLiteDatabase db = this.getReadableDatabase();

        // The name is bound through the ? placeholder, so quotes in it are treated as data, not as
        // SQL.
        Cursor cr = db.query("spells",
                new String[] {"name","MP_Required","Damage","statType"},
                "name = ?",
                value,
                null,
                null,
                "name");

        return cr;
    }


    /**
     * Picks a monster at random and returns an open cursor over its row, with the columns number,
     * monster, hitpoints, attack, defense, gold in that order; xp is not selected. The caller
     * closes the cursor.
     */
    public Cursor getNewMonster(){
        Random r = new Random();

        // nextInt(29) yields 0 to 28, so adding 1 gives 1 to 29, the Number range seeded in
        // monsters; a draw of 0 selects Number 1. A new Random is created on each call.
        int monsterNumber = r.nextInt(29) + 1;


        SQLiteDatabase db = this.getReadableDatabase();

        // SQLite matches column names regardless of case, so hitpoints reads Hitpoints;
        // monsterNumber is an int, so the built text varies only in that number.
        String statement = "Select number,monster,hitpoints,attack,defense,gold from monsters where number = " + monsterNumber;



        Cursor cr = db.rawQuery(statement,null);



        return cr;
    }

    /**
     * Returns a quarter of an item's Cost, rounded toward zero. A type of "Weapon", in any letter
     * case, reads the weapon table; any other value reads armour, and a null type throws at
     * equalsIgnoreCase.
     */
    public int getSellValue(String name,String type){
        String[] value = {name};
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cr;

        if(type.equalsIgnoreCase("Weapon")) {
            cr = db.query("weapon",
                    new String[]{"Cost"},
                    "name = ?",
                    value,
                    null,
                    null,
                    "Cost");


        }else{
            cr = db.query("armour",
                    new String[]{"Cost"},
                    "name = ?",
                    value,
                    null,
                    null,
                    "Cost");
        }

            // The name must exist in the chosen table: with no match, moveToFirst leaves the
            // cursor off any row, and reading column 0 throws.
            cr.moveToFirst();

        // Cost is INTEGER; getString returns its text form, and parseInt turns it back into the
        // number.
        int cost = Integer.parseInt(cr.getString(0));
        cr.close();

        // Multiplying by 0.25 and casting truncates: 'Wooden Dagger' at 150 gives 37.5, which is
        // returned as 37.
        cost = (int)(cost * 0.25);

        return cost;

    }

    /**
     * Returns an open cursor over every weapon column for the rows the class may use, cheapest
     * first. className must not be null. Fighter, priest and thief each select their own flag
     * column, and any other value, including "", falls through to the mage column.
     */
    public Cursor getWeaponsList(String className) {
        // The flag columns have INTEGER affinity, so the bound text "1" is converted before
        // comparison and matches the stored 1.
        String[] value = {"1"};

        SQLiteDatabase db = this.getReadableDatabase();

        // A className that is none of the four plain names goes through MCrypt.decrypt, and the
        // returned bytes become a String. If that call throws, className becomes "", which the
        // checks below send to the mage query.
        if(!className.equalsIgnoreCase("Fighter") && !className.equalsIgnoreCase("Priest") && !className.equalsIgnoreCase("Thief") && !className.equalsIgnoreCase("Mage")) {
            MCrypt mcrypt = new MCrypt();
            try {
                className = new String(mcrypt.decrypt(className));
            }catch(Exception e){
                className = "";
            }
        }

        // equalsIgnoreCase accepts any letter case, such as "fighter" or "FIGHTER". SQLite column
        // names are also case-insensitive, so "priest" reaches the 'Priest' column.
        if (className.equalsIgnoreCase("Fighter")) {

            Cursor cr = db.query("weapon",
                    null,
                    "fighter = ?",
                    value,
                    null,
                    null,
                    "Cost");

            return cr;
        }

        if (className.equalsIgnoreCase("priest")) {
            Cursor cr = db.query("weapon",
                    null,
                    "priest = ?",
                    value,
                    null,
                    null,
                    "Cost");
            return cr;
        }

        if (className.equalsIgnoreCase("Thief")) {

            Cursor cr = db.query("weapon",
                    null,
                    "thief = ?",
                    value,
                    null,
                    null,
                    "Cost");
            return cr;
        }
        // Reached for "Mage" and for any value that matched none of the three checks above, so an
        // unrecognised class gets the mage list.
        Cursor cr = db.query("weapon",
                null,
                "mage = ?",
                value,
                null,
                null,
                "Cost");


        return cr;
    }


    /**
     * Follows the same flow as getWeaponsList over the armour table. Plain class names select
     * their flag column, other values go through MCrypt.decrypt, and anything still unmatched gets
     * the mage column. Example: "Priest" returns the rows up to 'Bronze Plate', cheapest first.
     */
    public Cursor getArmoursList(String className) {
        String[] value = {"1"};

        SQLiteDatabase db = this.getReadableDatabase();

        if(!className.equalsIgnoreCase("Fighter") && !className.equalsIgnoreCase("Priest") && !className.equalsIgnoreCase("Thief") && !className.equalsIgnoreCase("Mage")) {
            MCrypt mcrypt = new MCrypt();
            try {
                className = new String(mcrypt.decrypt(className));
            }catch(Exception e){
                className = "";
            }
        }

        if (className.equalsIgnoreCase("Fighter")) {

            Cursor cr = db.query("armour",
                    null,
                    "fighter = ?",
                    value,
                    null,
                    null,
                    "Cost");
            return cr;
        }
        if (className.equalsIgnoreCase("priest")) {

            Cursor cr = db.query("armour",
                    null,
                    "priest = ?",
                    value,
                    null,
                    null,
                    "Cost");
            return cr;
        }

        if (className.equalsIgnoreCase("Thief")) {


            Cursor cr = db.query("armour",
                    null,
                    "thief = ?",
                    value,
                    null,
                    null,
                    "Cost");
            return cr;
        }


            // Fallback for "Mage" and any unmatched name; with the seed data it returns the twelve
            // rows from 'Cloth Tunic' to 'Banded Ring Mail'.
            Cursor cr = db.query("armour",
                    null,
                    "mage = ?",
                    value,
                    null,
                    null,
                    "Cost");

        return cr;
    }

    /**
     * Returns spells with statType below 3, meaning the Cure (1) and Shield (2) rows, grouped by
     * statType and cheapest first within each group.
     */
    public Cursor getPriestList(){
        // statType has INTEGER affinity, so the bound text "3" is compared as the number 3.
        String[] value = {"3"};

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cr = db.query("spells",
                null,
                "statType < ?",
                value,
                null,
                null,
                "statType,Cost");

        return cr;
    }

    /**
     * Runs the same query as getPriestList with a cut-off of 5, so statType 1 to 4 all pass; with
     * the seed data every spell row comes back, ordered by statType and then Cost.
     */
    public Cursor getMageList(){
        String[] value = {"5"};

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cr = db.query("spells",
                null,
                "statType < ?",
                value,
                null,
                null,
                "statType,Cost");

        return cr;
    }

    /**
     * Empties namevalues before a new list is written with addNameValue; a null where clause
     * deletes every row.
     */
    public void clearNameValues(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("namevalues",null,null);
        db.close();
    }

    /**
     * Appends one row whose SortOrder sets its place in getNameValues; a null SortOrder sorts
     * before all numbers in SQLite. Each call gets and closes the handle, so adding many rows pays
     * that cost once per row.
     */
    public void addNameValue(String name,String value,Integer SortOrder){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("Value", value);
        values.put("SortOrder", SortOrder);

        // Inserting Row
        db.insert("namevalues", null, values);
        db.close();
    }

    /**
     * Returns an open cursor over all namevalues rows in ascending SortOrder; rows with equal
     * SortOrder come back in no guaranteed order. The caller must close the cursor.
     */
    public Cursor getNameValues(){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cr = db.query("namevalues",
                null,
                null,
                null,
                null,
                null,
                "SortOrder");


        return cr;
    }

    /**
     * Empties charnamevalues; addCharNameValue then appends names in the order they are to be
     * listed.
     */
    public void clearCharNameValues(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("charnamevalues",null,null);
        db.close();
    }

    public void addCharNameValue(String name){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("Name", name);

        // Inserting Row
        db.insert("charnamevalues", null, values);
        db.close();
    }

    /**
     * Orders by rowid, so names come back in the order they were added since the last clear; the
     * caller closes the cursor.
     */
    public Cursor getCharNameValues(){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cr = db.query("charnamevalues",
                null,
                null,
                null,
                null,
                null,
                "rowid");


        return cr;
    }

    /**
     * Empties attacklist before it is refilled through addAttackListValue.
     */
    public void clearAttackListValues(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("attacklist",null,null);
        db.close();
    }

    /**
     * Appends one attack-list entry and closes the handle. Every field is stored as text except
     * SortOrder, which getAttackListValues sorts on.
     */
    public void addAttackListValue(String cname,String team,String cclass,String gender,String level,String XP,String Location,Integer SortOrder){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("Charactername", cname);
        values.put("Team", team);
        values.put("Class", cclass);
        values.put("Gender", gender);
        values.put("Level", level);
        values.put("XP", XP);
        values.put("Location", Location);
        values.put("SortOrder", SortOrder);

        // Inserting Row
        db.insert("attacklist", null, values);
        db.close();
    }

    /**
     * Returns an open cursor over every attacklist row in ascending SortOrder; the caller closes
     * it.
     */
    public Cursor getAttackListValues(){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cr = db.query("attacklist",
                null,
                null,
                null,
                null,
                null,
                "SortOrder");


        return cr;
    }


			/**
			 * Returns the number of rows in the login table
			 */
			public int getRowCount() {
				// Selects every login row only to count them. The count is taken from the cursor
				// before anything is closed, so closing the handle ahead of the cursor does not
				// change the result.
				String countQuery = "SELECT  * FROM " + TABLE_LOGIN;
				SQLiteDatabase db = this.getReadableDatabase();
				Cursor cursor = db.rawQuery(countQuery, null);
				int rowCount = cursor.getCount();
				db.close();
				cursor.close();

				// return row count
				return rowCount;
			}
		
			/**
			 * Deletes all rows from the login table
			 */
			public void resetTables(){
				// Deletes every login row and closes the handle; the other tables keep their rows.
				SQLiteDatabase db = this.getWritableDatabase();
// Delete All Rows
db.delete(TABLE_LOGIN, null, null);db.close();
} }
