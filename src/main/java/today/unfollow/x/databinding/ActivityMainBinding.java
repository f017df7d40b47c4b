/*
 * Holds typed references to the views the main screen's layout needs, rooted at a DrawerLayout, so
 * callers reach views through fields instead of repeated lookups. inflate builds the layout with
 * no parent and hands the root to bind. bind looks up each child id in a fixed order; the first
 * one not found ends the search and raises a NullPointerException naming that id's resource. The
 * constructor only stores what bind found, and every field is final, so a binding describes one
 * inflated tree for its whole life.
 */
package today.unfollow.x.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;

import net.bralelor.unfollowtools.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the bound tree; bind passes the same DrawerLayout here and into drawerLayout, so both
   * fields refer to one view.
   */
  private final DrawerLayout rootView;

  public final MaterialButton accountActionPrimary;

  public final MaterialButton accountActionSecondary;

  public final LinearLayout accountActions;

  public final RecyclerView accountList;

  public final MaterialButton accountToggle;

  public final AdView adView;

  /**
   * Same object as rootView: the root itself is the drawer, so bind casts the root rather than
   * looking this one up by id.
   */
  public final DrawerLayout drawerLayout;

  public final NavigationView navView;

  public final MaterialButton newAppIndicator;

  public final ProgressBar progressBar;

  public final LinearLayout progressLayout;

  public final TextView progressText;

  public final LinearLayout promoBanner;

  public final MaterialToolbar toolbar;

  /**
   * Stores the views as given, with no null checks of its own; bind is the path in this file that
   * makes sure each one was found before this runs.
   */
  public ActivityMainBinding(DrawerLayout rootView, MaterialButton accountActionPrimary,
      MaterialButton accountActionSecondary, LinearLayout accountActions, RecyclerView accountList,
      MaterialButton accountToggle, AdView adView, DrawerLayout drawerLayout,
      NavigationView navView, MaterialButton newAppIndicator, ProgressBar progressBar,
      LinearLayout progressLayout, TextView progressText, LinearLayout promoBanner,
      MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.accountActionPrimary = accountActionPrimary;
    this.accountActionSecondary = accountActionSecondary;
    this.accountActions = accountActions;
    this.accountList = accountList;
    this.accountToggle = accountToggle;
    this.adView = adView;
    this.drawerLayout = drawerLayout;
    this.navView = navView;
    this.newAppIndicator = newAppIndicator;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.progressText = progressText;
    this.promoBanner = promoBanner;
    this.toolbar = toolbar;
  }

  @Override
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and attachToRoot false, so the root gets no layout params from a
   * parent and is left unattached for the caller to place.
   */
  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_main, null, false));
  }

  public static ActivityMainBinding bind(View rootView) {
    // Declared outside the labelled block so that, after a break, id still holds the id of the
    // view that was not found.
    int id;
    // Any lookup that returns null breaks out of this block; only when all thirteen lookups
    // succeed does the return at its end run.
    missingId: {
      id = R.id.account_action_primary;
      MaterialButton accountActionPrimary = ViewBindings.findChildViewById(rootView, id);
      if (accountActionPrimary == null) break missingId;
      id = R.id.account_action_secondary;
      MaterialButton accountActionSecondary = ViewBindings.findChildViewById(rootView, id);
      if (accountActionSecondary == null) break missingId;
      id = R.id.account_actions;
      LinearLayout accountActions = ViewBindings.findChildViewById(rootView, id);
      if (accountActions == null) break missingId;
      id = R.id.account_list;
      RecyclerView accountList = ViewBindings.findChildViewById(rootView, id);
      if (accountList == null) break missingId;
      id = R.id.account_toggle;
      MaterialButton accountToggle = ViewBindings.findChildViewById(rootView, id);
      if (accountToggle == null) break missingId;
      id = R.id.ad_view;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) break missingId;
      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) break missingId;
      id = R.id.new_app_indicator;
      MaterialButton newAppIndicator = ViewBindings.findChildViewById(rootView, id);
      if (newAppIndicator == null) break missingId;
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) break missingId;
      id = R.id.progress_layout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) break missingId;
      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) break missingId;
      id = R.id.promo_banner;
      LinearLayout promoBanner = ViewBindings.findChildViewById(rootView, id);
      if (promoBanner == null) break missingId;
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) break missingId;
      // The root is cast to DrawerLayout twice, once for rootView and once for drawerLayout; a
      // root of any other type throws ClassCastException here rather than the missing-view error.
      return new ActivityMainBinding((DrawerLayout) rootView, accountActionPrimary,
          accountActionSecondary, accountActions, accountList, accountToggle, adView,
          (DrawerLayout) rootView, navView, newAppIndicator, progressBar, progressLayout,
          progressText, promoBanner, toolbar);
    }
    // Reached only after a break; getResourceName turns the numeric id into its full resource name
    // for the message, e.g. one ending in id/toolbar when only the toolbar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
