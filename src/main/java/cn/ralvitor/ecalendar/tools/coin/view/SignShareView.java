/*
 * Builds a share card for a daily sign-in from a fixed layout. The constructor inflates the layout
 * and caches its child views. bindData then fills them from a ShareData value: a poster image,
 * texts, an invite code, an 80dp QR code, and a month label and day taken from a packed date. The
 * caller takes the filled view from getRootView.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.BarcodeUtils;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

public class SignShareView {

    private View rootView;
    private Context context;
    private ETNetworkImageView posterImage;
    private ImageView qrCodeImage;
    private TextView monthText;
    private TextView dateText;
    private TextView signText;
    private TextView titleText;
    private TextView descText;
    private TextView inviteCodeText;

    public SignShareView(Context context) {
        this.context = context;
        // Inflated with no parent, so the card stays detached until the caller attaches it or
        // draws it.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_sign_task_share, null, false);
        initViews();
    }

    public View getRootView() {
        return rootView;
    }

    private void initViews() {
        posterImage = rootView.findViewById(R.id.image);
        qrCodeImage = rootView.findViewById(R.id.img_code);
        monthText = rootView.findViewById(R.id.tv_month);
        dateText = rootView.findViewById(R.id.tv_date);
        signText = rootView.findViewById(R.id.tv_sign);
        titleText = rootView.findViewById(R.id.tv_title);
        descText = rootView.findViewById(R.id.tv_desc);
        inviteCodeText = rootView.findViewById(R.id.tv_invite_code);
    }

    /**
     * Fields are set in order, and the date parsing comes last inside its own try. A badly formed
     * date leaves only the month and day texts unset; everything above is already bound.
     */
    public void bindData(ShareData shareData) {
        posterImage.setImageUrl(shareData.imageUrl);
        signText.setText(shareData.signText);
        titleText.setText(shareData.title);
        descText.setText(shareData.description);
        inviteCodeText.setText("" + shareData.inviteCode);
        // The QR bitmap is square, 80dp on each side converted to pixels for this device.
        int qrSize = CommonUtils.dpToPx(context, 80.0F);
        qrCodeImage.setImageBitmap(BarcodeUtils.createQrCode(shareData.qrContent, qrSize, qrSize));

        try {
            // The int is read as a digit string: characters 4 and 5 give the month and the rest
            // gives the day. For an eight-digit value ending in 0315, the month is 3 and the day
            // text is "15".
            String dateStr = "" + shareData.date;
            int month = Integer.parseInt(dateStr.substring(4, 6));
            monthText.setText(monthName(month));
            dateText.setText(dateStr.substring(6));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps months 1 to 12 to fixed labels and returns an empty string for any other value, so an
     * out-of-range month blanks the month text.
     */
    private String monthName(int month) {
        String name = "";
        switch (month) {
            case 1:
                name = "\u4e00\u6708";
                break;
            case 2:
                name = "\u4e8c\u6708";
                break;
            case 3:
                name = "\u4e09\u6708";
                break;
            case 4:
                name = "\u56db\u6708";
                break;
            case 5:
                name = "\u4e94\u6708";
                break;
            case 6:
                name = "\u516d\u6708";
                break;
            case 7:
                name = "\u4e03\u6708";
                break;
            case 8:
                name = "\u516b\u6708";
                break;
            case 9:
                name = "\u4e5d\u6708";
                break;
            case 10:
                name = "\u5341\u6708";
                break;
            case 11:
                name = "\u5341\u4e00\u6708";
                break;
            case 12:
                name = "\u5341\u4e8c\u6708";
                break;
        }

        return name;
    }

    /**
     * Plain data holder filled by the caller. date must follow the packed digit layout that
     * bindData parses.
     */
    public static class ShareData{
        public int date;
        public String title;
        public String subtitle;
        public String description;
        public String qrContent;
        public String imageUrl;
        /**
         * Shown through string concatenation, so the number appears in full decimal form.
         */
        public long inviteCode;
        public String signText;
    }
}
