/*
 * Shows a confirmation dialog whose texts are chosen by a numeric kind, passed through arguments
 * together with a name shown on its own line. newInstance stores both values, and onViewCreated
 * reads them, fills the header, message and sub-message, and themes the views. It also wires the
 * two buttons to DialogCancelListener and DialogDismissListener, each built with this dialog. The
 * confirm callback is held in listener and cleared on destroy.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.artwork.ThemeUtils;
import app.ui.handler.AnimatedDialogFragment;

import com.peldero.frannyplayer.R;

public class DeleteConfirmDialog extends AnimatedDialogFragment {
    /**
     * Cleared in onDestroy, so the dialog stops referencing the caller's callback once it is gone.
     */
    public ConfirmCallback listener;
    public int what;
    public String name;

    public interface ConfirmCallback { void onConfirm(); }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    public static DeleteConfirmDialog newInstance(int what, String name) {
        DeleteConfirmDialog dialog = new DeleteConfirmDialog();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putInt("what", what);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_delete, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Without arguments what stays 0, so no case matches and every text stays empty.
            what = getArguments().getInt("what");
            name = getArguments().getString("name");
        }
        String header = "", msg = "", subMsg = "";
        // Kinds 100 to 102 fill all three texts, 103 leaves the sub-message empty, and any other
        // kind leaves all three empty.
        switch (what) {
            case 100:
                header = getString(R.string.alert_dialog_block_file_header);
                msg = getString(R.string.alert_dialog_block_file_msg);
                subMsg = getString(R.string.alert_dialog_block_file_sub_msg);
                break;
            case 101:
                // Only kind 101 reveals the warning image; the other kinds keep the visibility the
                // layout gives it.
                ImageView warningImage = view.findViewById(R.id.warning_image);
                if (warningImage != null) warningImage.setVisibility(View.VISIBLE);
                header = getString(R.string.alert_dialog_delete_file_header);
                msg = getString(R.string.alert_dialog_delete_file_msg);
                subMsg = getString(R.string.alert_dialog_delete_file_sub_msg);
                break;
            case 102:
                header = getString(R.string.alert_dialog_block_folder_header);
                msg = getString(R.string.alert_dialog_block_folder_msg);
                subMsg = getString(R.string.alert_dialog_block_folder_sub_msg);
                break;
            case 103:
                header = getString(R.string.alert_dialog_delete_playlist_header);
                msg = getString(R.string.alert_dialog_delete_playlist_msg);
                break;
        }
        TextView title = view.findViewById(R.id.title);
        if (title != null) title.setText(header);
        TextView message = view.findViewById(R.id.message);
        if (message != null) message.setText(msg);
        TextView tvName = view.findViewById(R.id.name);
        if (tvName != null) {
            tvName.setText(name);
            // The name color follows style mode: one value for mode 0 and another for any other
            // mode.
            tvName.setTextColor(ThemeUtils.getStyleMode() == 0 ? 0xff604dbf : 0xd0ffb400);
        }
        TextView subMessage = view.findViewById(R.id.sub_message);
        if (subMessage != null) {
            subMessage.setText(subMsg);
            // An empty sub-message collapses its view with GONE so it takes no space, as happens
            // for kind 103.
            if (subMsg.equals("")) subMessage.setVisibility(View.GONE);
        }
        Button btnOk = view.findViewById(R.id.button_ok);
        if (btnOk != null) btnOk.setOnClickListener(new DialogCancelListener(this));
        Button btnNo = view.findViewById(R.id.button_cancel);
        if (btnNo != null) btnNo.setOnClickListener(new DialogDismissListener(this));
        ThemeUtils.styleCard(view.findViewById(R.id.root));
        ThemeUtils.applyTextColor(title);
        ThemeUtils.applyTextColor(message);
        ThemeUtils.applyTextColor(subMessage);
        ThemeUtils.styleDivider(view.findViewById(R.id.line_top));
        ThemeUtils.styleButton(btnOk, true);
        ThemeUtils.styleButton(btnNo, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window sizing is left to the inherited applyDialogLayout.
        applyDialogLayout();
    }
}
