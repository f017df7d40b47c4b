package today.unfollow.android.api.refresh;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import today.unfollow.android.sqlite.entities.RateLimitStatusWorker;

/**
 * Captures List<RateLimitStatusWorker> for Gson despite generic erasure.
 */
class RefreshWorker$2 extends TypeToken<List<RateLimitStatusWorker>> {
    public RefreshWorker$2() {
    }
}
