/*
 * Holds a SQL string with its positional arguments and binds them onto a StatementBinder by their
 * Java type. bindTo walks args in order and gives each one an index starting at 1 and the matching
 * bind call.
 */
package app.sqlite;

public final class BoundQuery implements Query {
    private final String sqlText;
    /**
     * May be null, in which case bindArgs binds nothing.
     */
    private final Object[] args;

    public BoundQuery(String sql) {
        this(sql, null);
    }

    public BoundQuery(String sql, Object[] bindArgs) {
        sqlText = sql;
        args = bindArgs;
    }
    /**
     * Float is widened to double; Integer, Short and Byte are widened to long; Boolean becomes 1
     * or 0. Any other type throws IllegalArgumentException naming the value and index.
     */
    private static void bindArg(StatementBinder binder, int index, Object arg) {
        if (arg == null) {
            binder.bindNull(index);
        }
        else if (arg instanceof byte[]) {
            binder.bindBlob(index, (byte[]) arg);
        }
        else if (arg instanceof Float) {
            binder.bindDouble(index, (Float) arg);
        }
        else if (arg instanceof Double) {
            binder.bindDouble(index, (Double) arg);
        }
        else if (arg instanceof Long) {
            binder.bindLong(index, (Long) arg);
        }
        else if (arg instanceof Integer) {
            binder.bindLong(index, (Integer) arg);
        }
        else if (arg instanceof Short) {
            binder.bindLong(index, (Short) arg);
        }
        else if (arg instanceof Byte) {
            binder.bindLong(index, (Byte) arg);
        }
        else if (arg instanceof String) {
            binder.bindString(index, (String) arg);
        }
        else if (arg instanceof Boolean) {
            Boolean flag = (Boolean) arg;
            binder.bindLong(index, flag ? 1 : 0);
        }
        else {
            throw new IllegalArgumentException("Cannot bind " +
                    arg + " at index " + index +
                    " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }
    /**
     * Can bind a raw argument array without a BoundQuery. For example {"a", 5, null} binds the
     * string at 1, long 5 at 2 and null at 3.
     */
    public static void bindArgs(StatementBinder binder, Object[] bindArgs) {
        if (bindArgs == null) {
            return;
        }
        // bind positions start at 1
        int index = 0;
        for (Object arg : bindArgs) {
            index++;
            bindArg(binder, index, arg);
        }
    }
    @Override
    public void bindTo(StatementBinder binder) {
        BoundQuery.bindArgs(binder, args);
    }
    @Override
    public String sql() {
        return sqlText;
    }
}
