/*
 * Builds a small inflated row that shows a message timestamp in relative form. setTime passes
 * epoch milliseconds to formatTime. formatTime compares the timestamp's calendar date with today
 * and yesterday in the default time zone. Today's timestamps show only the time, and yesterday's
 * show a localized prefix plus the time. Other dates in the current year show month, day and time,
 * and dates in any other year also show the year.
 */
package cn.ralvitor.ecalendar.tools.life.message.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.story.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MessageTimeView {
    private Context context;
    private View rootView;
    private TextView timeView;

    public View getRootView() {
        return rootView;
    }

    public MessageTimeView(Context context){
        this.context = context;
        initViews();
    }
    private void initViews(){
        rootView = LayoutInflater.from(context).inflate(R.layout.view_private_msg_time, null);
        timeView = rootView.findViewById(R.id.tv_time);
    }

    public void setTime(long time){
        timeView.setText(formatTime(time));
    }

    private String formatTime(long timeStamp){
        // Each array holds year, zero-based month and day of month, so dates are matched field by
        // field rather than by millisecond ranges.
        int[] today = new int[3];
        int[] yesterday = new int[3];
        int[] time = new int[3];
        Calendar calendar = Calendar.getInstance();
        today[0]= calendar.get(Calendar.YEAR);
        today[1] = calendar.get(Calendar.MONTH);
        today[2] = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.add rolls over month and year boundaries, so on 1 January yesterday becomes 31
        // December of the previous year.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        yesterday[0] = calendar.get(Calendar.YEAR);
        yesterday[1] = calendar.get(Calendar.MONTH);
        yesterday[2]= calendar.get(Calendar.DAY_OF_MONTH);

        // The same Calendar is reused for the message time; today's and yesterday's fields were
        // already copied out, so overwriting it is harmless.
        calendar.setTimeInMillis(timeStamp);
        time[0] = calendar.get(Calendar.YEAR);
        time[1] = calendar.get(Calendar.MONTH);
        time[2] = calendar.get(Calendar.DAY_OF_MONTH);

        // 0 means today, 1 yesterday and 2 any other date; only 1 changes the output, by adding
        // the prefix.
        int pattern = 2;
        SimpleDateFormat format;
        if(today[0]== time[0] && today[1]== time[1] && today[2]== time[2]){
            pattern = 0;
            format = new SimpleDateFormat("HH:mm");
        }else if(yesterday[0] == time[0] && yesterday[1] == time[1] && yesterday[2]== time[2]) {
            pattern = 1;
            format = new SimpleDateFormat("HH:mm");
        } else{
            // For example, 5 March at 14:30 in the current year gives "03-05 14:30", and the same
            // moment in another year gives "yyyy-03-05 14:30" with that year filled in.
            if(time[0]==today[0]){
                format = new SimpleDateFormat("MM-dd HH:mm");
            }else{
                format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            }
        }
        if(pattern == 1){
            return context.getString(R.string.yesterday) + " " + format.format(new Date(timeStamp));
        }else{
            return format.format(new Date(timeStamp));
        }
    }
}
