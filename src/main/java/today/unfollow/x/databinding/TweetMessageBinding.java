/*
 * Binds a card layout holding a message TextView and a FloatingActionButton: bind looks both up
 * under the passed root, casts that root to MaterialCardView, and getRoot returns the card.
 */
package today.unfollow.x.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.bralelor.unfollowtools.R;

public final class TweetMessageBinding implements ViewBinding {
  public final MaterialCardView card;

  public final TextView messageText;

  public final FloatingActionButton sendButton;

  public TweetMessageBinding(FloatingActionButton sendButton, TextView messageText,
      MaterialCardView card) {
    this.card = card;
    this.sendButton = sendButton;
    this.messageText = messageText;
  }

  @Override
  public View getRoot() {
    return card;
  }

  /**
   * card is the layout's root (an include may give it another id).
   */
  public static TweetMessageBinding bind(View rootView) {
    int id;
    // The labeled block lets either failed lookup break to one shared error path; id keeps the
    // last id tried, so the exception names the first view found missing.
    missingId: {
      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) break missingId;
      id = R.id.send_button;
      FloatingActionButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) break missingId;
      // The constructor takes sendButton before messageText, the reverse of the lookup order.
      return new TweetMessageBinding(sendButton, messageText, (MaterialCardView) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
