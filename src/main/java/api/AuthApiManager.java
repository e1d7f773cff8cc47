/*
 * Builds, on first use, one Retrofit client for the game server's sign-in and hands out its calls.
 * getInstance creates the single instance under the class lock. The constructor reads the host
 * from ServerConfig, appends a slash so the relative path user/signin resolves under it, and uses
 * the client from MyApplication.buildHttpClient with a Gson converter.
 */
package api;

import com.misaza.puzzle.block.MyApplication;

import app.net.gson.GsonConverterFactory;
import loader.ServerConfig;
import model.SignInResponse;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The sign-in endpoint of the game server, through Retrofit.
 */
public class AuthApiManager {
    interface AuthService {
        @POST("user/signin")
        Call<SignInResponse> signIn(@Body RequestBody body);
    }

    private static AuthApiManager instance;
    private final AuthService service;

    private AuthApiManager() {
        service = new Retrofit.Builder()
                .baseUrl(ServerConfig.getHost() + "/")
                .client(MyApplication.buildHttpClient())
                .addConverterFactory(GsonConverterFactory.createDefault())
                .build().create(AuthService.class);
    }

    public static synchronized AuthApiManager getInstance() {
        if (instance == null) {
            instance = new AuthApiManager();
        }
        return instance;
    }

    /**
     * Returns an unexecuted call; the caller chooses to execute or enqueue it.
     */
    public Call<SignInResponse> signIn(RequestBody body) {
        return service.signIn(body);
    }
}
