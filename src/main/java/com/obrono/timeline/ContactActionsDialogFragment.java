/*
 * Dialog offering actions on one contact entry: calling, messaging, adding as a contact, sharing
 * and deleting the exported entry. newInstance packs the values into an argument Bundle, and
 * onCreateDialog reads them back and shows a list built from a string array. onItemClick picks the
 * action by row index. Calling and messaging need a device with an IMEI, adding needs a phone
 * number, sharing needs a phone number or an email, and deleting posts a bus event.
 */
package com.obrono.timeline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;

public class ContactActionsDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Bundle keys shared by newInstance and onCreateDialog; the two must stay in step.
     */
    private static final String EXTRA_FIRST_NAME = "first";
    private static final String EXTRA_LAST_NAME = "last";
    private static final String EXTRA_PHONE = "phone";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_MILLIS = "millis";
    private static final String EXTRA_FILE_TYPE = "file_type";
    private static final String EXTRA_CALLS_TYPE = "calls_type";

    private String mFullName = "";
    private String mFirstName;
    private String mLastName;
    private String mPhone;
    private String mEmail;
    private String mId;
    private String mFileType;
    private String mCallsType;
    private long mMillis;
    boolean mHasSimCard = false;

    /**
     * Passes the values through setArguments, so they come back from the argument Bundle when the
     * framework recreates the fragment.
     */
    public static ContactActionsDialogFragment newInstance(String firstName, String lastName, String number, String email, String id, long millis, String fileType, String callsType) {
        ContactActionsDialogFragment frag = new ContactActionsDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_FIRST_NAME, firstName);
        args.putString(EXTRA_LAST_NAME, lastName);
        args.putString(EXTRA_PHONE, number);
        args.putString(EXTRA_EMAIL, email);
        args.putString(EXTRA_ID, id);
        args.putLong(EXTRA_MILLIS, millis);
        args.putString(EXTRA_FILE_TYPE, fileType);
        args.putString(EXTRA_CALLS_TYPE, callsType);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An IMEI on the device is what counts as having a SIM card here.
        mHasSimCard = GSUtilities.bDeviceHasIMEICode(getActivity());
        mFirstName = getArguments().getString(EXTRA_FIRST_NAME);
        mLastName = getArguments().getString(EXTRA_LAST_NAME);
        mPhone = getArguments().getString(EXTRA_PHONE);
        mEmail = getArguments().getString(EXTRA_EMAIL);

        mId = getArguments().getString(EXTRA_ID);
        mMillis = getArguments().getLong(EXTRA_MILLIS);
        mFileType = getArguments().getString(EXTRA_FILE_TYPE);
        mCallsType = getArguments().getString(EXTRA_CALLS_TYPE);

        // A null first name leaves the empty start, and the last name is added with a leading
        // space. For example, null and Smith give " Smith", and two nulls give "".
        if(mFirstName!=null){
            mFullName = mFirstName;
        }
        if(mLastName!=null){
            mFullName += " "+mLastName;
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_contact_actions, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);

        String[] array = getResources().getStringArray(R.array.contactActions);

        // The last argument tells the adapter that the device lacks a SIM.
        ActionsAdapter adapter = new ActionsAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, array, !mHasSimCard);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.actions)
                .setView(view);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        // The row index follows the order of R.array.contactActions: 0 call, 1 message, 2 add
        // contact, 3 share, 4 delete.
        switch (position) {
            case 0:
                // Without a SIM, rows 0 and 1 return before the dismiss at the end, so the dialog
                // stays open.
                if (mHasSimCard) {
                    if (TextUtils.isEmpty(mPhone)) {
                        Toast.makeText(getActivity(), R.string.no_phone_number, Toast.LENGTH_LONG).show();
                        // With a SIM but no number, the toast is shown and the break still reaches
                        // the final dismiss.
                        break;
                    } else {
                        IntentUtils.sendCallIntent(getActivity(), mPhone);
                    }
                } else {
                    return;
                }
                break;
            case 1:
                if (mHasSimCard) {
                    IntentUtils.sendMessageIntent(getActivity(), mPhone);
                } else {
                    return;
                }
                break;
            case 2:
                // With no number, the toast is shown and the return keeps the dialog open.
                if (TextUtils.isEmpty(mPhone)) {
                    Toast.makeText(getActivity(), R.string.no_phone_number, Toast.LENGTH_LONG).show();
                    return;
                }
                IntentUtils.sendAddContactIntent(getActivity(), mFullName, mPhone, mEmail);
                getDialog().dismiss();
                break;
            case 3:
                // Sharing needs at least a phone number or an email. With neither, the dialog is
                // dismissed here and the method returns.
                if (TextUtils.isEmpty(mPhone) && TextUtils.isEmpty(mEmail)) {
                    Toast.makeText(getActivity(), R.string.no_phone_or_email, Toast.LENGTH_LONG).show();
                    getDialog().dismiss();
                    return;
                }
                IntentUtils.sendContactShareIntent(getActivity(), mFirstName, mLastName, mPhone, mEmail);
                break;
            case 4:
                // Posts the entry's id, file type, millis and calls type for whichever bus
                // subscriber handles the delete.
                BusProvider.getInstance().post(new EventDeleteDataExported(mId, mFileType, mMillis, mCallsType));
                break;
            default:
                break;
        }

        // Every path that breaks out of the switch, including unknown rows, ends by closing the
        // dialog.
        getDialog().dismiss();
    }
}
