package com.obrono.UI.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * A dialog of colour swatches in a grid; a tap reports the colour to the listener and closes it.
 * The selected colour is drawn with a ring.
 */
public class ColorPickerDialogDash extends DialogFragment {

    private static final String KEY_TITLE_ID = "title_id";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED_COLOR = "selected_color";
    private static final String KEY_COLUMNS = "columns";

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private OnColorSelectedListener mListener;

    public static ColorPickerDialogDash newInstance(int titleResId, int[] colors, int selectedColor, int columns) {
        ColorPickerDialogDash dialog = new ColorPickerDialogDash();
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_ID, titleResId);
        args.putIntArray(KEY_COLORS, colors);
        args.putInt(KEY_SELECTED_COLOR, selectedColor);
        args.putInt(KEY_COLUMNS, columns);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int[] colors = getArguments().getIntArray(KEY_COLORS);
        final int selectedColor = getArguments().getInt(KEY_SELECTED_COLOR);
        final int swatchSize = (int) (48 * getResources().getDisplayMetrics().density);
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(getArguments().getInt(KEY_COLUMNS));
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return colors.length;
            }

            @Override
            public Object getItem(int position) {
                return colors[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View swatch = convertView != null ? convertView : new View(parent.getContext());
                swatch.setLayoutParams(new GridView.LayoutParams(swatchSize, swatchSize));
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(colors[position]);
                if (colors[position] == selectedColor) {
                    circle.setStroke(swatchSize / 10, 0xFF000000);
                }
                swatch.setBackground(circle);
                return swatch;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onColorSelected(colors[position]);
                }
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(KEY_TITLE_ID))
                .setView(grid)
                .create();
    }
}
