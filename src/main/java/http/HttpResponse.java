package http;

/**
 * A finished call's body, as its converter made it.
 */
public class HttpResponse {
    private final Object body;

    public HttpResponse(Object body) {
        this.body = body;
    }

    public Object getBody() {
        return body;
    }
}
