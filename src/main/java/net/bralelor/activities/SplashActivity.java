package net.bralelor.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import today.unfollow.android.MainActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Shows no layout of its own. It only forwards to MainActivity and then finishes at
        // once.
        startActivity(new Intent(this, MainActivity.class));

        // Close the activity so the user won't able to go back this
        // activity pressing Back button
        finish();
    }
}
