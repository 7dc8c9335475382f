package com.obrono.intelli.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.utility.SharedPrefUtil;

/**
 * Tells the user once that text in their photos (OCR) can be searched; OK marks it as shown.
 */
public class OCRFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.ocr_dialog_title)
                .setMessage(R.string.ocr_dialog_message)
                .setPositiveButton(R.string.general_OK, (dialog, which) -> {
                    SharedPrefUtil.setShowOCRDialogBool(requireContext(), true);
                    dismiss();
                })
                .create();
    }
}
