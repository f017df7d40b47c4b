// Stand-in for the rating prompt's RatingThreshold.
package com.suddenh4x.ratingdialog.preferences;

public enum RatingThreshold {
    FOUR
}
