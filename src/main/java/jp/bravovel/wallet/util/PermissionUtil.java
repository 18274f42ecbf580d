/*
 * Requests the permissions that the login flow reports as still needed, then starts login. When
 * the list is non-empty, an explanation dialog is shown first, and its button opens the system
 * permission prompt. An empty list starts login at once, and an error shows a login error instead.
 * A separate dialog sends the user to this app's page in system settings.
 */
package jp.bravovel.wallet.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.lanretix.android.ast.auIdLogin;

import java.util.ArrayList;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.core.util.AuIdLoginHelper;

/**
 * permission util
 */

public class PermissionUtil {

    /**
     * Returns at once; the outcome is decided later in the callback.
     */
    public static void requestGetAccountPermissions(Activity activity) {

        // check getAccount permissions
        AuIdLoginUtil.getRequiredPermissions(activity, new auIdLogin.IASTPermissionCallback() {
            @Override
            public void onSuccess(ArrayList<String> authorizationId) {
                // Two missing permissions, for example, lead to the explanation dialog; zero means
                // nothing is left to grant, so login starts directly.
                if (authorizationId.size() > 0) {
                    // Runtime permission prompts exist only from API 23, so on older devices a
                    // non-empty list leads to neither the dialog nor login.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] authList = new String[authorizationId.size()];
                        // toArray fills the presized array and returns it.
                        authList = authorizationId.toArray(authList);
                        dispGetAccountDescriptionDialog(activity, authList);
                    }
                } else {
                    AuIdLoginHelper.INSTANCE.startLogin(activity);
                }
            }

            @Override
            public void onError(auIdLogin.ASTResult result) {
                // If an error occurs here, we check if a critical error occurs and show appropriate messages
                AuIdLoginUtil.showASTLoginErrorIfResultError(activity, result);
            }
        });
    }

    private static void dispGetAccountDescriptionDialog(final Activity activity, final String[] authList) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        // A tap outside does not close the dialog, so the Next button is the usual way forward.
        alertDialog.setCanceledOnTouchOutside(false);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_get_account_description, null);
        View btnNext = dialogView.findViewById(R.id.button_next);
        btnNext.setOnClickListener(view -> {
            alertDialog.dismiss();
            // The user's answer reaches the activity's onRequestPermissionsResult with request
            // code 0.
            activity.requestPermissions(authList, 0);
        });
        alertDialog.setView(dialogView);
        if (activity != null && !activity.isFinishing()) {
            alertDialog.show();
        }
    }

    public static void showContactInfoDialog(Context context) {

        // Open settings
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.permission_info_description));
        builder.setNegativeButton(context.getString(R.string.permission_info_close), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(context.getString(R.string.permission_info_setting), (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Builds a "package:" URI naming this app, so settings opens its own details page.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);

        // Only an Activity context is checked for finishing; any other context shows the dialog
        // directly.
        if (context != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                alert.show();
            }
        } else {
            alert.show();
        }
    }
}
