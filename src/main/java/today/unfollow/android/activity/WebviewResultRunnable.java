/*
 * Applies the background account fetch's outcome on the main thread, resetting the web view before
 * either branch runs.
 */
package today.unfollow.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.MainActivity;
import today.unfollow.x.databinding.ActivityLoginWebviewBinding;

/**
 * Runs on the main thread with BackgroundTask's flag. False restores the login prompt with an error
 * toast; true opens MainActivity.
 */
public record WebviewResultRunnable(ActivityLoginWebviewBinding binding, boolean success, Activity activity) implements Runnable {

    @Override
    public void run() {
        // Resetting clears the stored cookies, so reloading the login page after a failure starts
        // without the earlier session.
        LoginWebviewActivity.configureWebView(binding.webview);
        if (!success) {
            binding.webviewContainer.setVisibility(View.GONE);
            binding.loginContainer.setVisibility(View.VISIBLE);
            binding.loadingPanel.setVisibility(View.GONE);
            Toast.makeText(activity, activity.getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
        } else {
            // finish() drops the web login screen so back from MainActivity does not return to it.
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }
}
