/*
 * Gives Saripaar validation an EditText's current text as a String, clearing any error left on the
 * field before reading it.
 */
package com.obrono.UI.Adapter;

import com.mobsandgeeks.saripaar.adapter.ViewDataAdapter;
import com.mobsandgeeks.saripaar.exception.ConversionException;
import com.rey.material.widget.EditText;

public class EditTextViewDataAdapter implements ViewDataAdapter<EditText, String> {
	@Override
	public String getData(EditText view) throws ConversionException {
        view.setError(null);

        return view.getText().toString();
	}
}
