package today.unfollow.x.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class TweetMessageBinding implements ViewBinding {
  public final MaterialCardView card;

  public final TextView messageText;

  public final FloatingActionButton sendButton;

  /**
   * Arguments run sendButton, messageText, card, unlike field order; three distinct view types
   * make a misordered call fail to compile.
   */
  public TweetMessageBinding(FloatingActionButton sendButton, TextView messageText,
      MaterialCardView card) {
    this.card = card;
    this.sendButton = sendButton;
    this.messageText = messageText;
  }

  @Override
  public View getRoot() {
    return null;
  }
}
