// Stand-in for ExoPlayer 2.9's PlayerView (the served ExoPlayer versions no longer have the API the
// app calls): a plain FrameLayout whose children the app's layout declares; it holds the player it
// is given and draws nothing itself.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private Player player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
