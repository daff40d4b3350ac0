package com.aldelix.push;

import android.content.Context;

/**
 * Holds no state, so any instance behaves the same.
 */
public class AlertDialogManager {
    // No-op: no alert dialog is displayed.
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
    }
}
