package strategy;

/**
 * A strategy handed out by SuppressedExceptions.newStrategy(); it declares no methods.
 */
public interface Strategy {
}
