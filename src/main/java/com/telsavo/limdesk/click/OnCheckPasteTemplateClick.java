/*
 * Fills the post field with a chosen response template and closes both dialogs that led to the
 * choice.
 */
package com.telsavo.limdesk.click;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.telsavo.limdesk.classes.ResponseTemplate;

import java.util.ArrayList;

public class OnCheckPasteTemplateClick implements AdapterView.OnItemClickListener {

    ArrayList<ResponseTemplate> responseTemplates;
    EditText postContent;
    AlertDialog firstAlert;
    AlertDialog secondAlert;

    OnCheckPasteTemplateClick(AlertDialog firstAlert, AlertDialog secondAlert, EditText postContent, ArrayList<ResponseTemplate> responseTemplates)
    {
        this.firstAlert = firstAlert;
        this.secondAlert = secondAlert;
        this.postContent = postContent;
        this.responseTemplates = responseTemplates;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes responseTemplates directly, so the list must be in the same
        // order as the rows. setText replaces any text already typed.
        postContent.setText(this.responseTemplates.get(position).getContent());
        firstAlert.dismiss();
        // Both dialogs are dismissed without a null check, so the constructor must be given two of
        // them.
        secondAlert.dismiss();
    }

}
