package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.charging.ChargingReceiverTest;
import cn.ralvitor.ecalendar.tools.notebook.AddressSelectActivityTest;

@RunWith(RobolectricTestRunner.class)
public class SelectLocalPicturesActivityTest {

    static String photoPath;

    /** The device's media store, holding one photo in the folder "Camera". */
    public static class Photos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                switch (column) {
                    case "bucket_display_name": row.add("Camera"); break;
                    case "_data": row.add(photoPath); break;
                    case "_display_name": row.add("beach.jpg"); break;
                    case "_id": row.add(7L); break;
                    case "orientation": row.add(90); break;
                    default: row.add(column.startsWith("COUNT") ? 1 : 0);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aTappedPhotoIsReturnedWhenOnlyOneIsWanted() throws Exception {
        // As the picture step of the profile page asks for one photo.
        SelectLocalPicturesActivity activity = openWithOnePhoto(new Intent(RuntimeEnvironment.getApplication(), SelectLocalPicturesActivity.class)
                .putExtra("only", true).putExtra("imagesNum", 0).putExtra("canselectPicNums", 9));
        GridView grid = activity.findViewById(R.id.gridView1);
        // The bar holds the back button, the folder's name and 确定 on one row, the picture grid under it.
        Rect back = StartTest.shownAt(activity, activity.findViewById(R.id.button_back)),
                folder = StartTest.shownAt(activity, activity.findViewById(R.id.textView2)), ok = StartTest.shownAt(activity, activity.findViewById(R.id.textView_title));
        assertTrue(back + " " + folder + " " + ok, back.right <= folder.left && folder.right <= ok.left && folder.top < back.bottom
                && ok.top < back.bottom && StartTest.shownAt(activity, grid).top >= back.bottom);
        assertFalse(activity.findViewById(R.id.ll_set_permission).isShown());
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Collections.singletonList(photoPath), result.getStringArrayListExtra("pictures"));
        assertEquals(Collections.singletonList(90), result.getIntegerArrayListExtra("orientation"));
    }

    @Test
    public void theFirstPhotoPickedForAPostReadsAsItsCoverOnItsOwnGround() throws Exception {
        // As 选图片 of the post screen asks (through DealImageActivity).
        SelectLocalPicturesActivity activity = openWithOnePhoto(new Intent(RuntimeEnvironment.getApplication(), SelectLocalPicturesActivity.class)
                .putExtra("isFromPublish", true).putExtra("canselectPicNums", 9));
        GridView grid = activity.findViewById(R.id.gridView1);
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);

        TextView cover = grid.getAdapter().getView(last, null, grid).findViewById(R.id.tv_cover);
        assertTrue(cover.getVisibility() == View.VISIBLE && "封面".contentEquals(cover.getText()) && cover.getBackground() != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withoutStorageAllowedThePickerOffersToOpenTheAppsSettings() throws Exception {
        SelectLocalPicturesActivity activity = Robolectric.buildActivity(SelectLocalPicturesActivity.class).setup().get();
        View open = activity.findViewById(R.id.ll_set_permission);
        StartTest.writeScreen(activity, "pictures-no-permission");
        String words = ChargingReceiverTest.texts(activity.findViewById(R.id.ll_no_permission));
        assertTrue(words, words.contains("存储权限") && ChargingReceiverTest.texts(open).contains("去授权"));
        StartTest.assertOnScreen(activity, open);
        AddressSelectActivityTest.settingsInstalled();
        open.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Opens the picker as started, on a phone holding one photo, once its grid lists the photo. */
    private static SelectLocalPicturesActivity openWithOnePhoto(Intent start) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        photoPath = photo.getPath();
        Robolectric.setupContentProvider(Photos.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelectLocalPicturesActivity activity = Robolectric.buildActivity(SelectLocalPicturesActivity.class, start).setup().get();
        GridView grid = activity.findViewById(R.id.gridView1);
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() < 2); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
