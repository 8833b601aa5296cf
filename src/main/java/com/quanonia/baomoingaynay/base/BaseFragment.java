/*
 * Base for fragments that enables their options menu and supplies shared helpers. These cover
 * logging, toasts, a progress dialog, restarting the app and setting menu item visibility by
 * screen name. The OnUIThread helpers may be called from background threads, since each posts its
 * work to the activity's UI thread. They do nothing when the fragment has no activity. The show
 * and dismiss dialog helpers share one progressDialog field, so each show should be followed by a
 * dismiss before the next show.
 */
package com.quanonia.baomoingaynay.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.quanonia.baomoingaynay.R;

public class BaseFragment extends Fragment {

    /**
     * Only the most recent dialog is kept; a second show replaces the reference, and the first
     * dialog can no longer be closed through dismissProgressDialogOnUIThread.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the host would not call this fragment's menu callbacks, so showMenu would
        // have no menu to adjust.
        setHasOptionsMenu(true);
    }

    public void showLog(String message) {
        Log.d("appdebug", message);
    }

    public void showToast(String message) {
        try {
            // After the fragment is detached, getActivity returns null, and the resulting
            // exception is caught and printed instead of crashing.
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showToastOnUIThread(final String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment can detach between posting and running, so getActivity is
                    // called again here and any failure is caught.
                    try {
                        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    public void showProgressDialogOnUIThread(final String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A new dialog is built on every call and bound to the current activity.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(message);
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    public void dismissProgressDialogOnUIThread() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Dismissing only a showing dialog keeps a repeat call, or a call with no
                        // prior show, from doing anything.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    public void restartApp() {
        // Gets the package's launch intent; FLAG_ACTIVITY_CLEAR_TOP closes activities above an
        // existing instance of the launch activity when it is started.
        Intent i = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void showMenu(Menu menu, String fragmentName) {
        try {
            // The saved text size defaults to 20, and the zoom icon acts as a toggle: a stored 20
            // shows ic_add, while any other value, such as 24, shows ic_remove.
            int textSize = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getInt("setting_textsize", 20);
            menu.findItem(R.id.btnZoom).setIcon(getResources().getDrawable(textSize == 20 ? R.drawable.ic_add : R.drawable.ic_remove));

            int mChoice;
            // Screen names map to a small code; an unknown name gives -1, which changes no items.
            switch (fragmentName) {
                case "main":
                    mChoice = 0;
                    break;
                case "viewArc":
                    mChoice = 1;
                    break;
                case "listSavedArc":
                    mChoice = 2;
                    break;

                case "listHistoryArc":
                    mChoice = 3;
                    break;
                case "viewSavedArcFragment":
                    mChoice = 4;
                    break;
                default:
                    mChoice = -1;

            }

            switch (mChoice) {
                case 0:
                    // Items are only ever switched on here, except btnSave in case 4, so any item
                    // not named keeps the visibility it already has in the menu.
                    menu.findItem(R.id.btnRefresh).setVisible(true);
                    break;
                case 1:
                    menu.findItem(R.id.btnSave).setVisible(true);
                    menu.findItem(R.id.btnShare).setVisible(true);
                    menu.findItem(R.id.btnZoom).setVisible(true);
                    break;
                case 2:
                    menu.findItem(R.id.btnDeleteSavedArc).setVisible(true);
                    break;
                case 3:
                    break;
                case 4:
                    // The viewSavedArcFragment screen hides save explicitly, so a save button left
                    // visible by an earlier screen does not show here.
                    menu.findItem(R.id.btnSave).setVisible(false);
                    menu.findItem(R.id.btnZoom).setVisible(true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }

    }
}
