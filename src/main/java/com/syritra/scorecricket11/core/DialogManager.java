/*
 * Shows app dialogs through a fragment manager, keeping at most one loading dialog and one error
 * or info dialog on screen. A loading request made while one is showing is queued, and dismissing
 * the loading dialog shows the next queued one. Error and info requests made while one is up are
 * dropped until dismissDialog is called for either type.
 */
package com.syritra.scorecricket11.core;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.syritra.scorecricket11.ui.fragments.ErrorDialogFragment;
import com.syritra.scorecricket11.ui.fragments.LoadingDialogFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Shows one loading dialog and one error or info dialog at a time; the error or info dialog is
 * backed by a single reused fragment.
 */
public class DialogManager {
    public enum DialogType{
        k_eLoading,
        k_eError,
        k_eInfo
    }

    LoadingDialogFragment _loadingDialog;
    ErrorDialogFragment _errDialog;
    /**
     * Not read or written by any method of this class.
     */
    List<String> _pendingLoads = new ArrayList<String>();
    String TAG = DialogManager.class.getSimpleName();
    /**
     * Loading requests waiting for the current loading dialog to be dismissed, each with its own
     * fragment manager.
     */
    Queue<PendingLoading> _loadingQ = new LinkedList<>();
    boolean _isLoading = false;
    boolean _showingDialog = false;

    class PendingLoading{

        PendingLoading(FragmentManager fm, String msg){
            _fm = fm;
            _message = msg;
        }
        FragmentManager _fm;
        String _message;
    }


    public void showDialog(DialogType type, FragmentManager fm, String title, String message){
        switch (type){
            case k_eLoading:
                showLoading(fm, message);
                break;
            case k_eError:
            case k_eInfo:
                showError(fm, title, message);
                break;
        }
    }

    /**
     * The listener is set even when showError returned early, so it replaces the listener on the
     * dialog already showing.
     */
    public void showDialog(DialogType type, FragmentManager fm, String title, String message, View.OnClickListener cl){
        switch (type){
            case k_eLoading:
                showDialog(type, fm, title, message);
                break;
            case k_eError:
            case k_eInfo:
                showDialog(type, fm, title, message);
                _errDialog.setOnClickListener(cl);
                break;
        }
    }

    public void dismissDialog(DialogType type){
        switch (type){
            case k_eLoading: {
                Log.v(TAG, "DismissLoadingDialog");
                // When no loading dialog was ever shown, nothing happens and the queue is not
                // drained.
                if (_loadingDialog != null){
                    _isLoading = false;
                    // A reply may arrive after the host has saved its state.
                    _loadingDialog.dismissAllowingStateLoss();
                    if (_loadingQ.size() > 0){
                        // Only the next queued request is shown; it sets _isLoading again, so the
                        // rest wait for the following dismiss.
                        PendingLoading pl = _loadingQ.remove();
                        showLoading(pl._fm, pl._message);
                    }
                }
                break;
            }
            case k_eError:
            case k_eInfo:
                _showingDialog = false;
                break;
        }
    }

    void showError(FragmentManager fm, String title, String message){
        // While the flag is set, new errors and info messages are ignored, not queued.
        if (_showingDialog)
            return;
        _showingDialog=true;
        if (_errDialog == null)
            _errDialog = ErrorDialogFragment.newInstance(null,null);

        showDialogFragment(_errDialog,fm, "error-fragment");
        _errDialog.setMessage(message);
        _errDialog.setTitle(title);
    }

    void showLoading(FragmentManager fm, String message){
        Log.v(TAG, "ShowLoading: "+message);
        if (_isLoading){
            // Only the queue head is compared. Example: with "A" showing, "B" is queued; a second
            // "B" matches the head and is skipped; then "A" differs from the head "B" and is
            // queued.
            if (_loadingQ.size() == 0 || _loadingQ.peek()._message.compareTo(message) != 0)
                _loadingQ.add(new PendingLoading(fm, message));
            return;
        }
        
        _isLoading = true;
        // A fresh fragment each time: the dismissed one may still be leaving its manager.
        _loadingDialog = LoadingDialogFragment.newInstance(null,null);

        _loadingDialog.setMessage(message);
        showDialogFragment(_loadingDialog, fm, "loading-dialog-fragment");
    }

    void showDialogFragment(DialogFragment f, FragmentManager fm, String tag){
        FragmentTransaction ft = fm.beginTransaction();
        // Any fragment left under the same tag is removed in the same transaction, so the tag maps
        // to one fragment.
        Fragment oldF = fm.findFragmentByTag(tag);
        if (oldF != null)
            ft.remove(oldF);
        ft.add(f, tag);
        // A reply may show a dialog after the host has saved its state, which commit rejects.
        ft.commitAllowingStateLoss();
    }

}
