/*
 * Activity-scoped holder whose userLiveData MainFragment replaces on each header load and then
 * observes.
 */
package today.unfollow.android.ui.main;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class MainViewModel extends AndroidViewModel {

    public MutableLiveData userLiveData;

    public MainViewModel(@NonNull Application application) {
        super(application);
    }

}
