/*
 * Base fragment whose context is the host activity, set once onActivityCreated runs; before that
 * it is null.
 */
package com.talnono.vvuser;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class FragmentBase extends Fragment {
    protected Context context;
    protected boolean isFirst = true;
    protected boolean isFinish = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
    }
}
