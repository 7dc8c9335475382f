/*
 * Shows a dialog listing actions for one message and runs the one picked. newInstance stores the
 * name, body, phone, id and time in the fragment arguments. onCreateDialog reads them back along
 * with a SIM check, and onItemClick maps the row position to an intent, a clipboard copy or a
 * delete event on the bus.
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

public class MessageActionsDialogFragment extends DialogFragment implements
        AdapterView.OnItemClickListener {

    private static final String EXTRA_FULL_NAME = "first";
    private static final String EXTRA_MESSAGE_BODY = "body";
    private static final String EXTRA_PHONE = "phone";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_MILLIS = "millis";
    private String mName;
    private String mBody;
    private String mPhone, mId;
    private long mMillis;
    boolean mHasSimCard = false;

    /**
     * The values go into the arguments Bundle, not fields, so they survive the fragment being
     * recreated.
     */
    public static MessageActionsDialogFragment newInstance(String fullName,
            String body, String phone, String id, long millis) {
        MessageActionsDialogFragment frag = new MessageActionsDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_FULL_NAME, fullName);
        args.putString(EXTRA_MESSAGE_BODY, body);
        args.putString(EXTRA_PHONE, phone);
        args.putString(EXTRA_ID, id);
        args.putLong(EXTRA_MILLIS, millis);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Checked again each time the dialog is built; its inverse is passed as the adapter's last
        // argument.
        mHasSimCard = GSUtilities.bDeviceHasIMEICode(getActivity());
        mName = getArguments().getString(EXTRA_FULL_NAME);
        mBody = getArguments().getString(EXTRA_MESSAGE_BODY);
        mPhone = getArguments().getString(EXTRA_PHONE);
        mId = getArguments().getString(EXTRA_ID);
        mMillis = getArguments().getLong(EXTRA_MILLIS);

        View layout = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_contact_actions, null);
        ListView listView = (ListView) layout.findViewById(R.id.listView);
        String[] array = getResources().getStringArray(R.array.messageActions);
        ActionsAdapter adapter = new ActionsAdapter(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1, array,
                !mHasSimCard);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.actions).setView(layout);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions follow R.array.messageActions; rows 0 and 1 need the SIM flag, and rows 0 and
        // 2 need a phone number.
        switch (position) {
        case 0:
            // Without the SIM flag the click is ignored and the dialog stays open; with the flag
            // but no number, a toast shows and the dialog closes.
            if (mHasSimCard) {
                if (TextUtils.isEmpty(mPhone)) {
                    Toast.makeText(getActivity(), R.string.no_phone_number,
                            Toast.LENGTH_LONG).show();
                    getDialog().dismiss();
                    return;
                }
                IntentUtils.sendCallIntent(getActivity(), mPhone);
            } else
                return;
            break;
        case 1:
            if (mHasSimCard)
                IntentUtils.sendMessageIntent(getActivity(), mPhone);
            else
                return;
            break;
        case 2:
            if (TextUtils.isEmpty(mPhone)) {
                Toast.makeText(getActivity(), R.string.no_phone_number,
                        Toast.LENGTH_LONG).show();
                getDialog().dismiss();
                return;
            }
            IntentUtils.sendAddContactIntent(getActivity(), mName, mPhone, "");
            break;
        case 3:
            IntentUtils.shareMessage(getActivity(), mBody);
            break;
        case 4:
            // A null body is skipped, yet the dialog still closes below.
            if (mBody != null)
                TimelineUtility.copyToClipboard(mBody, getActivity());
            break;
        case 5:
            // Only posts the event with the message id, type "2", the time and an empty calls
            // type; the dialog deletes nothing itself.
            BusProvider.getInstance().post(new EventDeleteDataExported(mId,"2",mMillis, ""));
            break;
  
        }
        getDialog().dismiss();
    }
  
}
