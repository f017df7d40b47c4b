/*
 * Holds the login screen's views. They are passed in once through the constructor and exposed as
 * final fields, and getRoot returns the ConstraintLayout at the top of the tree.
 */
package today.unfollow.x.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, unlike the child views, which are public
   * fields.
   */
  private final ConstraintLayout rootView;

  public final MaterialButton alternativeLogin;

  public final MaterialButton connect;

  public final MaterialAutoCompleteTextView password;

  public final TextInputLayout passwordContainer;

  public final MaterialAutoCompleteTextView username;

  public final TextInputLayout usernameContainer;

  public ActivityLoginBinding(ConstraintLayout rootView, MaterialButton alternativeLogin,
      MaterialButton connect, MaterialAutoCompleteTextView password,
      TextInputLayout passwordContainer, MaterialAutoCompleteTextView username,
      TextInputLayout usernameContainer) {
    // Every reference is fixed at construction, and none is checked for null here, so callers must
    // pass views from the matching layout.
    this.rootView = rootView;
    this.alternativeLogin = alternativeLogin;
    this.connect = connect;
    this.password = password;
    this.passwordContainer = passwordContainer;
    this.username = username;
    this.usernameContainer = usernameContainer;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
