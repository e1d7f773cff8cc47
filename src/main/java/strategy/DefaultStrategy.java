package strategy;

/**
 * The default Strategy; it adds nothing.
 */
public class DefaultStrategy implements Strategy {
}
