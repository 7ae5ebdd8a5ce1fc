/*
 * Login screen: takes the typed account, hands it to the game through a static field and opens the
 * game. A blank account instead shows a toast and stays on this screen.
 */
package com.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlaria.gameclient.GameActivity;
import com.fenlaria.ttsgs.uc.R;

public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        final EditText account = findViewById(R.id.account);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() makes an entry of only spaces count as empty, e.g. "  " gives length 0.
                String str = account.getText().toString().trim();
                if (str.length() == 0) {
                    Toast.makeText(LoginActivity.this, R.string.account_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before startActivity, so the value is already in place when the game
                // activity is created.
                GameActivity.loginStr = str;
                startActivity(new Intent(LoginActivity.this, GameActivity.class));
                // Removes the login screen so back from the game does not return to it.
                finish();
            }
        });
    }
}
