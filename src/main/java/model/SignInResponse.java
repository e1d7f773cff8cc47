package model;

/**
 * The server's answer to a sign-in.
 */
public class SignInResponse {
    private Object data;

    public Object getData() {
        return data;
    }
}
