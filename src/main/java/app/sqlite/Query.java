/*
 * Pairs SQL text with a way to bind its arguments, as BoundQuery does.
 */
package app.sqlite;

public interface Query {
    String sql();
    void bindTo(StatementBinder binder);
}
