package app.ui.dialog;

import android.view.View;

public final class TagSaveListener implements View.OnClickListener {
    public final TagEditorDialog.TagEditor.TagEditorHolder holder;

    public TagSaveListener(TagEditorDialog.TagEditor.TagEditorHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // Forwards to the editor with the holder's e() value and false.
        TagEditorDialog.TagEditor.onItemClick(holder.editor, holder.e(), false);
    }
}
