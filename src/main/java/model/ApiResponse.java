package model;

/**
 * A server answer's body text.
 */
public class ApiResponse {
    protected String body;

    public String getBody() {
        return body;
    }
}
