package com.dralatix.core.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.core.data.QMDBContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Builds and runs one SELECT on a database of an event. Every setter returns the query, may be
 * called in any order and more than once: select columns, joins, conditions (joined with AND)
 * and order terms accumulate in call order. Values given to setWhereClause are passed as bound
 * arguments; raw conditions (setWhere(String), setWhereOr, raw joins) are used as given.
 * <p>
 * The query runs on the connection the database manager keeps for the context and database
 * name, which has the event's other database attached ("ConferenceDB" / "UserInfoDB"), so table
 * names may carry those prefixes.
 */
public class QMDatabaseQuery {

    public enum JOIN_TYPE {
        INNER_JOIN("INNER JOIN"),
        LEFT_OUTER_JOIN("LEFT OUTER JOIN");

        private final String sql;

        JOIN_TYPE(String sql) {
            this.sql = sql;
        }

        public String getSql() {
            return sql;
        }
    }

    private final QMDatabaseManager mDBManager;
    private final QMDBContext mDBContext;
    private final String mDbName;

    private boolean mDistinct;
    private final List<String> mSelect = new ArrayList<String>();
    private String mFrom;
    private final List<Join> mJoins = new ArrayList<Join>();
    private final List<Condition> mWhere = new ArrayList<Condition>();
    private final List<String> mWhereArgs = new ArrayList<String>();
    private String mGroupBy;
    private final List<String> mOrderBy = new ArrayList<String>();
    private String mLimit;

    public QMDatabaseQuery(QMDatabaseManager dbManager, QMDBContext dbContext, String dbName) {
        mDBManager = dbManager;
        mDBContext = dbContext;
        mDbName = dbName;
    }

    public static String lowerFunction(String column) {
        return "lower(" + column + ")";
    }

    /**
     * "table.column = 'value'", the value quoted as an SQL literal.
     */
    public static String createParameter(String table, String column, String value) {
        return table + "." + column + " = " + quote(value);
    }

    /**
     * "table1.column1 = table2.column2".
     */
    public static String createParameter(String table1, String column1, String table2, String column2) {
        return table1 + "." + column1 + " = " + table2 + "." + column2;
    }

    public QMDatabaseQuery setSelect(String... columns) {
        for (String column : columns) {
            if (!TextUtils.isEmpty(column)) {
                mSelect.add(column);
            }
        }
        return this;
    }

    public QMDatabaseQuery addDistinct() {
        mDistinct = true;
        return this;
    }

    public QMDatabaseQuery setFrom(String table) {
        mFrom = table;
        return this;
    }

    /**
     * column = value (column IS NULL for a null value).
     */
    public QMDatabaseQuery setWhereClause(String column, String value) {
        mWhere.add(new Condition(column, value == null ? " IS NULL" : " = ?"));
        if (value != null) {
            mWhereArgs.add(value);
        }
        return this;
    }

    public QMDatabaseQuery setWhereClause(String table, String column, String value) {
        return setWhereClause(table + "." + column, value);
    }

    /**
     * A raw condition, used as given.
     */
    public QMDatabaseQuery setWhere(String condition) {
        if (!TextUtils.isEmpty(condition)) {
            mWhere.add(new Condition("(" + condition + ")"));
        }
        return this;
    }

    public QMDatabaseQuery setWhere(String column, String value) {
        return setWhereClause(column, value);
    }

    public QMDatabaseQuery setWhere(String table, String column, String value) {
        return setWhereClause(table, column, value);
    }

    /**
     * One condition that holds when any of the raw conditions holds.
     */
    public QMDatabaseQuery setWhereOr(String... conditions) {
        StringBuilder or = new StringBuilder();
        for (String condition : conditions) {
            if (TextUtils.isEmpty(condition)) {
                continue;
            }
            if (or.length() > 0) {
                or.append(" OR ");
            }
            or.append('(').append(condition).append(')');
        }
        if (or.length() > 0) {
            mWhere.add(new Condition("(" + or + ")"));
        }
        return this;
    }

    /**
     * JOIN table ON table.column = from.column.
     */
    public QMDatabaseQuery setJoinClause(JOIN_TYPE type, String table, String column) {
        mJoins.add(new Join(type, table, table + "." + column, null, column, null));
        return this;
    }

    /**
     * JOIN table ON table.tableColumn = from.fromColumn.
     */
    public QMDatabaseQuery setJoinClause(JOIN_TYPE type, String table, String tableColumn, String fromColumn) {
        mJoins.add(new Join(type, table, table + "." + tableColumn, null, fromColumn, null));
        return this;
    }

    /**
     * JOIN table ON table.column = otherTable.otherColumn.
     */
    public QMDatabaseQuery setJoinClause(JOIN_TYPE type, String table, String column, String otherTable, String otherColumn) {
        mJoins.add(new Join(type, table, table + "." + column, otherTable + "." + otherColumn, null, null));
        return this;
    }

    /**
     * JOIN table ON onExpression (used as given when isRawOn; otherwise onExpression is a column
     * name joined as in setJoinClause(type, table, column)).
     */
    public QMDatabaseQuery setJoinClause(JOIN_TYPE type, String table, String onExpression, boolean isRawOn) {
        if (!isRawOn) {
            return setJoinClause(type, table, onExpression);
        }
        mJoins.add(new Join(type, table, null, null, null, onExpression));
        return this;
    }

    /**
     * A raw join clause, appended as given after the FROM table.
     */
    public QMDatabaseQuery setJoin(String joinClause) {
        if (!TextUtils.isEmpty(joinClause)) {
            mJoins.add(new Join(joinClause));
        }
        return this;
    }

    public QMDatabaseQuery setOrderBy(String... terms) {
        for (String term : terms) {
            if (!TextUtils.isEmpty(term) && term.trim().length() > 0) {
                mOrderBy.add(term);
            }
        }
        return this;
    }

    /**
     * Adds an order term for a column of the given table: "time DESC" with "MyNotes" gives
     * "MyNotes.time DESC" and lower(title) with "Events" gives lower(Events.title). With an empty
     * table the term is used as given.
     */
    public QMDatabaseQuery setOrderByWithOverride(String term, String table) {
        if (TextUtils.isEmpty(term)) {
            return this;
        }
        if (TextUtils.isEmpty(table)) {
            mOrderBy.add(term);
        } else if (term.startsWith("lower(") && term.endsWith(")")) {
            mOrderBy.add("lower(" + table + "." + term.substring("lower(".length()));
        } else {
            mOrderBy.add(table + "." + term);
        }
        return this;
    }

    public QMDatabaseQuery setGroupBy(String column) {
        mGroupBy = column;
        return this;
    }

    /**
     * LIMIT count OFFSET offset.
     */
    public QMDatabaseQuery setLimit(int offset, int count) {
        mLimit = count + " OFFSET " + offset;
        return this;
    }

    /**
     * Runs the query and returns a cursor on its first row. The caller closes it.
     */
    public Cursor execute() {
        QMDatabase database = mDBManager.getQPDatabaseWithAttachedDB(mDBContext, mDbName);
        Set<String> fromColumns = isPlainTableName(mFrom) ? database.getColumnNames(mFrom) : Collections.<String>emptySet();
        Cursor cursor = database.rawQuery(toSql(fromColumns), mWhereArgs.toArray(new String[mWhereArgs.size()]));
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * The SQL of the query, with "?" for each bound value.
     */
    public String toSql() {
        return toSql(Collections.<String>emptySet());
    }

    /**
     * The SQL of the query. A plain column name in the select list, in a setWhereClause condition,
     * in GROUP BY or in an order term ("title", "title DESC", "lower(title)") that is a column of
     * the FROM table is written with that table's name, so that a column which a joined table
     * has too means the FROM table's (as the first column of that name in the results does)
     * instead of being ambiguous.
     */
    String toSql(Set<String> fromColumns) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (mDistinct) {
            sql.append("DISTINCT ");
        }
        if (mSelect.isEmpty()) {
            sql.append('*');
        } else {
            for (int i = 0; i < mSelect.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(qualify(mSelect.get(i), fromColumns));
            }
        }
        sql.append(" FROM ").append(mFrom);
        for (Join join : mJoins) {
            sql.append(' ').append(join.toSql(mFrom));
        }
        if (!mWhere.isEmpty()) {
            sql.append(" WHERE ");
            for (int i = 0; i < mWhere.size(); i++) {
                if (i > 0) {
                    sql.append(" AND ");
                }
                sql.append(mWhere.get(i).toSql(this, fromColumns));
            }
        }
        if (!TextUtils.isEmpty(mGroupBy)) {
            sql.append(" GROUP BY ").append(qualify(mGroupBy, fromColumns));
        }
        if (!mOrderBy.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < mOrderBy.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(qualifyOrderTerm(mOrderBy.get(i), fromColumns));
            }
        }
        if (mLimit != null) {
            sql.append(" LIMIT ").append(mLimit);
        }
        return sql.toString();
    }

    private String qualify(String column, Set<String> fromColumns) {
        String name = column.trim();
        if (isPlainName(name) && fromColumns.contains(name)) {
            return mFrom + "." + name;
        }
        return column;
    }

    private String qualifyOrderTerm(String term, Set<String> fromColumns) {
        String trimmed = term.trim();
        String direction = "";
        String upper = trimmed.toUpperCase(Locale.US);
        if (upper.endsWith(" DESC") || upper.endsWith(" ASC")) {
            int space = trimmed.lastIndexOf(' ');
            direction = trimmed.substring(space);
            trimmed = trimmed.substring(0, space).trim();
        }
        if (trimmed.startsWith("lower(") && trimmed.endsWith(")")) {
            String inner = trimmed.substring("lower(".length(), trimmed.length() - 1).trim();
            return "lower(" + qualify(inner, fromColumns) + ")" + direction;
        }
        if (isPlainName(trimmed)) {
            return qualify(trimmed, fromColumns) + direction;
        }
        return term;
    }

    private static boolean isPlainName(String text) {
        if (text == null || text.length() == 0 || !(Character.isLetter(text.charAt(0)) || text.charAt(0) == '_')) {
            return false;
        }
        for (int i = 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }

    /**
     * A table name, optionally with its database ("UserInfoDB.MyFavorites"), without alias.
     */
    private static boolean isPlainTableName(String text) {
        if (text == null) {
            return false;
        }
        int dot = text.indexOf('.');
        if (dot < 0) {
            return isPlainName(text);
        }
        return isPlainName(text.substring(0, dot)) && isPlainName(text.substring(dot + 1));
    }

    @Override
    public String toString() {
        return toSql() + " " + mWhereArgs;
    }

    private static String quote(String value) {
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    /**
     * One WHERE condition: a raw one, or a column compared by setWhereClause.
     */
    private static class Condition {
        private final String column;
        private final String comparison;
        private final String raw;

        Condition(String column, String comparison) {
            this.column = column;
            this.comparison = comparison;
            this.raw = null;
        }

        Condition(String raw) {
            this.column = null;
            this.comparison = null;
            this.raw = raw;
        }

        String toSql(QMDatabaseQuery query, Set<String> fromColumns) {
            return raw != null ? raw : query.qualify(column, fromColumns) + comparison;
        }
    }

    /**
     * One join; the FROM side of a column join is resolved when the SQL is built.
     */
    private static class Join {
        private final JOIN_TYPE type;
        private final String table;
        private final String left;
        private final String right;
        private final String fromColumn;
        private final String rawOn;
        private final String rawClause;

        Join(JOIN_TYPE type, String table, String left, String right, String fromColumn, String rawOn) {
            this.type = type;
            this.table = table;
            this.left = left;
            this.right = right;
            this.fromColumn = fromColumn;
            this.rawOn = rawOn;
            this.rawClause = null;
        }

        Join(String rawClause) {
            this.type = null;
            this.table = null;
            this.left = null;
            this.right = null;
            this.fromColumn = null;
            this.rawOn = null;
            this.rawClause = rawClause;
        }

        String toSql(String from) {
            if (rawClause != null) {
                return rawClause;
            }
            String on = rawOn != null ? rawOn : left + " = " + (right != null ? right : from + "." + fromColumn);
            return type.getSql() + " " + table + " ON " + on;
        }
    }
}
