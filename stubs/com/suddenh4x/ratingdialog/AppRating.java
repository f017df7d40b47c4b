// Stand-in for the rating prompt: counts launches and asks for a rating once the given launch and day conditions are met.
package com.suddenh4x.ratingdialog;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.suddenh4x.ratingdialog.preferences.RatingThreshold;

public class AppRating {
    public static class Builder {
        private static final long DAY = 24L * 60 * 60 * 1000;
        private final AppCompatActivity activity;
        private int minimumLaunchTimes;
        private int minimumDays;
        private int minimumLaunchTimesToShowAgain;
        private int minimumDaysToShowAgain;

        public Builder(AppCompatActivity activity) {
            this.activity = activity;
        }

        public Builder setMinimumLaunchTimes(int launchTimes) {
            minimumLaunchTimes = launchTimes;
            return this;
        }

        public Builder setMinimumDays(int days) {
            minimumDays = days;
            return this;
        }

        public Builder setMinimumLaunchTimesToShowAgain(int launchTimes) {
            minimumLaunchTimesToShowAgain = launchTimes;
            return this;
        }

        public Builder setMinimumDaysToShowAgain(int days) {
            minimumDaysToShowAgain = days;
            return this;
        }

        /** The threshold splits the stars of the library's own dialog; the in-app review below has none. */
        public Builder setRatingThreshold(RatingThreshold threshold) {
            return this;
        }

        /** The prompt is the store's review card, which this stand-in shows as a plain dialog. */
        public Builder useGoogleInAppReview() {
            return this;
        }

        /**
         * Counts this launch; shows the prompt and returns true only when enough launches and days have passed since
         * the first launch (or since the prompt was last shown).
         */
        public boolean showIfMeetsConditions() {
            SharedPreferences prefs = activity.getSharedPreferences("app_rating", Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            int launches = prefs.getInt("launches", 0) + 1;
            long firstLaunch = prefs.getLong("first_launch", now);
            long shownAt = prefs.getLong("shown_at", 0);
            boolean met = shownAt == 0
                    ? launches >= minimumLaunchTimes && now - firstLaunch >= minimumDays * DAY
                    : launches - prefs.getInt("shown_launch", 0) >= minimumLaunchTimesToShowAgain
                            && now - shownAt >= minimumDaysToShowAgain * DAY;
            SharedPreferences.Editor editor = prefs.edit().putInt("launches", launches).putLong("first_launch", firstLaunch);
            if (met) {
                editor.putLong("shown_at", now).putInt("shown_launch", launches);
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
            editor.apply();
            return met;
        }
    }
}
