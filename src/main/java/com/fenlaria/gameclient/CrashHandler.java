/*
 * Shows the crash layout after the game has failed, and closes only this screen when its close
 * button is tapped; the crash itself is not inspected or reported here.
 */
package com.fenlaria.gameclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fenlaria.ttsgs.uc.R;

/**
 * 游戏崩溃后告诉玩家, 按钮关闭
 */
public class CrashHandler extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crash);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
