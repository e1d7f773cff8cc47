/*
 * Carries the utm_term keyword that ReferrerStore posts on the event bus.
 */
package message;

public class KeywordEvent {
    public String keyword;

    public KeywordEvent(String keyword) {
        this.keyword = keyword;
    }
}
