/*
 * Defines the SQLite schema of the app's JobCard.db file, plus the table, column and status-value
 * constants that other classes import statically. The helper opens the database at version 3, and
 * on first open onCreate builds eight tables. Each table is keyed by an autoincrementing sr_id and
 * has a created_on column. Every CREATE uses IF NOT EXISTS, which lets onUpgrade and onDowngrade
 * simply re-run onCreate: they add any missing table but leave existing tables and their columns
 * as they are.
 */
package com.telrorio.leadtracker.Class;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

    /**
     * File name under the app's database directory; changing it makes the helper open a different,
     * new database.
     */
    public static final String DATABASE_NAME = "JobCard.db";

    /**
     * Because sr_id is declared INTEGER PRIMARY KEY, SQLite makes it an alias of this ROWID, so
     * both select the same value.
     */
    public static final String ROW_ID = "ROWID";
    public static final String SR_ID = "sr_id";

    /**
     * Numeric flag values; delete_status on products and leads defaults to AVAILABLE (0), and the
     * same 0 is the default for the lead-product converted flag and the follow-up reminder flag.
     */
    public static final int AVAILABLE = 0;
    public static final int DELETE = 1;

    /**
     * Priority and type strings are stored as plain TEXT; the schema does not restrict a column to
     * these values.
     */
    public static final String PRIORITY_HIGH = "High";
    public static final String PRIORITY_MEDIUM = "Medium";
    public static final String PRIORITY_LOW = "Low";

    public static final String TYPE_NEW = "New";
    public static final String TYPE_FOLLOWING = "Following";
    public static final String TYPE_CONVERTED = "Converted";
    public static final String TYPE_PARTIALLY_CONVERTED = "Partially Converted";
    public static final String TYPE_DEAD = "Dead";

    /**
     * Package column names are upper-case strings such as COL_P_ID, separate from the product
     * columns even though their values share the COL_P prefix.
     */
    public static final String TABLE_PACKAGES = "TABLE_PACKAGES";
    public static final String COL_PK_ID = "COL_P_ID";
    public static final String COL_PK_NAME = "COL_P_NAME";
    public static final String COL_PK_RATE = "COL_P_RATE";
    public static final String COL_PK_DURATION = "COL_P_DURATION";

    public static final String TABLE_PRODUCTS = "table_products";
    /**
     * Holds the same text as COL_C_NAME, so the product and category tables both name this column
     * col_c_name and either constant reads it.
     */
    public static final String COL_P_NAME = "col_c_name";
    public static final String COL_P_UNIT = "col_c_unit";
    public static final String COL_P_PRICE = "col_c_price";
    public static final String COL_P_PRODUCT_CODE = "col_c_product_code";
    public static final String COL_P_DESCRIPTION = "col_c_description";
    public static final String COL_P_IMAGE = "col_p_image";
    public static final String COL_P_CATEGORY = "col_p_category";

    public static final String TABLE_CATEGORY = "table_category";
    public static final String COL_C_NAME = "col_c_name";

    public static final String TABLE_SOURCE = "table_source";
    public static final String COL_SRC_NAME = "col_src_name";

    public static final String TABLE_CUSTOMER = "table_customer";
    public static final String COL_CS_NAME = "col_cs_name";
    public static final String COL_CS_COMPANY_NAME = "col_cs_company_name";
    public static final String COL_CS_MOBILE = "col_cs_mobile";
    public static final String COL_CS_EMAIL = "col_cs_email";
    public static final String COL_CS_ADDRESS = "col_cs_address";
    public static final String COL_CS_CITY = "col_cs_city";
    public static final String COL_CS_STATE = "col_cs_state";
    public static final String COL_CS_LOCATION = "col_cs_location";

    public static final String TABLE_LEAD = "table_lead";
    public static final String COL_L_TYPE = "col_l_type";
    public static final String COL_L_CNAME = "col_l_cname";
    public static final String COL_L_COMPANYNAME = "col_l_companyname";
    public static final String COL_L_CMOBILE = "col_l_cmobile";
    public static final String COL_L_CEMAIL = "col_l_cemail";
    public static final String COL_L_CADDRESS = "col_l_caddress";
    public static final String COL_L_CCITY = "col_l_ccity";
    public static final String COL_L_PRIORITY = "col_l_priority";
    public static final String COL_L_SOURCE = "col_l_source";
    public static final String COL_L_PHOTO = "col_l_photo";
    public static final String COL_L_LOCATION = "col_l_location";
    public static final String COL_L_LOCATION_ADDRESS_LINE = "col_l_location_address_line";
    public static final String COL_L_OPPORTUNITY_AMOUNT = "col_l_opportunity_amount";
    public static final String COL_L_CONVERTED_AMOUNT = "col_l_converted_amount";

    public static final String TABLE_LEAD_PRODUCT = "table_lead_product";
    /**
     * Lead ids are stored as TEXT with no foreign key, here and in the follow-up table, so nothing
     * in the schema ties these rows to an existing lead or removes them with it.
     */
    public static final String COL_LP_LEAD_ID = "col_lp_lead_id";
    public static final String COL_LP_CATEGORY = "col_lp_category";
    public static final String COL_LP_NAME = "col_lp_name";
    public static final String COL_LP_UNIT = "col_lp_unit";
    public static final String COL_LP_PRICE = "col_lp_price";
    public static final String COL_LP_PRODUCT_CODE = "col_lp_product_code";
    public static final String COL_LP_DESCRIPTION = "col_lp_description";
    public static final String COL_LP_IMAGE = "col_lp_image";
    public static final String COL_LP_CONVERTED = "col_lp_converted";
    public static final String COL_LP_QTY = "col_lp_qty";

    /**
     * Follow-up status values; the followup table declares FOLLOWUP_PENDING as the status column's
     * default.
     */
    public static final String FOLLOWUP_PENDING = "Pending";
    public static final String FOLLOWUP_TAKEN = "Taken";
    public static final String FOLLOWUP_CANCEL = "Cancel";

    public static final String TABLE_FOLLOWUP = "table_followup";
    public static final String COL_FU_LEAD_ID = "col_fu_lead_id";
    public static final String COL_FU_ACTION = "col_fu_action";
    public static final String COL_FU_NOTE = "col_fu_note";
    public static final String COL_FU_STATUS_NOTE = "col_fu_status_note";
    public static final String COL_FU_STATUS_DATE = "col_fu_status_date";
    public static final String COL_FU_DATE = "col_fu_date";
    public static final String COL_FU_BEFORE_REMINDER_TIME = "col_fu_before_reminder_time";
    public static final String COL_FU_IS_SET_BEFORE_REMINDER = "col_fu_is_set_before_reminder";
    public static final String COL_FU_STATUS = "col_fu_status";


    /**
     * The leading space lets these be appended straight to a column for an ORDER BY clause, e.g.
     * CREATED_ON + DESC gives created_on DESC.
     */
    public static final String DESC = " DESC";
    public static final String ASC = " ASC";
    /**
     * Column name shared by the product and lead tables.
     */
    public static final String DELETE_STATUS = "delete_status";

    /**
     * Present in every table; SQLite has no DATETIME type, so the declared type only sets column
     * affinity and the stored form is whatever the app inserts.
     */
    public static final String CREATED_ON = "created_on";


    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open; lowering it
     * calls onDowngrade.
     */
    public static final int DATABASE_VERSION = 3;


    /**
     * The patterns put the largest unit first with fixed-width fields, so text dates written in
     * them sort chronologically as strings.
     */
    public static final String defaultFormate = "yyyy-MM-dd HH:mm:ss";
    public static final String defaultDateFormate = "yyyy-MM-dd";
    public static final String defaultTimeFormate = "HH:mm:ss";


    /**
     * A null CursorFactory gives the default cursors; the file is not opened until
     * getReadableDatabase or getWritableDatabase is called.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called when the file has no schema yet, and also from onUpgrade and onDowngrade below.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // AUTOINCREMENT keeps sr_id values from being reused after a row is deleted, at the cost
        // of SQLite's sqlite_sequence bookkeeping.
        String all_table = "CREATE TABLE IF NOT EXISTS "+ TABLE_PRODUCTS +" ("
            + SR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COL_P_CATEGORY +" TEXT,"
            + COL_P_NAME + " TEXT,"
            + COL_P_UNIT + " TEXT,"
            + COL_P_PRICE + " REAL,"
            + COL_P_PRODUCT_CODE + " TEXT,"
            + COL_P_DESCRIPTION +" TEXT,"
            + COL_P_IMAGE + " TEXT,"
            + DELETE_STATUS + " INTEGER DEFAULT " + AVAILABLE + ","
            + CREATED_ON + " DATETIME"
            +")";

        db.execSQL(all_table);

        all_table = "CREATE TABLE IF NOT EXISTS "+ TABLE_CATEGORY +" ("
                + SR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_C_NAME + " TEXT,"
                + CREATED_ON + " DATETIME"
                +")";

        db.execSQL(all_table);

        all_table = "CREATE TABLE IF NOT EXISTS "+ TABLE_SOURCE +" ("
                + SR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_SRC_NAME + " TEXT,"
                + CREATED_ON + " DATETIME"
                +")";

        db.execSQL(all_table);

        all_table = "CREATE TABLE IF NOT EXISTS "+ TABLE_CUSTOMER +" ("
                + SR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_CS_NAME + " TEXT,"
                + COL_CS_COMPANY_NAME + " TEXT,"
                + COL_CS_MOBILE + " TEXT,"
                + COL_CS_EMAIL + " TEXT,"
                + COL_CS_ADDRESS + " TEXT,"
                + COL_CS_CITY + " TEXT,"
                + COL_CS_STATE + " TEXT,"
                + COL_CS_LOCATION + " TEXT,"
                + CREATED_ON + " DATETIME"
                +")";

        db.execSQL(all_table);

        // Contact details are stored on the lead itself; there is no column referencing
        // table_customer by id.
        all_table = "CREATE TABLE IF NOT EXISTS "+ TABLE_LEAD +" ("
                + SR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_L_TYPE + " TEXT DEFAULT " + TYPE_NEW + ","
                + COL_L_CNAME + " TEXT,"
                + COL_L_COMPANYNAME + " TEXT,"
                + COL_L_CMOBILE + " TEXT,"
                + COL_L_CEMAIL + " TEXT,"
                + COL_L_CADDRESS + " TEXT,"
                + COL_L_CCITY + " TEXT,"
                + COL_L_PRIORITY + " TEXT,"
                + COL_L_SOURCE + " TEXT,"
                + COL_L_PHOTO + " TEXT,"
                + DELETE_STATUS + " INTEGER DEFAULT " + AVAILABLE + ","
                + COL_L_LOCATION + " TEXT,"
                + COL_L_LOCATION_ADDRESS_LINE + " TEXT,"
                + COL_L_OPPORTUNITY_AMOUNT + " REAL,"
                + COL_L_CONVERTED_AMOUNT + " REAL,"
                + CREATED_ON + " DATETIME"
                +")";

        db.execSQL(all_table);

        // COL_LP_QTY is a plain INTEGER with no default, so it is NULL unless set on insert.
        all_table = "CREATE TABLE IF NOT EXISTS "+ TABLE_LEAD_PRODUCT +" ("
                + SR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_LP_LEAD_ID + " TEXT,"
                + COL_LP_CATEGORY + " TEXT,"
                + COL_LP_NAME + " TEXT,"
                + COL_LP_UNIT + " TEXT,"
                + COL_LP_PRICE + " REAL,"
                + COL_LP_PRODUCT_CODE + " TEXT,"
                + COL_LP_DESCRIPTION + " TEXT,"
                + COL_LP_IMAGE + " TEXT,"
                + COL_LP_CONVERTED + " INTEGER DEFAULT " + AVAILABLE + ","
                + COL_LP_QTY +" INTEGER,"
                + CREATED_ON + " DATETIME"
                +")";

        db.execSQL(all_table);

        // Three date-like columns are declared DATETIME, and the reminder flag defaults to 0.
        all_table = "CREATE TABLE IF NOT EXISTS "+ TABLE_FOLLOWUP +" ("
                + SR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_FU_LEAD_ID + " TEXT,"
                + COL_FU_ACTION + " TEXT,"
                + COL_FU_NOTE + " TEXT,"
                + COL_FU_STATUS_NOTE + " TEXT,"
                + COL_FU_STATUS_DATE + " DATETIME,"
                + COL_FU_DATE + " DATETIME,"
                + COL_FU_BEFORE_REMINDER_TIME + " DATETIME,"
                + COL_FU_IS_SET_BEFORE_REMINDER + " INTEGER DEFAULT "+ AVAILABLE + ","
                + COL_FU_STATUS + " TEXT DEFAULT "+ FOLLOWUP_PENDING + ","
                + CREATED_ON + " DATETIME"
                + ")";

        db.execSQL(all_table);

        // Create Package Table
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ TABLE_PACKAGES +" ("
                +SR_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT,"+
                COL_PK_ID+ " TEXT,"+
                COL_PK_NAME+ " TEXT,"+
                COL_PK_DURATION+ " TEXT,"+
                COL_PK_RATE+ " TEXT,"+
                CREATED_ON+" DATETIME)"
        );
    }

    /**
     * Re-runs onCreate: with IF NOT EXISTS this only adds tables missing from an older file, while
     * existing tables keep their columns and rows, so a column added to a CREATE above does not
     * appear in an already created table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws; routing to onUpgrade lets a lower version
     * number open the file with its tables left as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
