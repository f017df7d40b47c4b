/*
 * Handles the buttons on LoginWebviewActivity by mode. Mode 0 shows the web view and loads the
 * login page, 1 closes the screen, 2 switches to the credential LoginActivity, and any other value
 * opens a store listing.
 */
package today.unfollow.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public record WebviewClickListener(LoginWebviewActivity activity, int mode) implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0 -> {
                // The loading panel is hidden here; UTWebViewClient shows it only once the session
                // cookies are found.
                activity.binding.loginContainer.setVisibility(View.GONE);
                activity.binding.loadingPanel.setVisibility(View.GONE);
                activity.binding.webviewContainer.setVisibility(View.VISIBLE);
                activity.binding.webview.loadUrl("https://x.com/i/flow/login");
            }
            case 1 -> activity.finish();
            case 2 -> {
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            }
            default -> {
                // Starting the view intent throws when no app handles the URL; the error is only
                // printed and the screen stays as it is.
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=today.unfollow.x"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
