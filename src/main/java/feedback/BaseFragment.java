package feedback;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.easy.customer.MainDrawerActivity;

/**
 * Base of the fragments MainDrawerActivity shows: the host activity, set once the fragment is
 * attached, and a log tag. Each fragment handles its views' clicks in onClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public final String TAG = getClass().getSimpleName();
    public MainDrawerActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainDrawerActivity) context;
    }
}
