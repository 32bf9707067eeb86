/*
 * Builds AlertDialogs with a title and an optional message. createDialog returns the builder
 * unshown so callers can add items or buttons, and showConfirmDialog adds two buttons and shows
 * the dialog.
 */
package b;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {
    /** A dialog builder with the title, and the message when there is one (a list needs none). */
    public static AlertDialog.Builder createDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        if (message != null) {
            builder.setMessage(message);
        }
        return builder;
    }

    public static void showConfirmDialog(Context context, String title, String message, String okText, String cancelText,
                                         DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
        // A null listener leaves that button only closing the dialog.
        createDialog(context, title, message)
                .setPositiveButton(okText, onOk)
                .setNegativeButton(cancelText, onCancel)
                .show();
    }
}
