/*
 * Holds a SQL string with optional positional arguments and binds those arguments onto a
 * SupportSQLiteProgram when asked. bindTo passes the stored array to Companion.bind, which walks
 * it and hands each value to bindArg. bindArg picks a typed bind call based on the value's runtime
 * class.
 */
package unnamed;

import android.annotation.SuppressLint;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SimpleQuery implements SupportSQLiteQuery {
    public static final Companion companion = new Companion((DefaultConstructorMarker)null);
    public final String sql;
    /**
     * May be null, which means the query has no arguments.
     */
    public final Object[] bindArgs;

    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        Intrinsics.checkNotNullParameter(statement, "statement");
        companion.bind(statement, this.bindArgs);
    }

    @Override
    public int getArgCount() {
        // A null array counts as zero, so a query built with the one-argument constructor reports
        // 0.
        return this.bindArgs == null ? 0 : this.bindArgs.length;
    }

    public SimpleQuery(String sql) {
        // Delegates with a null array, so bindTo binds nothing for such a query.
        this(sql, (Object[])null);
    }

    public SimpleQuery(String sql, Object[] bindArgs) {
        Intrinsics.checkNotNullParameter(sql, "query");
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public static final class Companion {
        // Binds each argument at its 1-based position.
        @SuppressLint({"SyntheticAccessor"})
        public final void bind(SupportSQLiteProgram statement, Object[] args) {
            Intrinsics.checkNotNullParameter(statement, "statement");
            // A null array binds nothing, which matches getArgCount returning 0.
            if (args != null) {
                int index = 0;
                for(Object item: args){
                    ++index;
                    bindArg(statement, index, item);
                }
            }


        }

        /**
         * The type checks run in a fixed order, and each value takes the first branch that
         * matches.
         */
        public final void bindArg(SupportSQLiteProgram statement, int index, Object value) {
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof byte[]) {
                statement.bindBlob(index, (byte[])value);
            } else if (value instanceof Float) {
                // A Float is widened to double, so 0.1f is bound as 0.10000000149011612 rather
                // than 0.1.
                statement.bindDouble(index, ((Number)value).floatValue());
            } else if (value instanceof Double) {
                statement.bindDouble(index, ((Number)value).doubleValue());
            } else if (value instanceof Long) {
                statement.bindLong(index, ((Number)value).longValue());
            } else if (value instanceof Integer) {
                // Integer, Short and Byte all widen to long, so a value of 7 binds the same
                // whatever its boxed type.
                statement.bindLong(index, (long) ((Number)value).intValue());
            } else if (value instanceof Short) {
                statement.bindLong(index, (long)((Number)value).shortValue());
            } else if (value instanceof Byte) {
                statement.bindLong(index, (long)((Number)value).byteValue());
            } else if (value instanceof String) {
                statement.bindString(index, (String)value);
            } else {
                // Any other type, such as a Character or a List, is rejected with an exception
                // that names the index.
                if (!(value instanceof Boolean)) {
                    throw new IllegalArgumentException("Cannot bind " + value + " at index " + index + " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String");
                }

                // Booleans are stored as integers: true binds 1 and false binds 0.
                statement.bindLong(index, (long)(((Boolean)value) ? 1 : 0));
            }

        }

        public Companion() {
        }

        /**
         * Used to build the static companion field; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
