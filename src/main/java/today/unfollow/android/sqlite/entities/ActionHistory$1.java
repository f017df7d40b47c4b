package today.unfollow.android.sqlite.entities;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Holds the generic List<RateLimitAction> type for Gson, which a plain Class cannot express.
 */
class ActionHistory$1 extends TypeToken<List<RateLimitAction>> {
}
