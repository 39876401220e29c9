/*
 * Fragment base that lets subclasses check through isUnusable whether work still makes sense: it
 * answers true when there is no activity, when the activity is finishing or when the view has been
 * destroyed. The destroyed flag turns true in onDestroyView and false in onViewCreated. It is
 * saved under isDestroyed so that onCreate restores it after recreation.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class SafeFragment extends Fragment {
    private boolean destroyed;

    protected boolean isUnusable() {
        // Fragment가 정상 상태인지 일 수행 전에 검증한다.
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return true;
        }
        return destroyed || this.getActivity().isFinishing();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            destroyed = savedInstanceState.getBoolean("isDestroyed");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        destroyed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isDestroyed", destroyed);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        destroyed = false;
    }
}
