/*
 * Holds the text views of one row rooted at a ConstraintLayout: paired fields suffixed 1 and 2 for
 * counts, calls and types, plus started, ended, next-schedule and status labels. Only a
 * constructor and getRoot exist here, so whoever builds it must find and pass every view itself,
 * and nothing checks any of them for null.
 */
package today.unfollow.x.databinding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class AdapterWorkerBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView accountCount1;

  public final TextView accountCount2;

  public final TextView apiCalls1;

  public final TextView apiCalls2;

  public final TextView endedAt;

  public final TextView nextSchedule;

  public final TextView startedAt;

  public final TextView status;

  public final TextView type1;

  public final TextView type2;

  public AdapterWorkerBinding(ConstraintLayout rootView, TextView accountCount1,
      TextView accountCount2, TextView apiCalls1, TextView apiCalls2, TextView endedAt,
      TextView nextSchedule, TextView startedAt, TextView status, TextView type1, TextView type2) {
    this.rootView = rootView;
    this.accountCount1 = accountCount1;
    this.accountCount2 = accountCount2;
    this.apiCalls1 = apiCalls1;
    this.apiCalls2 = apiCalls2;
    this.endedAt = endedAt;
    this.nextSchedule = nextSchedule;
    this.startedAt = startedAt;
    this.status = status;
    this.type1 = type1;
    this.type2 = type2;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
