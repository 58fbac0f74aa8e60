/*
 * Holds the book_information table name alongside the columns inherited from BaseColumns.
 */
package com.albevan.equinox.library;

import android.provider.BaseColumns;

public class DatbaseTables implements BaseColumns {
	public static final	String	TABLE_NAME_TOP25	="book_information";
}
