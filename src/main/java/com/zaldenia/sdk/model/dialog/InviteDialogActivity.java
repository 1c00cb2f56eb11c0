/*
 * Collects an invite code from a text field and sends it to the server through presenter.bindCode.
 * The clear button tracks whether the field has text. Submitting opens a loading dialog, and every
 * result callback closes it. A response code of 200 shows the success toast, sets result code 5000
 * and finishes the activity; any other code shows the failure toast and leaves the dialog open for
 * another try.
 */
package com.zaldenia.sdk.model.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.sdk.util.AppManager;
import app.sdk.util.ToastUtils;
import app.account.dialog.LoadingDialogFragment;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.HashMap;
import java.util.Map;

public class InviteDialogActivity extends CommonActivity<CommonPresenter> {

    public ImageView clearButton, exitButton;
    public TextView submitButton;
    public String inviteCode;
    public EditText inviteCodeInput;
    public LoadingDialogFragment loadDialog;

    @Override
    public void baseInit() {

        // These ids are the ones onClick tests for, so a layout change here must also be made
        // there.
        this.inviteCodeInput = findViewById(R.id.dialog_invitecode);
        exitButton = findViewById(R.id.fl_exit);
        clearButton = findViewById(R.id.iv_email_clear);
        submitButton = findViewById(R.id.tv_submit);
        setListener(submitButton);
        setListener(clearButton);
        setListener(exitButton);
        inviteCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has at least one character. For
                // example, typing "a" shows it, and pressing it calls setText(null), which empties
                // the field, fires this callback with length 0 and hides it again.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this,this);
    }

    @Override
    public void subscribeEvent(Object object) {

    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.dialog_invite_code;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int resID = view.getId();
        if (resID == R.id.fl_exit) {
            onBackPressed();

        } else if (resID == R.id.tv_submit) {
            // An empty field returns before the loading dialog is created, so no request is sent
            // and no callback has to close a spinner.
            this.inviteCode = inviteCodeInput.getText().toString();
            if(TextUtils.isEmpty(this.inviteCode)){
                ToastUtils.showShort(this,"null");
                return;
            }

            // The spinner is kept in a field because it is closed later in a callback, not in this
            // method.
            loadDialog = new LoadingDialogFragment();
            loadDialog.show(getSupportFragmentManager(), "loadDialog");
            // The request body has a single entry, the typed code under the key "code".
            Map<String ,Object> map = new HashMap<>();
            map.put("code",inviteCode);
            presenter.bindCode(map);

        }else if(resID == R.id.iv_email_clear){
            inviteCodeInput.setText(null);
        }

    }

    @Override
    public void onSuccueesData(int code, String message, Object data, String userTip) {
        super.onSuccueesData(code, message, data, userTip);
        // loadDialog stays null until the first submit, so a callback that arrives before any
        // submit must not dismiss it.
        if(loadDialog != null){
            loadDialog.dismiss();
        }


        if(code == 200){
            ToastUtils.showShortRes(InviteDialogActivity.this,R.string.invite_success);
            // 5000 is the result code the launching screen receives, and it is set only on
            // success.
            setResult(5000);
            AppManager.getInstance().finishActivity(InviteDialogActivity.this);
        }else{
            ToastUtils.showShortRes(InviteDialogActivity.this,R.string.invite_fail);
        }

    }

    @Override
    public void onCompleted(String flag) {
        super.onCompleted(flag);
        // The completion, failure and dismiss callbacks all close the same spinner, so it closes
        // whichever way the request ends.
        if(loadDialog != null){
            loadDialog.dismiss();
        }
    }

    @Override
    public void failData(int code, String error, String message) {
        super.failData(code, error, message);
        if(loadDialog != null){
            loadDialog.dismiss();
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if(loadDialog != null){
            loadDialog.dismiss();
        }
    }
}
