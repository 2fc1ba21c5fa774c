/* Stand-in for the Unity engine's UnityPlayerActivity: an Activity showing a plain placeholder
 * where the Unity player would draw the game. */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    /**
     * Only onCreate is overridden; Unity's activity also forwards lifecycle and input events to
     * its player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout player = new FrameLayout(this);
        player.setBackgroundColor(Color.BLACK);
        TextView label = new TextView(this);
        label.setText("Unity player");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        player.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(player);
    }
}
