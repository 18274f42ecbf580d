/*
 * Instruments fragments as they start. A DialogFragment gets its content view instrumented and its
 * dialog's buttons handled. Any other fragment sends an automatic navigation event titled from the
 * fragment.
 */
package com.ixmefen.android.automatic;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixmefen.android.DataCaptureType;
import com.ixmefen.android.Utils;

public class FragmentLifecycleCallbacksAndroidXListener extends FragmentManager.FragmentLifecycleCallbacks {

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment fragment) {

        super.onFragmentStarted(fm, fragment);

        if (fragment instanceof DialogFragment) {

            final DialogFragment dialogFragment = (DialogFragment) fragment;

            View dialogView = dialogFragment.getView();
            // A new ListenerStates is made on each start, so no wrap state carries over from an
            // earlier start of the same dialog.
            AutoInstrument.instrument(dialogView, new ListenerStates());

            // For DialogFragments, we need to get the view containing the buttons
            Dialog dialog = dialogFragment.getDialog();
            // The buttons are handled through the Dialog rather than through the fragment's own
            // view.
            AutoInstrument.instrumentDialogButtons(dialog);


        } else {

            // Always send the navigation event when a Fragment is started
            AutoUtils.getApi().sendNavigate(Utils.getTitleForFragment(fragment),
                    DataCaptureType.AUTOMATIC);

        }

    }

}
