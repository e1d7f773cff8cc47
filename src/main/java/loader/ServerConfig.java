package loader;

/**
 * The game server's address: the setting server.host (a system property).
 */
public class ServerConfig {
    public enum HostType { BASE_IF }

    public static String getHost() {
        return System.getProperty("server.host", "https://api.example");
    }

    public static String getTimePath() {
        return "sys/time";
    }
}
