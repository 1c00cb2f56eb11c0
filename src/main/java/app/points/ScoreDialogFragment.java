/*
 * Shows the score dialog layout with one button that only closes it; no presenter is created.
 */
package app.points;

import android.view.View;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.fragment.CommonDialogFragment;
import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;

public class ScoreDialogFragment extends CommonDialogFragment {
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getContentView() {
        return R.layout.dialog_score;
    }

    @Override
    public void init() {
        // The update-now button only dismisses the dialog; nothing else runs on tap.
        rootView.findViewById(R.id.sp_btn_update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreDialogFragment.this.dismiss();
            }
        });
    }
}
