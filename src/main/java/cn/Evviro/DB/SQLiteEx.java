/*
 * Defines the app's SQLite file and its two tables, and names their columns for the rest of the
 * code. SQLiteOpenHelper opens the file named by DATABASE_NAME and calls onCreate only when that
 * file does not exist yet; onCreate creates TPerson and then TOrg. The name constants give each
 * column's text and the IDX constants give its position in the CREATE statement, so both sets must
 * change together with the schema.
 */
package cn.Evviro.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.Evviro.Lib.LogFile;

public class SQLiteEx extends SQLiteOpenHelper {
	private static final String TAG = "SQLiteEx";
	private static final String DATABASE_NAME = "XXEmergency.db";
	/**
	 * The helper compares this with the version stored in the file; a higher value on an existing
	 * file calls onUpgrade, which here leaves the tables as they are.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_ORG = "TOrg";
	public static final String TABLE_PERSON = "TPerson";

	/**
	 * Column order here fixes the IDX_TPERSON values 0 to 15. Person_ID is an INTEGER PRIMARY KEY,
	 * so in SQLite it is the rowid and the value that insert returns. Tabs between names and types
	 * count as whitespace.
	 */
	private final static String CREATE_TABLE_TPERSON = "CREATE TABLE [TPerson] (Person_ID integer PRIMARY KEY ,Org_ID integer,Person_Name varchar,Sex\tvarchar,"
			+ "Birth\tdatetime,Cert_Type varchar,Cert_No varchar,Nationality varchar,Eng_Surname varchar,Eng_Firstname varchar,Duty varchar,"
			+ "Cell_Phone varchar,Fixed_Phone varchar,Fax varchar,Email\tvarchar,Person_Order integer);";
	/**
	 * Column order here fixes the IDX_TORG values 0 to 11; the square brackets quote the table
	 * name for SQLite.
	 */
	private final static String CREATE_TABLE_TORG = "CREATE TABLE [TOrg] (Org_ID integer PRIMARY KEY,orgName\tvarchar,Short_Name\tvarchar,Org_Code\tvarchar,"
			+ "District_Code\tvarchar,Parent_Org_ID\tinteger,Phone\tvarchar,Fax\tvarchar,Address\tvarchar,Post_Code\tvarchar,Notes\tvarchar,Org_Order\tinteger);";

	public final static String TPERSON_ID = "Person_ID";
	/**
	 * Same text as TORG_ID, so both tables have a column named Org_ID; Fax is likewise shared by
	 * TPERSON_FAX and TORG_FAX.
	 */
	public final static String TPERSON_ORG_ID = "Org_ID";
	public final static String TPERSON_NAME = "Person_Name";
	public final static String TPERSON_SEX = "Sex";
	public final static String TPERSON_BIRTH = "Birth";

	public final static String TPERSON_CERT_TYPE = "Cert_Type";
	public final static String TPERSON_CERT_NO = "Cert_No";
	public final static String TPERSON_NATION = "Nationality";
	public final static String TPERSON_SURNAME = "Eng_Surname";
	public final static String TPERSON_FIRSTNAME = "Eng_Firstname";

	public final static String TPERSON_DUTY = "Duty";
	public final static String TPERSON_CELL_PHONE = "Cell_Phone";
	public final static String TPERSON_FIXED_PHONE = "Fixed_Phone";
	public final static String TPERSON_FAX = "Fax";
	public final static String TPERSON_EMAIL = "Email";
	public final static String TPERSON_ORDER = "Person_Order";

	public final static String TORG_ID = "Org_ID";
	public final static String TorgName = "orgName";
	public final static String TORG_SHORT_NAME = "Short_Name";
	public final static String TORG_ORG_CODE = "Org_Code";
	public final static String TORG_DISTRICT_CODE = "District_Code";
	public final static String TORG_PARENT_ID = "Parent_Org_ID";
	public final static String TORG_PHONE = "Phone";
	public final static String TORG_FAX = "Fax";
	public final static String TORG_ADDR = "Address";
	public final static String TORG_POST_CODE = "Post_Code";
	public final static String TORG_NOTES = "Notes";
	public final static String TORG_ORG_ORDER = "Org_Order";

	/**
	 * These positions match cursor columns only when a query returns all TPerson columns in table
	 * order, as a null column list or SELECT * does; a narrower projection shifts them.
	 */
	public final static int IDX_TPERSON_ID = 0;
	public final static int IDX_TPERSON_ORG_ID = 1;
	public final static int IDX_TPERSON_NAME = 2;
	public final static int IDX_TPERSON_SEX = 3;
	public final static int IDX_TPERSON_BIRTH = 4;
	public final static int IDX_TPERSON_CERT_TYPE = 5;
	public final static int IDX_TPERSON_CERT_NO = 6;
	public final static int IDX_TPERSON_NATION = 7;
	public final static int IDX_TPERSON_SURNAME = 8;
	public final static int IDX_TPERSON_FIRSTNAME = 9;
	public final static int IDX_TPERSON_DUTY = 10;
	public final static int IDX_TPERSON_CELL_PHONE = 11;
	public final static int IDX_TPERSON_FIXED_PHONE = 12;
	public final static int IDX_TPERSON_FAX = 13;
	public final static int IDX_TPERSON_EMAIL = 14;
	public final static int IDX_TPERSON_ORDER = 15;

	public final static int IDX_TORG_ID = 0;
	public final static int IDX_TorgName = 1;
	public final static int IDX_TORG_SHORT_NAME = 2;
	public final static int IDX_TORG_ORG_CODE = 3;
	public final static int IDX_TORG_DISTRICT_CODE = 4;
	public final static int IDX_TORG_PARENT_ID = 5;
	public final static int IDX_TORG_PHONE = 6;
	public final static int IDX_TORG_FAX = 7;
	public final static int IDX_TORG_ADDR = 8;
	public final static int IDX_TORG_POST_CODE = 9;
	public final static int IDX_TORG_NOTES = 10;
	public final static int IDX_TORG_ORG_ORDER = 11;

	public SQLiteEx(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Both statements share one try, so if the TPerson statement throws, TOrg is not
			// created either. The exception is logged and onCreate returns normally, so the helper
			// still records the database as created.
			db.execSQL(CREATE_TABLE_TPERSON);
			db.execSQL(CREATE_TABLE_TORG);
		} catch (Exception e) {
			e.printStackTrace();
			LogFile.v(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
