/*
 * Handles what happens after Facebook sign-in. A Graph me request loads the user's id, names and
 * picture, stores them in default shared preferences, notifies the caller and posts a sign-in
 * record to the auth API. If no usable profile arrives, including when the token is null, the user
 * is logged out through LoginManager and a failure toast is shown. fetchFriends issues two
 * asynchronous Graph friend-list requests. Every network call is asynchronous, so callers learn
 * the outcome only through the FbInfoCallback.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import api.AuthApiManager;

import com.misaza.puzzle.block.R;
import com.misaza.puzzle.block.UnityPlayerActivity;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import model.SignInResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginHelper {

    /**
     * The button's audience and login behavior are copied onto the shared LoginManager before
     * logOut. Each step is skipped when its argument is null. wasCancelled chooses the cancel
     * message instead of the general failure message.
     */
    public static void logOutAndToast(Context context, LoginButton loginButton, boolean wasCancelled) {
        if(loginButton != null){
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.setDefaultAudience(loginButton.getDefaultAudience());
            loginManager.setLoginBehavior(loginButton.getLoginBehavior());
            loginManager.logOut();
        }
        if(context != null){
            if(wasCancelled){
                Toast.makeText(context, context.getString(R.string.sign_in_cancel), Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(context, context.getString(R.string.sign_in_failure), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void fetchFriends(final Context context, AccessToken accessToken){
        // This request reads its token from AccessToken.getCurrentAccessToken, not from the
        // accessToken parameter, and sends no parameters.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                    }
                });
        request.executeAsync();

        // The second request also uses the current token and asks for up to 5000 friends with the
        // id, name and picture fields.
        request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
            }
        });
        Bundle b = new Bundle();
        b.putString("limit", "5000");
        b.putString("fields", "id,name,picture");
        request.setParameters(b);
        request.executeAsync();
    }

    public static void fetchUserProfile(final Context context, AccessToken accessToken,
                                  final LoginButton loginButton, final UnityPlayerActivity.FbInfoCallback callback) {
        // A null token skips the Graph call and goes straight to logout and the failure toast.
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    try {
                        // A null object, or one without an id, throws here. The outer catch then
                        // sends that case to the logout path, and an empty id reaches the same
                        // path.
                        String fbUserId = object.getString("id");
                        if (!TextUtils.isEmpty(fbUserId)) {

                            String fbUserName = object.getString("name");
                            // The picture URI is built from the id for a 100 by 100 image instead
                            // of being read from the picture field.
                            String fbUserProfilePic = ImageRequest.getProfilePictureUri(fbUserId, 100, 100).toString();
                            PrefsUtils.putString2(context, "fb_user_id", fbUserId);
                            PrefsUtils.putString2(context, "fb_user_name", fbUserName);
                            PrefsUtils.putString2(context, "fb_user_profile_pic", fbUserProfilePic);
                            // apply writes these four keys asynchronously, and got_fb_info marks
                            // that the profile keys are set.
                            PrefsUtils.putBoolean2(context, "got_fb_info", true);

                            JSONObject raw = new JSONObject();
                            // The callback is told of success once the profile is stored, before
                            // the sign-in call runs. As a result, onInfoReady can later be
                            // followed by onInfoFailed.
                            if(callback != null){
                                callback.onInfoReady();
                            }
                            // A missing field throws at that point and later fields are never
                            // added. For example, with no first_name the record holds only uniqId
                            // and authType, yet it is still sent.
                            try {
                                raw.put("uniqId", fbUserId);
                                raw.put("authType", 1);
                                raw.put("firstName", object.getString("first_name"));
                                raw.put("lastName", object.getString("last_name"));
                                raw.put("profileUrl", fbUserProfilePic);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            // The JSON record is sent as text/plain, for example
                            // {"uniqId":"123","authType":1,...}.
                            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), raw.toString());
                            Call<SignInResponse> resp = AuthApiManager.getInstance().signIn(body);
                            resp.enqueue(new Callback<SignInResponse>() {
                                @Override
                                public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                                    SignInResponse data = response.body();
                                    if (null != data) {
                                        if(response.isSuccessful()){
                                            data.getData();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<SignInResponse> call, Throwable throwable) {
                                    if(callback != null){
                                        callback.onInfoFailed();
                                    }
                                }
                            });
                            // Returning here keeps the success path from reaching the logout
                            // below.
                            return;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Reached when the id is empty or when anything above threw.
                    logOutAndToast(context, loginButton, false);
                }
            });

            Bundle b = new Bundle();
            // Asks for first_name and last_name along with id and name, because the sign-in record
            // reads them.
            b.putString("fields", "id,first_name,last_name,name,picture");
            request.setParameters(b);
            request.executeAsync();
        } else {
            logOutAndToast(context, loginButton, false);
        }
    }
}
