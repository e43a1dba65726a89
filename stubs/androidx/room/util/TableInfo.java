// Stand-in for androidx.room.util.TableInfo (room-runtime, served only as an AAR): a table's
// columns, foreign keys and indices, as expected by the generated code or read from SQLite.
package androidx.room.util;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class TableInfo {
    public static final int CREATED_FROM_ENTITY = 1;
    public static final int CREATED_FROM_DATABASE = 2;
    public final String name;
    public final Map<String, Column> columns;
    public final Set<ForeignKey> foreignKeys;
    public final Set<Index> indices;

    public TableInfo(String name, Map<String, Column> columns, Set<ForeignKey> foreignKeys, Set<Index> indices) {
        this.name = name;
        this.columns = columns;
        this.foreignKeys = foreignKeys;
        this.indices = indices;
    }

    public static TableInfo read(SupportSQLiteDatabase database, String tableName) {
        Map<String, Column> columns = new HashMap<>();
        Cursor c = database.query("PRAGMA table_info(`" + tableName + "`)");
        try {
            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndex("name"));
                columns.put(name, new Column(name, c.getString(c.getColumnIndex("type")), c.getInt(c.getColumnIndex("notnull")) != 0,
                        c.getInt(c.getColumnIndex("pk")), c.getString(c.getColumnIndex("dflt_value")), CREATED_FROM_DATABASE));
            }
        } finally {
            c.close();
        }
        Map<Integer, ForeignKey> foreignKeys = new HashMap<>();
        c = database.query("PRAGMA foreign_key_list(`" + tableName + "`)");
        try {
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                ForeignKey key = foreignKeys.get(id);
                if (key == null) {
                    key = new ForeignKey(c.getString(c.getColumnIndex("table")), c.getString(c.getColumnIndex("on_delete")),
                            c.getString(c.getColumnIndex("on_update")), new ArrayList<>(), new ArrayList<>());
                    foreignKeys.put(id, key);
                }
                key.columnNames.add(c.getString(c.getColumnIndex("from")));
                key.referenceColumnNames.add(c.getString(c.getColumnIndex("to")));
            }
        } finally {
            c.close();
        }
        Set<Index> indices = new HashSet<>();
        List<String[]> indexRows = new ArrayList<>();
        c = database.query("PRAGMA index_list(`" + tableName + "`)");
        try {
            while (c.moveToNext()) {
                if ("c".equals(c.getString(c.getColumnIndex("origin")))) {
                    indexRows.add(new String[]{c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("unique"))});
                }
            }
        } finally {
            c.close();
        }
        for (String[] row : indexRows) {
            List<String> indexColumns = new ArrayList<>();
            c = database.query("PRAGMA index_info(`" + row[0] + "`)");
            try {
                while (c.moveToNext()) indexColumns.add(c.getString(c.getColumnIndex("name")));
            } finally {
                c.close();
            }
            indices.add(new Index(row[0], "1".equals(row[1]), indexColumns));
        }
        return new TableInfo(tableName, columns, new HashSet<>(foreignKeys.values()), indices);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableInfo)) return false;
        TableInfo other = (TableInfo) o;
        return name.equals(other.name) && columns.equals(other.columns) && foreignKeys.equals(other.foreignKeys)
                && (indices == null || other.indices == null || indices.equals(other.indices));
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, columns, foreignKeys);
    }

    @Override
    public String toString() {
        return "TableInfo{name='" + name + "', columns=" + columns + ", foreignKeys=" + foreignKeys + ", indices=" + indices + '}';
    }

    public static final class Column {
        public final String name, type, defaultValue;
        public final boolean notNull;
        public final int primaryKeyPosition, createdFrom;

        public Column(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue, int createdFrom) {
            this.name = name;
            this.type = type;
            this.notNull = notNull;
            this.primaryKeyPosition = primaryKeyPosition;
            this.defaultValue = defaultValue;
            this.createdFrom = createdFrom;
        }

        /** SQLite's type affinity of the declared type. */
        String affinity() {
            // A null type gives NUMERIC here; Room gives BLOB.
            String t = type == null ? "" : type.toUpperCase(Locale.US);
            if (t.contains("INT")) return "INTEGER";
            if (t.contains("CHAR") || t.contains("CLOB") || t.contains("TEXT")) return "TEXT";
            if (t.contains("BLOB")) return "BLOB";
            if (t.contains("REAL") || t.contains("FLOA") || t.contains("DOUB")) return "REAL";
            return "NUMERIC";
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Column)) return false;
            Column other = (Column) o;
            // Default values are never compared here; Room compares them when the entity column
            // declares one.
            return name.equals(other.name) && notNull == other.notNull && primaryKeyPosition == other.primaryKeyPosition
                    && affinity().equals(other.affinity());
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, notNull, primaryKeyPosition, affinity());
        }

        @Override
        public String toString() {
            return "Column{name='" + name + "', type='" + type + "', affinity='" + affinity() + "', notNull=" + notNull
                    + ", primaryKeyPosition=" + primaryKeyPosition + ", defaultValue='" + defaultValue + "'}";
        }
    }

    public static final class ForeignKey {
        public final String referenceTable, onDelete, onUpdate;
        public final List<String> columnNames, referenceColumnNames;

        public ForeignKey(String referenceTable, String onDelete, String onUpdate, List<String> columnNames, List<String> referenceColumnNames) {
            this.referenceTable = referenceTable;
            this.onDelete = onDelete;
            this.onUpdate = onUpdate;
            this.columnNames = columnNames;
            this.referenceColumnNames = referenceColumnNames;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ForeignKey)) return false;
            ForeignKey other = (ForeignKey) o;
            return referenceTable.equals(other.referenceTable) && onDelete.equals(other.onDelete) && onUpdate.equals(other.onUpdate)
                    && columnNames.equals(other.columnNames) && referenceColumnNames.equals(other.referenceColumnNames);
        }

        @Override
        public int hashCode() {
            return Objects.hash(referenceTable, onDelete, onUpdate, columnNames, referenceColumnNames);
        }
    }

    public static final class Index {
        public final String name;
        public final boolean unique;
        public final List<String> columns;

        public Index(String name, boolean unique, List<String> columns) {
            this.name = name;
            this.unique = unique;
            this.columns = columns;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Index)) return false;
            Index other = (Index) o;
            // Names must match exactly here; Room treats any two names starting with index_ as
            // equal.
            return name.equals(other.name) && unique == other.unique && columns.equals(other.columns);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, unique, columns);
        }
    }
}
