/*
 * Wraps an SQLite database on Android that is built and migrated from SQL script assets, then
 * queried for a stored login record, spells, weapons and armour, plus two lists of name/value
 * pairs and attack entries. The create script runs in onCreate, and onUpgrade runs each numbered
 * upgrade script between the old and new versions, both through execSqlFile. Query methods return
 * open cursors that the caller must close. Write methods open a writable handle, change rows and
 * close it.
 */
package com.albevan.equinox.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class DatabaseHandlerOLD extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 1;
	// Table Name
	private static final String TABLE_LOGIN = "login";
	// Login Table Columns names
	private static final String KEY_ID = "id";
	private static final String KEY_USERNAME = "uname";
	private static final String KEY_FIRSTNAME = "fname";
	private static final String KEY_LASTNAME = "lname";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_UID = "uid";
	private static final String KEY_CREATED_AT = "created_at";
	private static final String SQL_DIR = "sql";
	private static final String CREATEFILE = "create.sql";
	private	static final String UPGRADEFILE_PREFIX	="upgrade-";
	private	static final String UPGRADEFILE_SUFFIX	=".sql";
	SQLiteDatabase	db=getReadableDatabase();
	/**
	 * Context used only to reach the assets; onCreate and onUpgrade fall back to
	 * GlobalClass.getContext() when it is null.
	 */
	Context	ctx;

	public DatabaseHandlerOLD(Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
		super(context, name, factory, version);
		this.ctx	=context;
	}

	// Creating Tables
	@Override
	public void onCreate(final SQLiteDatabase db) {
		// The field initialiser of db opens the database before the constructor body assigns ctx,
		// so onCreate can run with ctx still null.
		if (this.ctx == null) {
			this.ctx	=GlobalClass.getContext();
		}
		try {
			// Runs the statements of sql/create.sql; an IOException while reading the asset is
			// rethrown unchecked so the failure is not swallowed.
			execSqlFile(CREATEFILE, db);
		}
		catch (final IOException exception) {
			throw new RuntimeException("Database creation failed", exception);
		}
	}

	/**
	 * Splits the asset sql/<sqlFile> into statements with SqlParser and executes them in order on
	 * the given handle; an SQLException from any statement stops the remaining ones.
	 */
	protected void execSqlFile(final String sqlFile, final SQLiteDatabase db) throws SQLException, IOException {
		Log.e("db","  exec sql file:" +sqlFile);
		for (final String sqlInstruction : SqlParser.parseSqlFile(SQL_DIR + "/" + sqlFile, this.ctx.getAssets())) {
			db.execSQL(sqlInstruction);
		}
	}

	// Upgrading database
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		try {
			Log.e("db","upgrade database from:"+oldVersion+" to "+newVersion);
			if (this.ctx == null) {
				this.ctx	=GlobalClass.getContext();
			}
			// execute any upgrade files
			for (final String aFile : AssetUtils.list(SQL_DIR, this.ctx.getAssets())) {
				if (aFile.startsWith(UPGRADEFILE_PREFIX)) {
					// Takes the version from the text between prefix and suffix, so upgrade-3.sql
					// gives 3; a prefixed name whose middle is not an integer makes parseInt throw
					// NumberFormatException, which the IOException catch does not handle.
					final int aVersion = Integer.parseInt(aFile.substring(
							UPGRADEFILE_PREFIX.length(), aFile.length() - UPGRADEFILE_SUFFIX.length()));
					// upgrade files are inclusive of new version
					if ((aVersion > oldVersion) && (aVersion <= newVersion)) {
						execSqlFile(aFile, db);
					}
				}
			}
		} catch (final IOException exception) {
			Log.e("db","Database upgrade failed:"+exception);
			throw new RuntimeException("Database upgrade failed", exception);
		}
	}

	// Storing user details in database
	public void addUser(final String fname, final String lname,
			final String email, final String uname, final String uid,
			final String created_at, final String password) {
		// Inserts one login row from the given fields; id is not set here, and the result of
		// insert is ignored.
		final SQLiteDatabase db = this.getWritableDatabase();

		final ContentValues values = new ContentValues();
		values.put(KEY_FIRSTNAME, fname); // First Name
		values.put(KEY_LASTNAME, lname);
		values.put(KEY_EMAIL, email); // Email
		values.put(KEY_USERNAME, uname); // username
		values.put(KEY_PASSWORD, password);
		values.put(KEY_UID, uid);
		values.put(KEY_CREATED_AT, created_at); // Created At

		// Inserting Row
		db.insert(TABLE_LOGIN, null, values);
		db.close(); // Closing database connection
	}

	// Get user data from database
	public HashMap<String, String> getUserDetails() {
		final HashMap<String, String> user = new HashMap<String, String>();
		final String selectQuery = "SELECT  * FROM " + TABLE_LOGIN;

		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.rawQuery(selectQuery, null);
		// Move to first row
		cursor.moveToFirst();
		// Only the first row is read, and columns are taken by position 1 to 7 with position 0
		// skipped, so this mapping depends on the column order defined by the create script.
		if (cursor.getCount() > 0) {
			user.put(KEY_FIRSTNAME, cursor.getString(1));
			user.put(KEY_LASTNAME, cursor.getString(2));
			user.put(KEY_EMAIL, cursor.getString(3));
			user.put(KEY_USERNAME, cursor.getString(4));
			user.put(KEY_UID, cursor.getString(5));
			user.put(KEY_CREATED_AT, cursor.getString(6));
			user.put(KEY_PASSWORD, cursor.getString(7));
		}
		cursor.close();
		db.close();
		// return user
		return user;
	}

	
	public Cursor getSpellInfo(final String name){
		// The lookup key has spaces replaced by underscores, so "Fire Ball" is searched as
		// "Fire_Ball".
		final String	spellName	=name.replace(" ", "_");
		return 	getReadableDatabase().query("spells",new String[] {"name","MP_Required","Damage","statType"},"name = ?", new String[]{spellName},null,null,"name" );		
	}

	public int getSellValue(final String name, final String type){
		final Cursor	c	;
		if (type.equalsIgnoreCase("Weapon")) {			
			c		=getReadableDatabase().query("weapon",new String[] {"Cost"},"name = ?", new String[]{name},null,null,"Cost" );
		}
		else {
			c		=getReadableDatabase().query("armour",new String[] {"Cost"},"name = ?", new String[]{name},null,null,"Cost" );
		}
		c.moveToFirst();
		try {
			// The sell value is a quarter of Cost, truncated: a Cost of 150 gives 37. If no row
			// matches, getString throws on the empty cursor, and the finally block still closes
			// it.
			return 	(int)(Integer.parseInt(c.getString(0)) * .25);
		} finally {
			c.close();
		}
	}
	
	/**
	 * Returns weapons whose column for the class equals 1, ordered by Cost. Fighter, priest and
	 * Thief match case-insensitively, and any other class falls through to the mage column.
	 * attackType is not used.
	 */
	public Cursor getWeaponsList(final String playerClass,final String attackType){
		if (playerClass.equalsIgnoreCase("Fighter")) {
			return 	getReadableDatabase().query("weapon",null,"fighter = ?",new String[]{"1"},null,null,"Cost" );
		}
		else if (playerClass.equalsIgnoreCase("priest")) {
			return 	getReadableDatabase().query("weapon",null,"priest = ?",new String[]{"1"},null,null,"Cost" );
		}
		else if (playerClass.equalsIgnoreCase("Thief")) {
			return 	getReadableDatabase().query("weapon",null,"thief = ?",new String[]{"1"},null,null,"Cost" );
		}
		return 	getReadableDatabase().query("weapon",null,"mage = ?",new String[]{"1"},null,null,"Cost" );
	}
	/**
	 * Same class selection as getWeaponsList, applied to the armour table.
	 */
	public Cursor getArmoursList(final String playerClass,final String attackType){
		if (playerClass.equalsIgnoreCase("Fighter")) {
			return 	getReadableDatabase().query("armour",null,"fighter = ?",new String[]{"1"},null,null,"Cost" );
		}
		else if (playerClass.equalsIgnoreCase("priest")) {
			return 	getReadableDatabase().query("armour",null,"priest = ?",new String[]{"1"},null,null,"Cost" );
		}
		else if (playerClass.equalsIgnoreCase("Thief")) {
			return 	getReadableDatabase().query("armour",null,"thief = ?",new String[]{"1"},null,null,"Cost" );
		}
		return 	getReadableDatabase().query("armour",null,"mage = ?",new String[]{"1"},null,null,"Cost" );
	}
	
	public Cursor getPriestList(){
		// Priest spells are those with statType below 3, ordered by statType and then Cost.
		return 	getReadableDatabase().query("spells",null,"statType < ?",new String[]{"3"},null,null,"statType,Cost" );
	}
	public Cursor getMageList(){
		// The bound of 5 means the mage list also contains every spell in the priest list.
		return 	getReadableDatabase().query("spells",null,"statType < ?",new String[]{"5"},null,null,"statType,Cost" );
	}

	/**
	 * Empties namevalues so a fresh list can be built with addNameValue; getNameValues returns the
	 * rows ordered by SortOrder.
	 */
	public void clearNameValues() {
		final SQLiteDatabase db = this.getWritableDatabase();
		db.delete("namevalues",null, null);
		db.close();
	}
	
	public void addNameValue(final String name, final String value, final Integer sortOrder) {
		final SQLiteDatabase db = this.getWritableDatabase();

		final ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("Value", value);
		values.put("SortOrder", sortOrder);

		// Inserting Row
		db.insert("namevalues", null, values);
		db.close(); // Closing database connection
	}
	
	public Cursor getNameValues() {
		return 	getReadableDatabase().query("namevalues",null,null,null,null,null,"SortOrder" );
	}

	
	public void clearAttackListValue() {
		final SQLiteDatabase db = this.getWritableDatabase();
		db.delete("attacklist",null, null);
		db.close();
	}
	
	/**
	 * Adds one attacklist row; getAttackListValues orders rows by the SortOrder passed here, not
	 * by insertion order.
	 */
	public void addAttackListValue(final String name, final String team, final String charClass, final String gender, 
			final String level, final String xp, final String location,  final Integer sortOrder) {
		final SQLiteDatabase db = this.getWritableDatabase();

		final ContentValues values = new ContentValues();
		values.put("Charactername", name);
		values.put("Team", team);
		values.put("Class", charClass);
		values.put("Gender", gender);
		values.put("Level", level);
		values.put("XP", xp);
		values.put("Location", location);
		values.put("SortOrder", sortOrder); 

		// Inserting Row
		db.insert("attacklist", null, values);
		db.close(); // Closing database connection
	}
	
	public Cursor getAttackListValues() {
		return 	getReadableDatabase().query("attacklist",null,null,null,null,null,"SortOrder" );
	}

	
	// Get login status
	public int getRowCount() {
		// Counts the login rows by loading the full select; the count serves as the login status,
		// so 0 means no stored user.
		final String selectQuery = "SELECT  * FROM " + TABLE_LOGIN;
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.rawQuery(selectQuery, null);
		final int rowCount = cursor.getCount();
		db.close();
		cursor.close();
		return rowCount;
	}

	// Reset records
	public void resetTables() {
		// Deletes every login row, after which getRowCount returns 0 and getUserDetails returns an
		// empty map.
		final SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_LOGIN, null, null);
		// Close connection
		db.close();
	}

}
