/*
 * Binds the account-list screen: the list with its loaders, an empty-state text, an
 * inactive-search block with a spinner, checkbox and button, a calendar button, a top indicator,
 * and a stats bar bound as a nested TweetMessageBinding. inflate builds the layout, attaches it
 * only on request, and passes the root to bind. bind looks up each id in order and throws a
 * NullPointerException naming the first one absent. Only a fully found set reaches the
 * constructor, which stores the views and the nested binding in final fields.
 */
package today.unfollow.x.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.bralelor.unfollowtools.R;

public final class FragmentAccountsBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final RecyclerView accountList;

  public final LinearLayout accountsContainer;

  public final ProgressBar bottomAccountLoader;

  public final MaterialButton calendar;

  public final Spinner inactiveDate;

  public final ProgressBar inactiveLoader;

  public final MaterialButton inactiveSearch;

  public final LinearLayout inactiveSearchContainer;

  public final CheckBox inactiveWithoutPp;

  public final ProgressBar loader;

  public final TextView noAccounts;

  /**
   * Not a view but a nested binding over the stats bar's own layout, so callers reach its inner
   * views through it, e.g. statsBar.card and statsBar.messageText as the tests do.
   */
  public final TweetMessageBinding statsBar;

  public final LinearLayout topIndicator;

  public final TextView topIndicatorContaint;

  /**
   * Takes the nested stats bar binding, not its raw view, in the twelfth position after the root.
   */
  public FragmentAccountsBinding(LinearLayout rootView, RecyclerView accountList,
      LinearLayout accountsContainer, ProgressBar bottomAccountLoader, MaterialButton calendar,
      Spinner inactiveDate, ProgressBar inactiveLoader, MaterialButton inactiveSearch,
      LinearLayout inactiveSearchContainer, CheckBox inactiveWithoutPp, ProgressBar loader,
      TextView noAccounts, TweetMessageBinding statsBar, LinearLayout topIndicator,
      TextView topIndicatorContaint) {
    this.rootView = rootView;
    this.accountList = accountList;
    this.accountsContainer = accountsContainer;
    this.bottomAccountLoader = bottomAccountLoader;
    this.calendar = calendar;
    this.inactiveDate = inactiveDate;
    this.inactiveLoader = inactiveLoader;
    this.inactiveSearch = inactiveSearch;
    this.inactiveSearchContainer = inactiveSearchContainer;
    this.inactiveWithoutPp = inactiveWithoutPp;
    this.loader = loader;
    this.noAccounts = noAccounts;
    this.statsBar = statsBar;
    this.topIndicator = topIndicator;
    this.topIndicatorContaint = topIndicatorContaint;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The parent supplies layout params to the inflater, but attachToRoot stays false and the root
   * is added only when attachToParent is true, which needs a non-null parent.
   */
  public static FragmentAccountsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentAccountsBinding bind(View rootView) {
    int id;
    // Fourteen lookups in sequence; any null breaks out with id holding the id just tried.
    missingId: {
      id = R.id.account_list;
      RecyclerView accountList = ViewBindings.findChildViewById(rootView, id);
      if (accountList == null) break missingId;
      id = R.id.accounts_container;
      LinearLayout accountsContainer = ViewBindings.findChildViewById(rootView, id);
      if (accountsContainer == null) break missingId;
      id = R.id.bottom_account_loader;
      ProgressBar bottomAccountLoader = ViewBindings.findChildViewById(rootView, id);
      if (bottomAccountLoader == null) break missingId;
      id = R.id.calendar;
      MaterialButton calendar = ViewBindings.findChildViewById(rootView, id);
      if (calendar == null) break missingId;
      id = R.id.inactive_date;
      Spinner inactiveDate = ViewBindings.findChildViewById(rootView, id);
      if (inactiveDate == null) break missingId;
      id = R.id.inactive_loader;
      ProgressBar inactiveLoader = ViewBindings.findChildViewById(rootView, id);
      if (inactiveLoader == null) break missingId;
      id = R.id.inactive_search;
      MaterialButton inactiveSearch = ViewBindings.findChildViewById(rootView, id);
      if (inactiveSearch == null) break missingId;
      id = R.id.inactive_search_container;
      LinearLayout inactiveSearchContainer = ViewBindings.findChildViewById(rootView, id);
      if (inactiveSearchContainer == null) break missingId;
      id = R.id.inactive_without_pp;
      CheckBox inactiveWithoutPp = ViewBindings.findChildViewById(rootView, id);
      if (inactiveWithoutPp == null) break missingId;
      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) break missingId;
      id = R.id.no_accounts;
      TextView noAccounts = ViewBindings.findChildViewById(rootView, id);
      if (noAccounts == null) break missingId;
      id = R.id.stats_bar;
      // Looked up as a plain View because only its presence is checked here; the typed inner views
      // come from TweetMessageBinding.bind on the next line.
      View statsBar = ViewBindings.findChildViewById(rootView, id);
      if (statsBar == null) break missingId;
      // Runs as soon as the stats bar is found, before the last two lookups; the resulting
      // binding, not the raw view, is what the constructor receives.
      TweetMessageBinding binding_statsBar = TweetMessageBinding.bind(statsBar);
      id = R.id.top_indicator;
      LinearLayout topIndicator = ViewBindings.findChildViewById(rootView, id);
      if (topIndicator == null) break missingId;
      id = R.id.top_indicator_containt;
      TextView topIndicatorContaint = ViewBindings.findChildViewById(rootView, id);
      if (topIndicatorContaint == null) break missingId;
      // Root cast to LinearLayout; a root of another type throws ClassCastException here rather
      // than the missing-view message.
      return new FragmentAccountsBinding((LinearLayout) rootView, accountList, accountsContainer,
          bottomAccountLoader, calendar, inactiveDate, inactiveLoader, inactiveSearch,
          inactiveSearchContainer, inactiveWithoutPp, loader, noAccounts, binding_statsBar,
          topIndicator, topIndicatorContaint);
    }
    // Reached only through a break; the resource name of the failed id becomes the message suffix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
