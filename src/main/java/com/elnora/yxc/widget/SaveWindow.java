/*
 * Shows a share item's title and content in a bottom popup, and its button writes that content to
 * a new text file in the app's private files dir. init must run before show or dismiss, because it
 * inflates the layout, keeps both text views and creates the PopupWindow. isShowing alone
 * tolerates a missing init. save reads the text currently shown, which is what the last show call
 * set.
 */
package com.elnora.yxc.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ckr.common.util.ToastUtil;
import com.elnora.yxc.R;
import com.elnora.yxc.web.interaction.HybridPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the page's share content at the bottom of the screen with a save action that writes it
 * to a text file in the app's files dir.
 */
public class SaveWindow {

    private final Activity activity;
    private PopupWindow popupWindow;
    private TextView tvTitle;
    private TextView tvContent;

    public SaveWindow(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the window; root is the parent the content view is inflated for, or null.
     */
    public void init(ViewGroup root) {
        View view = LayoutInflater.from(activity).inflate(R.layout.window_save, root, false);
        tvTitle = view.findViewById(R.id.tv_save_title);
        tvContent = view.findViewById(R.id.tv_save_content);
        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Full width and wrapped height; the final true makes the popup focusable, so it takes key
        // input such as back.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void show(View anchor, HybridPlugin.ShareContent content) {
        tvTitle.setText(content.title);
        tvContent.setText(content.content);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private void save() {
        // The millisecond timestamp gives each save its own name, share_<millis>.txt; two saves in
        // one millisecond would share a file.
        File file = new File(activity.getFilesDir(), "share_" + System.currentTimeMillis() + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as UTF-8 bytes; on an IOException only the failure toast shows and the
            // window stays open.
            out.write(tvContent.getText().toString().getBytes("UTF-8"));
            ToastUtil.toast(activity.getString(R.string.save_window_saved, file.getPath()));
            dismiss();
        } catch (IOException e) {
            ToastUtil.toast(R.string.save_window_failed);
        }
    }
}
