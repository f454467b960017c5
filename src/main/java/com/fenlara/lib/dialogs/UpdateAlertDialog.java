/*
 * A full dialog fragment for app updates. It inflates the update layout and passes the view and
 * host activity to UpdateDialogPresenter's builder. The static show creates and shows it under the
 * "UpdateDialog" tag.
 */
package com.fenlara.lib.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenlara.lib.R;
import com.fenlara.lib.dialogs.presenters.UpdateDialogPresenter;

public class UpdateAlertDialog extends DialogFragment {

  public static UpdateAlertDialog newInstance() {
    return new UpdateAlertDialog();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The style must be set here in onCreate, before the dialog is built, for the M2ADialogTheme
    // to apply.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.M2ADialogTheme);
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
    View result = inflater.inflate(R.layout.update_dialog, parent);
    init(result);
    return result;
  }

  private void init(View dialog) {
    // The built presenter is not kept by this fragment.
    new UpdateDialogPresenter.Builder().build(getActivity(), dialog);
  }

  /**
   * Returns null and shows nothing for a null activity. Otherwise it returns the fragment, which
   * the manager shows through a transaction that is committed asynchronously.
   */
  public static DialogFragment show(FragmentActivity activity) {
    DialogFragment result = null;
    if (activity != null) {
      FragmentManager fragmentManager = activity.getSupportFragmentManager();
      DialogFragment fragment = UpdateAlertDialog.newInstance();
      fragment.show(fragmentManager, "UpdateDialog");
      result = fragment;
    }
    return result;
  }

  private static final String TAG = UpdateAlertDialog.class.getName();
}
