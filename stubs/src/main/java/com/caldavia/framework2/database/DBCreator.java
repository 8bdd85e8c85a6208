/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Table definitions read from classes such as PlatformDB.User: the static NAME is the table name
 * and each static String field of the nested Cols class is a column, whose field name ends in
 * type codes (V&lt;n&gt;, V, C&lt;n&gt;, C, T, TI, BI, DT) and the flags _PK (primary key) and _N
 * (nullable).
 */
public class DBCreator {

    public static class DBTable {
        public final String name;
        public final List<DBColumn> columns = new ArrayList<>();
        public final List<String> pkColNames = new ArrayList<>();

        public DBTable(String name) {
            this.name = name;
        }
    }

    public static class DBColumn {
        public final String name;
        public final DataType type;
        public final boolean notNull;

        public DBColumn(String name, DataType type, boolean notNull) {
            this.name = name;
            this.type = type;
            this.notNull = notNull;
        }

        public abstract static class DataType {
            private final String sql;

            protected DataType(String sql) {
                this.sql = sql;
            }

            @Override
            public String toString() {
                return sql;
            }
        }

        public abstract static class Numeric extends DataType {
            protected Numeric(String sql) {
                super(sql);
            }

            public static class TINYINT extends Numeric {
                public TINYINT() { super("TINYINT"); }
            }

            public static class SMALLINT extends Numeric {
                public SMALLINT() { super("SMALLINT"); }
            }

            public static class MEDIUMINT extends Numeric {
                public MEDIUMINT() { super("MEDIUMINT"); }
            }

            public static class INT extends Numeric {
                public INT() { super("INT"); }
            }

            public static class INTEGER extends Numeric {
                public INTEGER() { super("INTEGER"); }
            }

            public static class BIGINT extends Numeric {
                public BIGINT() { super("BIGINT"); }
            }

            public static class BIT extends Numeric {
                public BIT() { super("BIT"); }
            }

            public static class FLOAT extends Numeric {
                public FLOAT() { super("FLOAT"); }
            }

            public static class DOUBLE extends Numeric {
                public DOUBLE() { super("DOUBLE"); }
            }

            public static class DOUBLE_PRECISION extends Numeric {
                public DOUBLE_PRECISION() { super("DOUBLE PRECISION"); }
            }

            public static class REAL extends Numeric {
                public REAL() { super("REAL"); }
            }

            public static class DECIMAL extends Numeric {
                public DECIMAL(int precision, int scale) { super("DECIMAL(" + precision + "," + scale + ")"); }
            }

            public static class DEC extends Numeric {
                public DEC(int precision, int scale) { super("DEC(" + precision + "," + scale + ")"); }
            }

            public static class NUMERIC extends Numeric {
                public NUMERIC(int precision, int scale) { super("NUMERIC(" + precision + "," + scale + ")"); }
            }

            public static class FIXED extends Numeric {
                public FIXED(int precision, int scale) { super("FIXED(" + precision + "," + scale + ")"); }
            }
        }

        public abstract static class DateTime extends DataType {
            protected DateTime(String sql) {
                super(sql);
            }

            public static class DATETIME extends DateTime {
                public DATETIME() { super("DATETIME"); }
            }
        }

        public abstract static class Text extends DataType {
            protected Text(String sql) {
                super(sql);
            }

            public static class CHAR extends Text {
                public CHAR(int length) { super("CHAR(" + length + ")"); }
            }

            public static class VARCHAR extends Text {
                public VARCHAR(int length) { super("VARCHAR(" + length + ")"); }
            }

            public static class TEXT extends Text {
                public TEXT() { super("TEXT"); }
            }
        }
    }

    private static final Pattern TEXT_CODE = Pattern.compile("([VC])(\\d*)");

    public static DBTable convert(Class<?> cls) {
        try {
            DBTable table = new DBTable((String) cls.getField("NAME").get(null));
            for (Class<?> inner : cls.getDeclaredClasses()) {
                if (!inner.getSimpleName().equals("Cols")) continue;
                for (Field field : inner.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) continue;
                    List<String> codes = new ArrayList<>(List.of(field.getName().split("_")));
                    boolean pk = false;
                    boolean nullable = false;
                    while (codes.size() > 1 && (codes.get(codes.size() - 1).equals("PK") || codes.get(codes.size() - 1).equals("N"))) {
                        pk |= codes.get(codes.size() - 1).equals("PK");
                        nullable |= codes.remove(codes.size() - 1).equals("N");
                    }
                    String colName = (String) field.get(null);
                    table.columns.add(new DBColumn(colName, toType(codes.get(codes.size() - 1), field.getName()), !nullable));
                    if (pk) table.pkColNames.add(colName);
                }
            }
            return table;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException(cls.getName() + " is no table definition", ex);
        }
    }

    private static DBColumn.DataType toType(String code, String fieldName) {
        switch (code) {
            case "T": return new DBColumn.Text.TEXT();
            case "TI": return new DBColumn.Numeric.TINYINT();
            case "BI": return new DBColumn.Numeric.BIGINT();
            case "DT": return new DBColumn.DateTime.DATETIME();
            default:
                Matcher m = TEXT_CODE.matcher(code);
                if (!m.matches()) throw new IllegalArgumentException("no column type in " + fieldName);
                boolean varchar = m.group(1).equals("V");
                int length = m.group(2).isEmpty() ? (varchar ? 200 : 36) : Integer.parseInt(m.group(2));
                return varchar ? new DBColumn.Text.VARCHAR(length) : new DBColumn.Text.CHAR(length);
        }
    }

    /** Creates the table when it is missing. */
    public static void doCheckTable(DBStat stat, DBTable table) throws DBException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name).append(" (");
        for (DBColumn column : table.columns) {
            sql.append(column.name).append(' ').append(column.type).append(column.notNull ? " NOT NULL, " : ", ");
        }
        sql.append("PRIMARY KEY (").append(String.join(",", table.pkColNames)).append("))");
        try (Statement st = stat.getConn().getConnection().createStatement()) {
            st.execute(sql.toString());
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }
}
