package today.unfollow.android.api.refresh;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import today.unfollow.android.sqlite.entities.NextScheduleStatusWorker;

/**
 * Captures List<NextScheduleStatusWorker> for Gson despite generic erasure.
 */
class RefreshWorker$3 extends TypeToken<List<NextScheduleStatusWorker>> {
    public RefreshWorker$3() {
    }
}
