/*
 * Shows a dialog-styled support screen with three actions: write an email, open the support web
 * page, or build a diagnostic report. The report button shows a loading panel and runs
 * AccountStatusTask on the thread pool with the stored current user id. The task calls back into
 * showReport through ReportListener, which hides the panel and shows the report text in a dialog.
 * That dialog's Copy button puts the text on the clipboard. The theme is chosen from the saved
 * night preference before super.onCreate.
 */
package net.bralelor.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import androidx.appcompat.R;

import core.app.listeners.ReportListener;
import core.app.prefs.PrefKeys;
import core.app.tasks.AccountStatusTask;
import core.app.utils.AppConstants;

import java.util.Date;
import java.util.Map;

import today.unfollow.android.helper.Helper;

public class SupportActivity extends AppCompatActivity implements ReportListener {

    /**
     * Made visible while AccountStatusTask runs and hidden again in showReport; onCreate starts it
     * hidden.
     */
    private RelativeLayout loadingPanel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final SharedPreferences preferences = getApplicationContext().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        boolean theme = "dark".equals(preferences.getString(PrefKeys.THEME_NIGHT, null));
        if (theme) {
            // R here is AppCompat's, so these are library styles; the app's own resources are
            // written with the full net.bralelor.unfollowtools.R prefix.
            setTheme(R.style.Theme_AppCompat_Dialog_Alert);
        } else {
            setTheme(R.style.Theme_AppCompat_Light_Dialog_Alert);
        }
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);

        setContentView(net.bralelor.unfollowtools.R.layout.activity_support);
        final TextView supportEmail = findViewById(net.bralelor.unfollowtools.R.id.send_email);
        final TextView supportIssue = findViewById(net.bralelor.unfollowtools.R.id.send_issue);
        final Button generateReport = findViewById(net.bralelor.unfollowtools.R.id.generate_report);
        this.loadingPanel = findViewById(net.bralelor.unfollowtools.R.id.loadingPanel);
        this.loadingPanel.setVisibility(View.GONE);
        // Read once at creation, with an empty string when no user id is stored; the report button
        // reuses this value, so later changes to the preference are not seen.
        final String currentUserId = preferences.getString("PREF_GET_CURRENT_USER", "");
        supportEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Create the Intent
                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SENDTO);

                // Set the Data of the Intent
                emailIntent.setData(Uri.parse("mailto: support@socialtools.example"));
                // ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle mailto
                // links, and the chooser title comes from the send string resource.
                startActivity(Intent.createChooser(emailIntent, getString(net.bralelor.unfollowtools.R.string.send)));
            }
        });
        supportIssue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://socialtools.example/support"));

                startActivity(browserIntent);
            }
        });
        generateReport.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(final View v) {
                // The panel is shown before the task starts, so it stays visible until showReport
                // hides it.
                SupportActivity.this.loadingPanel.setVisibility(View.VISIBLE);
                // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run in parallel with
                // other AsyncTasks instead of queuing on the default serial executor. The activity
                // is passed both as the Context and as the ReportListener that receives
                // showReport.
                new AccountStatusTask(SupportActivity.this, currentUserId, SupportActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showReport(Map<String, Integer> connectionInfo, Map<String, String> appInfo) {
        String report;
        this.loadingPanel.setVisibility(View.GONE);
        final TextView reportView = new TextView(this);
        report = " --- Automatic report ---\n";
        report += "Only send this report to us, if we asked to do\n";
        report += "Copy the content with the button, and paste it by email or in the support page\n";
        report += "Don't share it, this report is only here to help for support\n";
        // Helper.formatDateTime stamps the report with the moment it is shown, not the moment the
        // task started.
        report += " ---  " + Helper.formatDateTime(new Date()) + "  ---\n\n\n";
        report += appInfo.get("ACCOUNT") + " - " + appInfo.get("FOLLOWING") + " - " + appInfo.get("FOLLOWERS") + "\n";
        report += "Refresh: " + appInfo.get("DATE_REFRESH") + "\n";
        report += "Refresh settings: " + appInfo.get("DATE_REFRESH_SETTINGS") + "\n";
        report += "Wifi only: " + appInfo.get("WIFI_ONLY") + "\n";
        report += "Limit+: " + appInfo.get("BIG_ACCOUNT") + "\n";
        report += "  ----  \n";
        report += "Connection: " + connectionInfo.get("CONNECTION_STATUS") + "\n";
        report += "API: " + connectionInfo.get("CONNECTION_API") + "\n";
        report += "Limits: " + connectionInfo.get("STATUS_LIMIT") + "\n";
        // The /15 and /900 totals are fixed text, not read from the maps; each line pairs a
        // remaining count with its reset value in seconds, so 12 and 600 print as "12/15 - 600 s".
        report += "Followers: " + connectionInfo.get("FOLLOWERS_ID_REMAIN") + "/15 - " + connectionInfo.get("FOLLOWERS_ID_RESET") + " s\n";
        report += "Following: " + connectionInfo.get("FRIENDS_ID_REMAIN") + "/15 - " + connectionInfo.get("FRIENDS_ID_RESET") + " s\n";
        report += "Blocks: " + connectionInfo.get("BLOCK_ID_REMAIN") + "/15 - " + connectionInfo.get("BLOCK_ID_RESET") + " s\n";
        report += "Mutes: " + connectionInfo.get("MUTE_ID_REMAIN") + "/15 - " + connectionInfo.get("MUTE_ID_RESET") + " s\n";
        report += "Lookup: " + connectionInfo.get("LOOKUP_REMAIN") + "/900 - " + connectionInfo.get("LOOKUP_RESET") + " s\n";
        report += "Last fail: " + appInfo.get("LAST_ERROR") + "\n";
        report += "  ----  \n";
        report += "App version: " + appInfo.get("APP_VERSION") + "\n";
        report += "Manufacturer: " + appInfo.get("MANUFACTURER") + "\n";
        report += "Model: " + appInfo.get("MODEL") + "\n";
        report += "Version: " + appInfo.get("VERSION") + "\n";
        report += "Version release: " + appInfo.get("VERSION_RELEASE") + "\n";
        reportView.setText(report);
        // Selectable text lets the user copy part of the report by hand as well as with the Copy
        // button.
        reportView.setTextIsSelectable(true);

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(reportView);
        alertDialog.setTitle("New report");
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("Copy", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Gets a handle to the clipboard service.
                final ClipboardManager clipboard = (ClipboardManager) SupportActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                // Creates a new text clip to put on the clipboard
                final ClipData clip = ClipData.newPlainText("Social Tools Report", reportView.getText());
                // Set the clipboard's primary clip.
                if (clipboard != null) {
                    // Runs only when the clipboard service was found; the new clip replaces
                    // whatever was on the clipboard, and the toast confirms the copy.
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(SupportActivity.this, "The report has been copied into clip board", Toast.LENGTH_LONG).show();
                }

            }
        });
        // The builder creates and shows the dialog in one call; because it is cancelable, Back
        // closes it without copying.
        alertDialog.show();
    }
}
