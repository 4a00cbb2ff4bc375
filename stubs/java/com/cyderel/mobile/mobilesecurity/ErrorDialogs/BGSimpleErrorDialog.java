// PLACEHOLDER (branch issue9 only; delete at merge): the first-commit class of this name is still
// in excluded-sources.txt here and is brought in by the start-chain issue (3). Only the members
// the backup screens call: a plain dialog with a title and a text.
package com.cyderel.mobile.mobilesecurity.ErrorDialogs;

import android.app.AlertDialog;
import android.content.Context;

public class BGSimpleErrorDialog {
    public AlertDialog.Builder builder;

    public BGSimpleErrorDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setIcon(int resourceId) {
        builder.setIcon(resourceId);
    }

    public void setTitle(int text) {
        builder.setTitle(text);
    }

    public void setTitle(String text) {
        builder.setTitle(text);
    }

    public void setText(int text) {
        builder.setMessage(text);
    }

    public void setButtonText(int text) {
        builder.setPositiveButton(text, null);
    }

    public void show() {
        builder.show();
    }
}
