/*
 * A compiled statement that takes bound arguments and runs as an update or delete, or as an
 * insert.
 */
package app.sqlite;

public interface SqlStatement extends StatementBinder {
    int executeUpdateDelete();
    long executeInsert();
}
