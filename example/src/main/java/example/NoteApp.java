/*
 * Describes the notes example app to the platform: its code, auth code, base URL, its single table
 * and a licence verifier. The table comes from DBCreator.convert reading the nested Note class,
 * whose Cols constants name the columns. TABLES holds that table and getAppTables hands it out.
 * The singleton i is what the servlets register and pass to the list and edit logic.
 */
package example;

import com.caldavia.framework2.constant.ConstUrlBase;
import com.caldavia.framework2.database.DBCreator;
import com.caldavia.platform2.PlatformApp;
import com.caldavia.platform2.daemon.DaemonVerifyBase;

/**
 * The example app: each user keeps notes in the table demo_note.
 */
public class NoteApp extends PlatformApp.AppSimpleObj {

	public static final String CODE = "demo.note";

	/**
	 * Same text as CODE, but used as the auth code that every command requires and that the
	 * constructor registers.
	 */
	public static final String AUTH = "demo.note";

	public static final ConstUrlBase URL = new ConstUrlBase("/demo/note");

	/**
	 * The example's public key only: without a key file the stats stay locked.
	 */
	public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqfYV0o4VN4VZhmSqiiIhFjFVfdH29YSZaYZu+C2C/OJNHLrCb4c66yo8BoJnauTfMLfU3OalupdhBv0iDl574ey57Oi4ASC/U8TFDlEV95XZwlOokCX2OFB3+cA3xxgr6M11IpbBi+yI9FLfOSiGaYfuhJKTJF6PJJYWX1sBPs13GhG5LwZem9pU8SDIN2wA/L0o/RGVSY2SSkBOuxQ2FhxGZlUUYq24psZGbBs7m0HuJ/PInnbToipqQWRtW8mbaIZbU48ZmgWJ4vbtMwUlc01zwldlmN/O35BwqpuTlJ9mdQ+6Famx9zcbnYB0GMdNHyHD7kDah+oBxgii5lmgFQIDAQAB";

	public static class Note {

		public static final String NAME = "demo_note";

		public static class Cols {
			public static final String ID_C_PK = "note_id";
			public static final String USER_V20 = "note_user";
			public static final String TITLE_V50 = "note_title";
			public static final String CONTENT_T_N = "note_content";
			public static final String TIME_DT = "note_time";
		}

		public static DBCreator.DBTable getTable() {
			return DBCreator.convert(Note.class);
		}
	}

	public static class NoteVerify extends DaemonVerifyBase {

		public NoteVerify() {
			// Ties the verifier to the app's code and to PUBLIC_KEY.
			super(NoteVerify.class, CODE, PUBLIC_KEY);
		}
	}

	/**
	 * Static initializers run in order, so TABLES is already set when the singleton i below is
	 * built.
	 */
	private static final DBCreator.DBTable[] TABLES = new DBCreator.DBTable[] { Note.getTable() };

	public static final NoteApp i = new NoteApp();

	public NoteApp() {
		super(CODE, "Notes", URL.baseUrl, "Notes of each user", AUTH, 1);
		addAuth(new PlatformApp.AuthSimpleObj(AUTH, "Notes", "Reads and writes notes"));
	}

	@Override
	public DBCreator.DBTable[] getAppTables() {
		// Returns the same array on every call.
		return TABLES;
	}

}
