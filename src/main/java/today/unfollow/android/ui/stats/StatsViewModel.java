/*
 * A ViewModel whose constructor sets fixed text on a local LiveData that is not stored in any
 * field.
 */
package today.unfollow.android.ui.stats;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class StatsViewModel extends ViewModel {

    public StatsViewModel() {
        MutableLiveData<String> mText = new MutableLiveData<>();
        mText.setValue("This is slideshow fragment");
    }

}
