/*
 * Starts a Facebook sign-in, turns its result into a login request, and fills login-history rows
 * from stored JSON. startFacebookLogin creates a fresh CallbackManager, registers a callback on
 * the shared LoginManager and opens the sign-in screen. The host must then pass its activity
 * results to handleActivityResult, which is how that callback gets called. A successful sign-in
 * sends the token and user id to the presenter saved in this object, while a cancel or error
 * closes the fragment's dialog. renderLoginItems builds clickable history rows into a layout, and
 * LoginListAdapter shows the same kind of entries in an adapter-backed list.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sdk.core.account.login.LoginInfoStore;
import app.ui.register.LoginFragment;
import app.sdk.util.ToastUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.adapter.CommonListStringBaseAdapter;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FacebookLoginHelper {

    /**
     * Replaced on each startFacebookLogin call, and the previous tracker is stopped first, so this
     * object never leaves an older tracker of its own running.
     */
    public AccessTokenTracker tokenTracker;
    /**
     * Null until startFacebookLogin runs, so handleActivityResult does nothing before the first
     * sign-in.
     */
    public CallbackManager callbackManager;
    public LoginManager loginManager;

    public CommonPresenter presenter;
    public PopupWindow popupWindow;
    public LoginListAdapter loginAdapter;

    public void startFacebookLogin(final Activity activity, final CommonPresenter presenter, final LoginFragment fragment) {
        // onSuccess reads the presenter from this field rather than from the parameter, so it uses
        // whichever presenter the latest call stored.
        this.presenter = presenter;

        if (tokenTracker != null) {
            tokenTracker.stopTracking();
        }
        tokenTracker = new AccessTokenTracker() {
            @Override
            public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };
        loginManager = LoginManager.getInstance();
        // A new CallbackManager is made for each call, and the callback below is registered with
        // this instance, so results must reach it through handleActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Map<String, Object> params = new HashMap<>();
                        // Token and user id both come from the result's access token. The login
                        // type is taken from slot 1 of LoginInfoStore.LOGIN_TYPES, and the tag
                        // "facebookResult" is passed along with the request.
                        params.put("facebook_token", loginResult.getAccessToken().getToken());
                        params.put("facebook_id", loginResult.getAccessToken().getUserId());
                        params.put("login_type", LoginInfoStore.LOGIN_TYPES[1]);
                        FacebookLoginHelper.this.presenter.login(params, "facebookResult");
                    }

                    @Override
                    public void onCancel() {

                        // fragment may be null, in which case cancelling just ends the flow
                        // without touching any dialog.
                        if (fragment != null) {
                            fragment.dismissDialog();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (fragment != null) {
                            fragment.dismissDialog();
                        }
                        // The error's message is shown as a short toast after the dialog is
                        // closed.
                        ToastUtils.showShort(activity, error.getMessage());
                    }
                }
        );
        // Tracking starts before the sign-in screen opens, so token changes during this flow reach
        // the tracker.
        tokenTracker.startTracking();
        // Asks for the public_profile and email read permissions; the outcome arrives later
        // through handleActivityResult.
        loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Must be called from the host's onActivityResult. It hands the result to the CallbackManager,
     * which then calls onSuccess, onCancel or onError.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Rebuilds historyListLayout from the "loginData" array, and every entry must carry an "email"
     * string. Views are cleared first so repeated calls don't stack rows. When the array is absent,
     * historyListLayout is left empty with its visibility unchanged.
     */
    public void renderLoginItems(Context context, EditText emailEdt, EditText pwdEdt, LinearLayout loginRecordLayout, JsonObject jsonObject, View.OnClickListener listener, LinearLayout historyListLayout) {
        historyListLayout.removeAllViews();
        final JsonArray loginDataArray = jsonObject.getAsJsonArray("loginData");
        if (loginDataArray == null) {
            return;
        }
        for (int i = 0; i < loginDataArray.size(); i++) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.sp_view_login_item, null);
            RelativeLayout loginItemLayout = itemView.findViewById(R.id.login_item);
            TextView loginItemTxt = itemView.findViewById(R.id.sp_txt_login_item);
            ImageView loginItemImg = itemView.findViewById(R.id.sp_img_login_info_delete);
            View line = itemView.findViewById(R.id.login_lilne);
            // Divider rule, traced for four entries: rows 0 and 1 keep the divider visibility set
            // in the layout, row 2 is made visible, and row 3, the last, is hidden. With a single
            // entry, its only row is hidden.
            if (i > 1) {
                line.setVisibility(View.VISIBLE);
            }
            if(i + 1 == loginDataArray.size()) {
                line.setVisibility(View.GONE);
            }
            // The row text is the entry's email. The same JsonObject becomes the tag of both the
            // delete icon and the row, so their click handlers can tell which entry was touched.
            loginItemTxt.setText(loginDataArray.get(i).getAsJsonObject().get("email").getAsString());
            loginItemImg.setTag(loginDataArray.get(i).getAsJsonObject());
            // Delete clicks go to the caller's listener, which has to read the entry from the
            // clicked view's tag.
            loginItemImg.setOnClickListener(listener);
            loginItemLayout.setTag(loginDataArray.get(i).getAsJsonObject());
            loginItemLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picking a row copies its email into the email field, clears the
                            // password field and hides the history list.
                            JsonObject tag = (JsonObject) v.getTag();
                            emailEdt.setText(tag.get("email").getAsString());
                            pwdEdt.setText(null);
                            historyListLayout.setVisibility(View.GONE);
                        }
                    }
            );
            historyListLayout.addView(itemView);
        }
        // An empty array hides the list, and any entry shows it.
        if (loginDataArray.size() >= 1) {
            historyListLayout.setVisibility(View.VISIBLE);
        } else {
            historyListLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Adapter form of the history list. It uses the list, layoutInflater and ol members of
     * CommonListStringBaseAdapter directly.
     */
    public class LoginListAdapter extends CommonListStringBaseAdapter {
        /**
         * Overwritten on every getView call, so it points at the holder of the most recently bound
         * row.
         */
        public LoginItemHolder currentHolder;

        public LoginListAdapter(Context context, JsonArray list) {
            super(context, list);
        }

        public void removeItem(JsonObject object) {
            // Removal and the refresh happen only when the list has entries; an empty list is left
            // alone and nothing is notified.
            if (list.size() > 0) {
                list.remove(object);
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New rows get a holder that stores itself in the view's tag. Recycled rows take the
            // holder back from that tag instead of looking the views up again.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.sp_view_login_item, null);
                currentHolder = new LoginItemHolder(convertView);
            } else {
                currentHolder = (LoginItemHolder) convertView.getTag();
            }
            currentHolder.titleText.setText(list.get(position).getAsJsonObject().get("email").getAsString());
            // The entry itself is the delete button's tag, so the shared ol listener can tell
            // which row was pressed.
            currentHolder.deleteButton.setTag(list.get(position).getAsJsonObject());
            currentHolder.deleteButton.setOnClickListener(ol);
            return convertView;

        }

        public class LoginItemHolder {
            public TextView titleText;
            public ImageView deleteButton;

            public LoginItemHolder(View view) {
                titleText = view.findViewById(R.id.sp_txt_login_item);
                deleteButton = view.findViewById(R.id.sp_img_login_info_delete);
                view.setTag(LoginItemHolder.this);
            }
        }

    }
}
