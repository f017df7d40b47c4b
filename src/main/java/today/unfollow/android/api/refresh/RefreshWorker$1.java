package today.unfollow.android.api.refresh;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.socialhub.twitter.web.entity.response.graphql.GraphUser;

/**
 * Captures List<GraphUser> so Gson can deserialize that element type.
 */
class RefreshWorker$1 extends TypeToken<List<GraphUser>> {
}
