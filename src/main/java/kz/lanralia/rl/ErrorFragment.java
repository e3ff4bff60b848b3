/*
 * Shows a single fixed text message in place of a fragment's content, and builds its view in code
 * rather than from a layout.
 */
package kz.lanralia.rl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ErrorFragment extends Fragment {
    public static ErrorFragment newInstance() {
        return new ErrorFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        // The view is a bare TextView holding a fixed message, and neither the inflater nor the
        // container is used.
        textView.setText("Деректер табылмады");
        return textView;
    }
}
