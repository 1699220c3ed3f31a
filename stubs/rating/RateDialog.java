// Stand-in for the rate-me dialog library the app calls as rating.RateDialog (not among the
// libraries the build can have): a dialog, built in code, with a title, a message, five stars and
// submit/close buttons in the accent colour.
package rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RateDialog {
    /**
     * Shows the dialog. Close closes it; submit shows the thanks text in place of the stars and
     * closes the dialog autoHideSeconds later.
     */
    public static void show(final Activity activity, String title, String message, String submitText,
                            String closeText, final String thanksText, int accentColor, final int autoHideSeconds) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(accentColor);
        layout.addView(titleView);

        final TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(messageView);

        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(accentColor));
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        final LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        Button close = new Button(activity);
        close.setText(closeText);
        close.setOnClickListener(v -> dialog.dismiss());
        buttons.addView(close);
        Button submit = new Button(activity);
        submit.setText(submitText);
        submit.setTextColor(accentColor);
        submit.setOnClickListener(v -> {
            messageView.setText(thanksText);
            ratingBar.setVisibility(View.GONE);
            buttons.setVisibility(View.GONE);
            messageView.postDelayed(() -> {
                if (dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                }
            }, Math.max(autoHideSeconds, 0) * 1000L);
        });
        buttons.addView(submit);
        layout.addView(buttons);

        dialog.setContentView(layout);
        dialog.show();
    }
}
