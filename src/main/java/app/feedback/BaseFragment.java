package app.feedback;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jalnoria.eber.MainDrawerActivity;

/**
 * Base of the fragments hosted by MainDrawerActivity. activity and mainActivity are the same host,
 * set on attach so that onCreate can already use them.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public final String TAG = getClass().getSimpleName();
    public MainDrawerActivity activity;
    public MainDrawerActivity mainActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainDrawerActivity) context;
        mainActivity = activity;
    }
}
