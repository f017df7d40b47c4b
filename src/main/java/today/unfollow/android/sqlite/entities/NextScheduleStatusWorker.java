/*
 * Plain data holder that Gson reads and writes under its @SerializedName keys; it pairs a start
 * and end date window with a CollectionTypeWorker value and the time the status was made, and has
 * no behavior.
 */
package today.unfollow.android.sqlite.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import today.unfollow.android.helper.CollectionTypeWorker;

public class NextScheduleStatusWorker implements Serializable {

    @SerializedName(value = "next_schedule")
    public NextSchedule next_schedule;
    @SerializedName(value = "type")
    public CollectionTypeWorker type;
    @SerializedName(value = "created_at")
    public Date created_at;

    public static class NextSchedule implements Serializable {

        @SerializedName(value = "start_date")
        public Date start_date;
        @SerializedName(value = "end_date")
        public Date end_date;

    }

}
