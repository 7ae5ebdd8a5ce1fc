// Stand-in for the channel platform's SDK layer (a sign-in and billing service): login goes to the
// game's own LoginActivity, there is no user centre, and a payment is always left unpaid.
package com.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.fenlaria.gameclient.GameActivity;
import com.fenlaria.ttsgs.uc.R;
import com.login.LoginActivity;

public class PlatformManager {
    public static final String TAG = "PlatformManager";
    private static PlatformManager sInstance;
    private Activity mActivity;

    public static PlatformManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlatformManager();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void pause() {
    }

    public void resume(Context context) {
    }

    public void destroy() {
    }

    public void exit() {
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.exit_tip)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GameActivity.onGameExit();
                        mActivity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void showLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public void logout(Context context) {
        GameActivity.backToLoginActivity();
    }

    public void showPlatformEnter(Context context) {
        Log.i(TAG, "showPlatformEnter: no user centre here");
    }

    public void performPay(Context context, String username, int money, int yuanbao, String registCID, int serverID) {
        Log.i(TAG, "performPay " + username + " " + money + " " + registCID + ": unpaid");
    }
}
