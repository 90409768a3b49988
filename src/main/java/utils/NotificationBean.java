/*
 * Builds a notification from the remote_view layout that opens HomePageActivity when tapped and
 * clears itself afterwards.
 */
package utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.prirarex.panyun.HomePageActivity;
import com.prirarex.panyun.R;

public class NotificationBean extends Notification {

    private Context mContext;


    public NotificationBean(Context context, int icon,
                            CharSequence tickerText, long when) {
        super(icon, tickerText, when);
        this.mContext = context;

        // Assigning the flag, rather than OR-ing it in, leaves auto-cancel as the only flag set.
        flags = Notification.FLAG_AUTO_CANCEL;
        RemoteViews mRemoteView = new RemoteViews(mContext.getPackageName(),
                R.layout.remote_view);
        contentView = mRemoteView;
        Intent intent = new Intent(mContext, HomePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every instance reuses and updates the same
        // pending intent.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        contentIntent = pIntent;
    }

}
