/*
 * Gives typed access to the views of the webview login layout. inflate builds the layout with no
 * parent and hands it to bind. bind looks up each required child by id and wraps them with the
 * root only when all eight are found; otherwise the first id it cannot find is named in a
 * NullPointerException. The constructor is public too, so code that already holds the views can
 * build the binding directly.
 */
package today.unfollow.x.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.bralelor.unfollowtools.R;

public final class ActivityLoginWebviewBinding implements ViewBinding {
  /**
   * bind casts the given root to FrameLayout, so the layout's top view must be one or bind fails
   * with a ClassCastException.
   */
  private final FrameLayout rootView;

  public final MaterialButton alternativeLogin;

  public final MaterialButton cancel;

  public final MaterialButton connect;

  public final RelativeLayout loadingPanel;

  public final LinearLayout loginContainer;

  public final MaterialButton newAppIndicator;

  public final WebView webview;

  public final FrameLayout webviewContainer;

  public ActivityLoginWebviewBinding(FrameLayout rootView, MaterialButton alternativeLogin,
      MaterialButton cancel, MaterialButton connect, RelativeLayout loadingPanel,
      LinearLayout loginContainer, MaterialButton newAppIndicator, WebView webview,
      FrameLayout webviewContainer) {
    this.rootView = rootView;
    this.alternativeLogin = alternativeLogin;
    this.cancel = cancel;
    this.connect = connect;
    this.loadingPanel = loadingPanel;
    this.loginContainer = loginContainer;
    this.newAppIndicator = newAppIndicator;
    this.webview = webview;
    this.webviewContainer = webviewContainer;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityLoginWebviewBinding inflate(LayoutInflater inflater) {
    // A null parent with attachToRoot false gives a detached tree; the caller must put getRoot on
    // screen itself, for example through setContentView.
    return bind(inflater.inflate(R.layout.activity_login_webview, null, false));
  }

  public static ActivityLoginWebviewBinding bind(View rootView) {
    // Holds the id currently being looked up, so after a break it still names the view that was
    // missing.
    int id;
    // Labeled block: any break jumps past the return to the error path, and the block cannot fall
    // through because it ends in a return.
    missingId: {
      id = R.id.alternative_login;
      MaterialButton alternativeLogin = ViewBindings.findChildViewById(rootView, id);
      // Lookups run in a fixed order, and the first null stops the search, so views after it are
      // never looked up.
      if (alternativeLogin == null) break missingId;
      id = R.id.cancel;
      MaterialButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) break missingId;
      id = R.id.connect;
      MaterialButton connect = ViewBindings.findChildViewById(rootView, id);
      if (connect == null) break missingId;
      id = R.id.loadingPanel;
      RelativeLayout loadingPanel = ViewBindings.findChildViewById(rootView, id);
      if (loadingPanel == null) break missingId;
      id = R.id.login_container;
      LinearLayout loginContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginContainer == null) break missingId;
      id = R.id.new_app_indicator;
      MaterialButton newAppIndicator = ViewBindings.findChildViewById(rootView, id);
      if (newAppIndicator == null) break missingId;
      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) break missingId;
      id = R.id.webview_container;
      FrameLayout webviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webviewContainer == null) break missingId;
      // Reached only when all eight lookups succeeded, so every field of the new binding is
      // non-null.
      return new ActivityLoginWebviewBinding((FrameLayout) rootView, alternativeLogin, cancel,
          connect, loadingPanel, loginContainer, newAppIndicator, webview, webviewContainer);
    }
    // getResourceName turns the numeric id into its package:type/name form, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
