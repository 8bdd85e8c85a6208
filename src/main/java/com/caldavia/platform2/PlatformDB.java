/*
 * Declares the platform's database schema as constants: each nested class names one table in NAME,
 * lists its column names in Cols, and passes itself to DBCreator.convert in getTable. The outer
 * NAME is the key under which PlatformParam.init registers the database pool, and the key under
 * which PlatformLog, PlatformMessage and PlatformParam fetch a DBStat. Several tables repeat the
 * column names user_acc, grp_code and auth_code, so their rows share a column name with User or
 * Group. The constants at the end hold the 0/1 flag values, shared column data types and a
 * not-null switch.
 */
package com.caldavia.platform2;

import com.caldavia.framework2.database.DBCreator;

public class PlatformDB
{
    /**
     * The class's own name is the pool key; all shown callers read this constant rather than a
     * literal, so moving or renaming the class keeps them consistent.
     */
    public static final String NAME = PlatformDB.class.getName();

    /**
     * Keyed by user_acc; the same column name reappears in UserAuth, UserNav, UserRem and
     * GroupUser.
     */
    public static class User
    {
        public static final String NAME = "platform_user";

        public static class Cols
        {
            public static final String ACCOUNT_V20_PK = "user_acc";
            public static final String PASSWD_C32 = "user_passwd";
            public static final String NAME_V20 = "user_name";
            public static final String PHONE_V50_N = "user_phone";
            public static final String MAIL_V50_N = "user_mail";
            public static final String AVATAR20_V_N = "user_avatar20";
            public static final String AVATAR50_V_N = "user_avatar50";
            public static final String AVATAR200_V_N = "user_avatar200";
            public static final String VERSION_BI = "user_version";
            public static final String MESSAGE_DT_N = "user_message";
            public static final String DISABLED_TI = "user_disabled";
        }

        /**
         * Passes the nested class object itself, not an instance, to DBCreator.convert; every
         * table class here follows this pattern with its own class.
         */
        public static DBCreator.DBTable getTable()
        {
            return DBCreator.convert(User.class);
        }
    }

    /**
     * Pairs a user_acc with an auth_code, and both constant names end in PK.
     */
    public static class UserAuth
    {
        public static final String NAME = "platform_user_auth";

        public static class Cols
        {
            public static final String USER_V20_PK = "user_acc";
            public static final String AUTH_V50_PK = "auth_code";
        }

        public static DBCreator.DBTable getTable()
        {
            return DBCreator.convert(UserAuth.class);
        }
    }

    /**
     * Per-user rows keyed by user_acc and nav_app, each carrying a nav_time.
     */
    public static class UserNav
    {
        public static final String NAME = "platform_user_nav";

        public static class Cols
        {
            public static final String USER_V20_PK = "user_acc";
            public static final String APP_V20_PK = "nav_app";
            public static final String TIME_DT = "nav_time";
        }

        public static DBCreator.DBTable getTable()
        {
            return DBCreator.convert(UserNav.class);
        }
    }

    /**
     * Per-user rows keyed by user_acc and rem_key, each carrying a rem_time.
     */
    public static class UserRem
    {
        public static final String NAME = "platform_user_rem";

        public static class Cols
        {
            public static final String USER_V20_PK = "user_acc";
            public static final String KEY_C32_PK = "rem_key";
            public static final String TIME_DT = "rem_time";
        }

        public static DBCreator.DBTable getTable()
        {
            return DBCreator.convert(UserRem.class);
        }
    }

    /**
     * Keyed by grp_code; GroupUser and GroupAuth reuse that column name.
     */
    public static class Group
    {
        public static final String NAME = "platform_group";

        public static class Cols
        {
            public static final String CODE_V20_PK = "grp_code";
            public static final String NAME_V50 = "grp_name";
            public static final String AVATAR20_V_N = "grp_avatar20";
            public static final String AVATAR50_V_N = "grp_avatar50";
            public static final String AVATAR200_V_N = "grp_avatar200";
            public static final String VERSION_BI = "grp_version";
        }

        public static DBCreator.DBTable getTable()
        {
            return DBCreator.convert(Group.class);
        }
    }


    /**
     * Links grp_code to user_acc, reusing the key column names of Group and User.
     */
    public static class GroupUser
    {
        public static final String NAME = "platform_group_user";

        public static class Cols
        {
            public static final String GROUP_V20_PK = "grp_code";
            public static final String USER_V20_PK = "user_acc";
        }

        public static DBCreator.DBTable getTable()
        {
            return DBCreator.convert(GroupUser.class);
        }
    }

    /**
     * Mirrors UserAuth for groups, pairing grp_code with auth_code.
     */
    public static class GroupAuth
    {
        public static final String NAME = "platform_group_auth";

        public static class Cols
        {
            public static final String GROUP_V20_PK = "grp_code";
            public static final String AUTH_V50_PK = "auth_code";
        }

        public static DBCreator.DBTable getTable()
        {
            return DBCreator.convert(GroupAuth.class);
        }
    }

    /**
     * Key/value table used by PlatformParam.getStore and setStore, which find rows by store_key
     * and read only store_value.
     */
    public static class Store
    {
        public static final String NAME = "platform_store";

        public static class Cols
        {
            public static final String KEY_V_PK = "store_key";
            public static final String VALUE_T_N = "store_value";
        }

        public static DBCreator.DBTable getTable()
        {
            return DBCreator.convert(Store.class);
        }
    }

    /**
     * Filled by PlatformMessage.add, which sets msg_id from ToolStr.timeUUID() and leaves
     * msg_group null when no group is given.
     */
    public static class Message
    {
        public static final String NAME = "platform_message";

        public static class Cols
        {
            public static final String ID_C_PK = "msg_id";
            public static final String APP_V20 = "msg_app";
            public static final String USER_V20 = "msg_user";
            public static final String GROUP_V20_N = "msg_group";
            public static final String CONTENT_T = "msg_content";
            public static final String TIME_DT = "msg_time";
        }

        public static DBCreator.DBTable getTable()
        {
            return DBCreator.convert(Message.class);
        }
    }

    /**
     * Filled by PlatformLog.add with a ToolStr.timeUUID() id; log_user stays null for the
     * three-argument overload.
     */
    public static class Log
    {
        public static final String NAME = "platform_log";

        public static class Cols
        {
            public static final String ID_C_PK = "log_id";
            public static final String APP_V20 = "log_app";
            public static final String USER_V20_N = "log_user";
            public static final String CONTENT_T = "log_content";
            public static final String TIME_DT = "log_time";
        }

        public static DBCreator.DBTable getTable()
        {
            return DBCreator.convert(Log.class);
        }
    }

    /**
     * Holds one version_number per version_app key.
     */
    public static class Version
    {
        public static final String NAME = "platform_version";

        public static class Cols
        {
            public static final String APP_V20_PK = "version_app";
            public static final String NUMBER_BI = "version_number";
        }

        public static DBCreator.DBTable getTable()
        {
            return DBCreator.convert(Version.class);
        }
    }

    // basic data type
    public static final short FALSE = 0;
    /**
     * Flag values are typed short, not boolean, so they are written as the numbers 0 and 1.
     */
    public static final short TRUE = 1;

    /**
     * Single shared instances of each column data type, so table definitions can reuse one object
     * per type instead of building their own.
     */
    public static final DBCreator.DBColumn.DataType TYPE_TINYINT = new DBCreator.DBColumn.Numeric.TINYINT();
    public static final DBCreator.DBColumn.DataType TYPE_SMALLINT = new DBCreator.DBColumn.Numeric.SMALLINT();
    public static final DBCreator.DBColumn.DataType TYPE_INT = new DBCreator.DBColumn.Numeric.INT();
    public static final DBCreator.DBColumn.DataType TYPE_BIGINT = new DBCreator.DBColumn.Numeric.BIGINT();
    public static final DBCreator.DBColumn.DataType TYPE_FLOAT = new DBCreator.DBColumn.Numeric.FLOAT();
    public static final DBCreator.DBColumn.DataType TYPE_DOUBLE = new DBCreator.DBColumn.Numeric.DOUBLE();
    public static final DBCreator.DBColumn.DataType TYPE_DECIMAL = new DBCreator.DBColumn.Numeric.DECIMAL(19, 4);
    public static final DBCreator.DBColumn.DataType TYPE_DATETIME = new DBCreator.DBColumn.DateTime.DATETIME();

    /**
     * Text sizes offered are CHAR of 32 or 36 and VARCHAR of 20, 50 or 200; TEXT takes no length.
     */
    public static final DBCreator.DBColumn.DataType TYPE_CHAR32 = new DBCreator.DBColumn.Text.CHAR(32);
    public static final DBCreator.DBColumn.DataType TYPE_CHAR36 = new DBCreator.DBColumn.Text.CHAR(36);
    public static final DBCreator.DBColumn.DataType TYPE_VARCHAR20 = new DBCreator.DBColumn.Text.VARCHAR(20);
    public static final DBCreator.DBColumn.DataType TYPE_VARCHAR50 = new DBCreator.DBColumn.Text.VARCHAR(50);
    public static final DBCreator.DBColumn.DataType TYPE_VARCHAR200 = new DBCreator.DBColumn.Text.VARCHAR(200);
    public static final DBCreator.DBColumn.DataType TYPE_TEXT = new DBCreator.DBColumn.Text.TEXT();

    // basic column modifier
    public static final Boolean COL_NOT_NULL = Boolean.TRUE;
    /**
     * Boolean objects rather than primitives; COL_NOT_NULL is TRUE and COL_NULL is FALSE, so the
     * flag they fill reads as a not-null flag.
     */
    public static final Boolean COL_NULL = Boolean.FALSE;
}
