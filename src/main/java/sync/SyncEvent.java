/*
 * Declares no fields or methods, so an instance carries only its type.
 */
package sync;

public class SyncEvent {
}
