/*
 * Declares the database operations this package relies on: transactions, statement compiling,
 * plain and cancellable raw queries, SQL execution and listing attached databases. Since it
 * extends Closeable, a connection works in try-with-resources.
 */
package app.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface DbConnection extends Closeable {
    String getPath();
    void beginTransaction();
    boolean inTransaction();
    void endTransaction();
    void setTransactionSuccessful();
    SqlStatement compileStatement(String sql);
    Cursor rawQuery(String sql);
    Cursor rawQuery(Query query);
    Cursor rawQueryWithSignal(Query query, CancellationSignal signal);
    void execSql(String sql);
    void execSqlWithArgs(String sql, Object[] bindArgs);
    boolean isOpen();
    List<Pair<String, String>> getAttachedDbs();
}
