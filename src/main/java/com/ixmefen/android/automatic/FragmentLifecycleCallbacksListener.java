package com.ixmefen.android.automatic;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixmefen.android.DataCaptureType;
import com.ixmefen.android.Utils;

/**
 * Handles Fragment starts. DialogFragments are instrumented, and other Fragments send a navigation
 * event only when the integration service allows it for that Fragment.
 */
public class FragmentLifecycleCallbacksListener extends FragmentManager.FragmentLifecycleCallbacks {

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment fragment) {

        super.onFragmentStarted(fm, fragment);

        // This runs on every start of a Fragment, so an allowed Fragment that restarts sends a
        // fresh navigation event each time.
        if (fragment instanceof DialogFragment) {

            final DialogFragment dialogFragment = (DialogFragment) fragment;

            View dialogView = dialogFragment.getView();
            AutoInstrument.instrument(dialogView, new ListenerStates());

            // For DialogFragments, we need to get the view containing the buttons
            Dialog dialog = dialogFragment.getDialog();
            // The buttons are reached through the Dialog, because the Fragment's own view does not
            // contain them.
            AutoInstrument.instrumentDialogButtons(dialog);

        } else if (Utils.getIntegrationService().isSendNavigateAllowedForFragment(fragment)) {

            // Send the navigation event when a Fragment is started, if allowed for it
            AutoUtils.getApi().sendNavigate(Utils.getTitleForFragment(fragment), DataCaptureType.AUTOMATIC);

        }

    }

}
