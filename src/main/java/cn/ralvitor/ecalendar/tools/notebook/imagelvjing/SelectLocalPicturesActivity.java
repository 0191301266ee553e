/*
 * Shows the device's images from MediaStore in a four-column grid, grouped into folders by bucket
 * name, and returns the chosen file paths with their rotation in degrees. The chosen items go back
 * as the "pictures" and "orientation" extras. Worker threads run the content-resolver queries and
 * post results to the main-thread handler as numbered messages. A picture list (code 15) is tagged
 * with the folder index it was built for, so a late result for another folder is dropped. Loaded
 * lists are kept in pictureCache, keyed by folder position, and both threads lock that map around
 * each use. The selection lives in two parallel lists plus each item's selected flag, and loading
 * waits for storage permission, which onResume checks again.
 */
package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.ActionEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.utils.NetworkUtils;
import cn.ralvitor.ecalendar.utils.PermissionCallback;
import cn.lannenia.story.R;

import com.nineoldandroids.view.ViewHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SelectLocalPicturesActivity extends EFragmentActivity
  implements View.OnClickListener
{
  /**
   * loadPictures reads column 0 as the path, column 4 as the id and column 5 as the orientation,
   * so this order has to stay as it is.
   */
  private static final String[] PROJECTION = { "_data", "_display_name", "latitude", "longitude", "_id", "orientation" };
  private ImageLoader imageLoader;
  private Cursor folderCursor;
  private LinearLayout completeLayout;
  private LinearLayout categoryLayout;
  private ListView folderListView;
  private TextView categoryText;
  private TextView confirmText;
  private LinearLayout noPermissionLayout;
  private LinearLayout setPermissionLayout;
  LayoutInflater inflater;
  ContentResolver contentResolver;
  private ETIconButtonTextView backButton;
  private TextView countText;
  private ETIconButtonTextView arrowView;
  private RelativeLayout headLayout;
  private FolderAdapter folderAdapter;
  private RelativeLayout rootLayout;
  private GridView gridView = null;
  private LoadingView loadingView = null;
  private ArrayList<PictureItem> pictures = new ArrayList<>();
  private ArrayList<FolderInfo> folders = new ArrayList<>();
  /**
   * Keys are positions in folders, with 0 for the all-pictures entry. Values hold only real
   * pictures, never the camera, paint or daily tiles, so a cached list can be reused and the tiles
   * prepended again.
   */
  private HashMap<Integer, ArrayList<PictureItem>> pictureCache = new HashMap<>();
  private PictureAdapter pictureAdapter = null;
  /**
   * -1 means no cap. Otherwise the cap counts existingImageCount as well as the pictures picked
   * here.
   */
  private int maxSelectCount = -1;
  /**
   * Index i of selectedPaths and of selectedOrientations describe the same picture. Every add and
   * remove touches both lists so they stay aligned.
   */
  private ArrayList<String> selectedPaths = new ArrayList<>();
  private ArrayList<Integer> selectedOrientations = new ArrayList<>();
  /**
   * Pixel height of one grid cell, computed in onCreate.
   */
  private int itemSize = 0;
  /**
   * Set to false while the grid flings and back to true when it settles or is dragged.
   * PictureAdapter uses it to defer image decoding.
   */
  private boolean canLoadImages = true;
  private boolean fromChat = false;
  private boolean singleSelect = false;
  private String currentFolderName = "";
  /**
   * Folder the grid should show. Handler code 15 compares this value with the arg1 of each result.
   */
  private int currentFolderIndex = 0;
  private int folderListHeight = 480;
  /**
   * Output file of the current camera capture. onActivityResult returns it on success, and
   * deleteCameraFile removes it on cancel.
   */
  private String cameraFilePath = "";
  /**
   * Images the caller already holds. They count toward maxSelectCount and shift the numbers shown
   * on selected cells.
   */
  private int existingImageCount = 0;
  private boolean hasPermission = true;
  /**
   * Both entry flags start false. When one is true, loadPictures adds the matching tile after the
   * camera tile in the all-pictures list.
   */
  private boolean showPaintEntry = false;
  private boolean fromPublish = false;
  private boolean showDailyEntry = false;
  /**
   * Created on the main thread, so every case below runs there. Codes: 2 folders ready, 3 refresh
   * folder rows, 5 camera unavailable toast, 6 start loading pictures, 14 show the loading view,
   * 15 picture list ready, 22 cancelled result.
   */
  Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      // The first code 2 creates and attaches the folder adapter. Later ones only refresh the
      // rows.
      case 2:
        if (SelectLocalPicturesActivity.this.folderAdapter == null)
        {
          SelectLocalPicturesActivity.this.folderAdapter = new FolderAdapter();
          SelectLocalPicturesActivity.this.folderListView.setAdapter(SelectLocalPicturesActivity.this.folderAdapter);
          break;
        }
        SelectLocalPicturesActivity.this.folderAdapter.notifyDataSetChanged();
        break;
      case 3:
        if (SelectLocalPicturesActivity.this.folderAdapter != null)
        {
          SelectLocalPicturesActivity.this.folderAdapter.notifyDataSetChanged();
        }
        break;
      case 5:
        CommonUtils.showToastCompat(SelectLocalPicturesActivity.this, SelectLocalPicturesActivity.this.getResources().getString(R.string.not_found_capture));
        break;
      // loadFolders sends this only after entry 0 is in folders, because loadPictures for index 0
      // reads folders.get(0).
      case 6:
        SelectLocalPicturesActivity.this.loadPictures();
        break;
      case 14:
        SelectLocalPicturesActivity.this.loadingView.setVisibility(View.VISIBLE);
        break;
      case 15:
        // A stale result is dropped. Example: the user taps folder 2 while folder 0 is still
        // loading. Folder 0's message arrives with arg1 0, which is not 2, so it is ignored and
        // the loading view stays until folder 2's result comes in.
        if (message.arg1 != SelectLocalPicturesActivity.this.currentFolderIndex)
          break;
        SelectLocalPicturesActivity.this.loadingView.setVisibility(View.GONE);
        // The grid's click handler indexes pictures by position, so pictures must be the same list
        // the adapter shows.
        SelectLocalPicturesActivity.this.pictures = (ArrayList<PictureItem>)message.obj;
        if (SelectLocalPicturesActivity.this.pictureAdapter == null)
        {
          SelectLocalPicturesActivity.this.pictureAdapter = new PictureAdapter();
          SelectLocalPicturesActivity.this.pictureAdapter.setItems(SelectLocalPicturesActivity.this.pictures);
          SelectLocalPicturesActivity.this.gridView.setAdapter(SelectLocalPicturesActivity.this.pictureAdapter);
          break;
        }
        SelectLocalPicturesActivity.this.pictureAdapter.setItems(SelectLocalPicturesActivity.this.pictures);
        SelectLocalPicturesActivity.this.pictureAdapter.notifyDataSetChanged();
        break;
      // Only sets the result. The activity is not finished here.
      case 22:
        SelectLocalPicturesActivity.this.setResult(RESULT_CANCELED);
        break;
      default:
        break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.activity_selectlocalpictures);
    // The extras are read before initViews, because the count label and the item click logic read
    // these fields.
    this.maxSelectCount = getIntent().getIntExtra("canselectPicNums", this.maxSelectCount);
    this.singleSelect = getIntent().getBooleanExtra("only", false);
    this.existingImageCount = getIntent().getIntExtra("imagesNum", 0);
    this.fromChat = getIntent().getBooleanExtra("fromChat", false);
    this.fromPublish = getIntent().getBooleanExtra("isFromPublish", false);
    this.contentResolver = getContentResolver();
    this.inflater = LayoutInflater.from(this);
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Four columns share the screen width less 3dp. Example: width 1080 at density 3 gives (1080 -
    // 9) / 4 = 267 px.
    this.itemSize = ((AppConstants.screenWidth - CommonUtils.dpToPx(getApplicationContext(), 3.0F)) / 4);
    // Two thirds of the screen height less 20dp. Example: 1920 px at density 3 gives (1920 - 60) *
    // 2 / 3 = 1240 px.
    this.folderListHeight = (int)((metrics.heightPixels - metrics.density * 20.0F) * 2.0F / 3.0F);
    this.imageLoader = ImageLoader.getInstance(getApplicationContext());
    initViews();
  }

  private void initViews()
  {
    this.rootLayout = ((RelativeLayout)findViewById(R.id.rl_root));
    applyGroupTheme(this.rootLayout);
    this.headLayout = ((RelativeLayout)findViewById(R.id.layout_head));
    this.countText = ((TextView)findViewById(R.id.textView1));
    this.confirmText = ((TextView)findViewById(R.id.textView_title));
    this.backButton = ((ETIconButtonTextView)findViewById(R.id.button_back));
    this.completeLayout = ((LinearLayout)findViewById(R.id.layout_complete));
    this.categoryLayout = ((LinearLayout)findViewById(R.id.layout_head_category));
    this.arrowView = ((ETIconButtonTextView)findViewById(R.id.iv_arrow));
    this.folderListView = ((ListView)findViewById(R.id.listView1));
    this.folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Name and index are set before loadPictures, which copies them when its thread starts.
        SelectLocalPicturesActivity.this.currentFolderName = SelectLocalPicturesActivity.this.folders.get(position).name;
        SelectLocalPicturesActivity.this.currentFolderIndex = position;
        if (SelectLocalPicturesActivity.this.folderAdapter != null)
          SelectLocalPicturesActivity.this.folderAdapter.notifyDataSetChanged();
        // Entry 0 gets a fixed "all" label. Other entries show their bucket name.
        if (SelectLocalPicturesActivity.this.currentFolderIndex == 0)
          SelectLocalPicturesActivity.this.categoryText.setText("全部");
        else
          SelectLocalPicturesActivity.this.categoryText.setText(SelectLocalPicturesActivity.this.currentFolderName);
        SelectLocalPicturesActivity.this.loadPictures();
        // Re-enables the grid and sets the arrow's rotation back to 0 once a folder is chosen.
        SelectLocalPicturesActivity.this.gridView.setEnabled(true);
        ViewHelper.setRotation(SelectLocalPicturesActivity.this.arrowView, 0.0F);
      }
    });
    this.categoryText = ((TextView)findViewById(R.id.textView2));
    this.backButton.setOnClickListener(this);
    this.gridView = ((GridView)findViewById(R.id.gridView1));
    // Before anything is picked, the label shows only the images the caller already has, or is
    // hidden when there are none.
    if (this.existingImageCount > 0)
    {
      this.countText.setVisibility(View.VISIBLE);
      if (-1 == this.maxSelectCount)
        this.countText.setText("(" + this.existingImageCount + ")");
      else
        this.countText.setText("(" + this.existingImageCount + ")");
    }
    else
    {
      this.countText.setVisibility(View.GONE);
    }
    this.loadingView = ((LoadingView)findViewById(R.id.loadingView1));
    this.completeLayout.setOnClickListener(this);
    // Stays disabled until the first picture is selected.
    this.completeLayout.setEnabled(false);
    this.noPermissionLayout = ((LinearLayout)findViewById(R.id.ll_no_permission));
    this.setPermissionLayout = ((LinearLayout)findViewById(R.id.ll_set_permission));
    this.setPermissionLayout.setOnClickListener(this);
    initGridView();
    CommonUtils.applyIconButtonStyle(this.backButton, this);
    CommonUtils.applyIconButtonStyle(this.arrowView, this);
    CommonUtils.applyTextViewStyle(this.categoryText, this);
    CommonUtils.applyTextViewStyle(this.countText, this);
    CommonUtils.applyTextViewStyle(this.confirmText, this);
    this.headLayout.setBackgroundColor(getResources().getColor(R.color.color_222222));
    if (this.fromChat)
      this.confirmText.setText("发送");
    else
      this.confirmText.setText("确定");
    // Without permission the notice is shown and nothing is queried. onResume loads the folders
    // once permission is granted.
    if (!checkStoragePermission())
    {
      this.noPermissionLayout.setVisibility(View.VISIBLE);
      this.hasPermission = false;
    }
    else
    {
      this.hasPermission = true;
      this.noPermissionLayout.setVisibility(View.GONE);
      loadFolders();
    }
  }

  /**
   * Returns false only when the checker reports the permission as not granted.
   */
  public boolean checkStoragePermission()
  {
    try
    {
      // Any exception from the check is treated as granted.
      int result = PermissionChecker.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
      if (result != PermissionChecker.PERMISSION_GRANTED)
        return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return true;
  }

  private void initGridView()
  {
    // Caps the folder list at the height computed in onCreate.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.folderListHeight);
    this.folderListView.setLayoutParams(layoutParams);
    this.gridView.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState)
      {
        // After a fling ends, the refresh redraws cells whose decoding was deferred, now with
        // loading allowed.
        if (scrollState == SCROLL_STATE_IDLE)
        {
          SelectLocalPicturesActivity.this.canLoadImages = true;
          if (SelectLocalPicturesActivity.this.pictureAdapter != null)
            SelectLocalPicturesActivity.this.pictureAdapter.notifyDataSetChanged();
        }
        else if (scrollState == SCROLL_STATE_FLING)
        {
          // images are not loaded while flinging
          SelectLocalPicturesActivity.this.canLoadImages = false;
        }
        else if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
        {
          SelectLocalPicturesActivity.this.canLoadImages = true;
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
      }
    });
    this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // position indexes pictures, where the entry tiles come first in the all-pictures folder.
        PictureItem item = SelectLocalPicturesActivity.this.pictures.get(position);
        // Camera tile: it posts an event and opens the camera if the camera and storage
        // permissions are both held. Otherwise it asks for them, and a denial shows a dialog that
        // cannot be dismissed and whose button opens the app settings.
        if (item.itemType == 1)
        {
          EventBus.getDefault().post(new ActionEvent("take_photo"));
          if ((NetworkUtils.checkPermission(SelectLocalPicturesActivity.this, "android.permission.CAMERA")) && (NetworkUtils.checkPermission(SelectLocalPicturesActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")))
          {
            SelectLocalPicturesActivity.this.openCamera();
          }
          else
          {
            NetworkUtils.requestPermissions(SelectLocalPicturesActivity.this, new PermissionCallback()
            {
              @Override
              public void onResult(boolean granted)
              {
                super.onResult(granted);
                if (granted)
                {
                  SelectLocalPicturesActivity.this.openCamera();
                }
                else
                {
                  NoticeDialog noticeDialog = new NoticeDialog(SelectLocalPicturesActivity.this);
                  noticeDialog.setCancelable(false);
                  noticeDialog.setCanceledOnTouchOutside(false);
                  noticeDialog.setCancelButtonVisible(false);
                  noticeDialog.setMessage("我们需要获取您的照相机权限,否则您可能无法正常使用示例应用");
                  noticeDialog.setPositiveButtonWithColor("确定", R.color.blue, new View.OnClickListener()
                  {
                    @Override
                    public void onClick(View view)
                    {
                      NetworkUtils.openAppSettings(SelectLocalPicturesActivity.this);
                    }
                  });
                  noticeDialog.show();
                }
              }
            }, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
          }
          // Tiles return early so they never enter the selection lists.
          return;
        }
        if (item.itemType == 2)
        {
          SelectLocalPicturesActivity.this.openFingerPaint();
          return;
        }
        if (item.itemType == 3)
        {
          SelectLocalPicturesActivity.this.openSundial();
          EventBus.getDefault().post(new ActionEvent("select_daily"));
          return;
        }
        // In single-select mode one tap adds the picture and finishes at once with the two lists
        // as the result.
        if (SelectLocalPicturesActivity.this.singleSelect)
        {
          SelectLocalPicturesActivity.this.selectedPaths.add(item.path);
          SelectLocalPicturesActivity.this.selectedOrientations.add(Integer.valueOf(item.orientation));
          Intent intent = new Intent();
          intent.putStringArrayListExtra("pictures", SelectLocalPicturesActivity.this.selectedPaths);
          intent.putIntegerArrayListExtra("orientation", SelectLocalPicturesActivity.this.selectedOrientations);
          SelectLocalPicturesActivity.this.setResult(RESULT_OK, intent);
          SelectLocalPicturesActivity.this.finish();
          return;
        }
        // The flag is flipped first and the lists follow it. If the cap refuses the add, the flag
        // is flipped back.
        item.selected = (!item.selected);
        SelectLocalPicturesActivity.this.pictureAdapter.notifyDataSetChanged();
        if (!item.selected)
        {
          // Deselecting finds the picture by path and removes index i from both lists so they stay
          // aligned.
          for (int i = 0; i < SelectLocalPicturesActivity.this.selectedPaths.size(); i++)
          {
            if (SelectLocalPicturesActivity.this.selectedPaths.get(i).equals(item.path))
            {
              SelectLocalPicturesActivity.this.selectedPaths.remove(i);
              SelectLocalPicturesActivity.this.selectedOrientations.remove(i);
              break;
            }
          }
        }
        else if (-1 == SelectLocalPicturesActivity.this.maxSelectCount)
        {
          SelectLocalPicturesActivity.this.selectedPaths.add(item.path);
          SelectLocalPicturesActivity.this.selectedOrientations.add(Integer.valueOf(item.orientation));
        }
        else if (SelectLocalPicturesActivity.this.maxSelectCount > SelectLocalPicturesActivity.this.selectedPaths.size() + SelectLocalPicturesActivity.this.existingImageCount)
        {
          SelectLocalPicturesActivity.this.selectedPaths.add(item.path);
          SelectLocalPicturesActivity.this.selectedOrientations.add(Integer.valueOf(item.orientation));
        }
        else
        {
          item.selected = (!item.selected);
          CommonUtils.showToast("最多只可上传" + SelectLocalPicturesActivity.this.maxSelectCount + "张图片哦");
        }
        // With any pick, the complete button is enabled and the label shows picks plus existing
        // images. With none, the label falls back to the existing count or is hidden.
        if (SelectLocalPicturesActivity.this.selectedPaths.size() != 0)
        {
          SelectLocalPicturesActivity.this.completeLayout.setEnabled(true);
          SelectLocalPicturesActivity.this.countText.setVisibility(View.VISIBLE);
          if (-1 == SelectLocalPicturesActivity.this.maxSelectCount)
            SelectLocalPicturesActivity.this.countText.setText("(" + (SelectLocalPicturesActivity.this.selectedPaths.size() + SelectLocalPicturesActivity.this.existingImageCount) + ")");
          else
            SelectLocalPicturesActivity.this.countText.setText("(" + (SelectLocalPicturesActivity.this.selectedPaths.size() + SelectLocalPicturesActivity.this.existingImageCount) + ")");
          // White confirm text marks the button active. The gray one below marks it inactive.
          SelectLocalPicturesActivity.this.confirmText.setTextColor(SelectLocalPicturesActivity.this.getResources().getColor(R.color.white));
        }
        else
        {
          SelectLocalPicturesActivity.this.completeLayout.setEnabled(false);
          if (SelectLocalPicturesActivity.this.existingImageCount > 0)
          {
            SelectLocalPicturesActivity.this.countText.setVisibility(View.VISIBLE);
            if (-1 == SelectLocalPicturesActivity.this.maxSelectCount)
              SelectLocalPicturesActivity.this.countText.setText("(" + (SelectLocalPicturesActivity.this.selectedPaths.size() + SelectLocalPicturesActivity.this.existingImageCount) + ")");
            else
              SelectLocalPicturesActivity.this.countText.setText("(" + (SelectLocalPicturesActivity.this.selectedPaths.size() + SelectLocalPicturesActivity.this.existingImageCount) + ")");
          }
          else
          {
            SelectLocalPicturesActivity.this.countText.setVisibility(View.GONE);
          }
          SelectLocalPicturesActivity.this.confirmText.setTextColor(SelectLocalPicturesActivity.this.getResources().getColor(R.color.color_666666));
        }
      }
    });
  }

  /**
   * The daily entry refuses to open while photos are selected. Otherwise it opens a web page.
   */
  private void openSundial()
  {
    EventReporter.report("click", -4002L, 7, 0, "", "");
    if ((this.selectedPaths != null) && (this.selectedPaths.size() > 0))
    {
      NoticeDialog noticeDialog = new NoticeDialog(this);
      noticeDialog.setPositiveButton("确定", new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
        }
      });
      noticeDialog.setMessage("日签和照片不能同时选择哦～");
      noticeDialog.setTitleText("提醒");
      noticeDialog.show();
    }
    else
    {
      WebViewActivity.openWebView(this, "https://task.example/sundial.html?is_full_screen=1&no_share=1&color=1");
    }
  }

  /**
   * Builds a timestamped .jpg path, creating ICON_DIR if needed, and starts the capture with
   * request code 0. The path is kept in cameraFilePath so onActivityResult can return or delete
   * it.
   */
  private void openCamera()
  {
    EventReporter.report("click", -4001L, 7, 0, "", "");
    try
    {
      File dir = new File(AppConstants.ICON_DIR);
      if (!dir.exists())
        dir.mkdirs();
      this.cameraFilePath = (AppConstants.ICON_DIR + new Date().getTime() + ".jpg");
      Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
      // Checked again after mkdirs. If the directory still does not exist, the temp directory is
      // used, and the capture is abandoned with the toast when that is missing too.
      if (!dir.exists())
      {
        // fall back to the temp directory when the icon directory could not be created
        this.cameraFilePath = (AppConstants.TEMP_DIR + new Date().getTime() + ".jpg");
        if (!new File(AppConstants.TEMP_DIR).exists())
        {
          this.handler.sendEmptyMessage(5);
          return;
        }
      }
      Uri uri = CommonUtils.getFileUri(new File(this.cameraFilePath));
      // On N and later the read-grant flag is added so the camera app can use the passed URI.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.putExtra("output", uri);
      startActivityForResult(intent, 0);
    }
    catch (ActivityNotFoundException e)
    {
      e.printStackTrace();
      // Only a missing camera app is caught. It shows the same toast as the missing-directory
      // case.
      this.handler.sendEmptyMessage(5);
    }
  }

  private void openFingerPaint()
  {
    // Request code 5. onActivityResult reads the drawing's path from the "filePath" extra.
    startActivityForResult(new Intent(this, FingerPaintActivity.class), 5);
  }

  private void deleteCameraFile()
  {
    // Only files under ICON_DIR are deleted. A capture that fell back to the temp directory is
    // left on disk.
    if ((this.cameraFilePath != null) && (!this.cameraFilePath.equals("")) && (this.cameraFilePath.contains(AppConstants.ICON_DIR)))
    {
      File file = new File(this.cameraFilePath);
      if (file.exists())
        file.delete();
    }
    // Sends code 22 even when nothing was deleted, so every cancelled result ends as
    // RESULT_CANCELED.
    this.handler.sendEmptyMessage(22);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Any non-OK result, whatever the request code, goes to deleteCameraFile.
    if (resultCode == RESULT_OK)
    {
      // Request code 100 finishes with RESULT_OK and no data.
      if (requestCode == 100)
      {
        setResult(RESULT_OK);
        finish();
      }
      else if (requestCode == 0)
      {
        Intent intent = new Intent();
        // Clears any earlier picks so the result holds exactly the captured photo.
        this.selectedPaths.clear();
        this.selectedPaths.add(this.cameraFilePath);
        this.selectedOrientations.clear();
        this.selectedOrientations.add(Integer.valueOf(getExifOrientation(this.cameraFilePath)));
        intent.putStringArrayListExtra("pictures", this.selectedPaths);
        intent.putIntegerArrayListExtra("orientation", this.selectedOrientations);
        setResult(RESULT_OK, intent);
        finish();
      }
      else if (requestCode == 5)
      {
        Intent intent = new Intent();
        String filePath = data.getStringExtra("filePath");
        // The drawing likewise replaces any earlier picks, with its rotation read from the file's
        // EXIF.
        this.selectedPaths.clear();
        this.selectedPaths.add(filePath);
        this.selectedOrientations.clear();
        this.selectedOrientations.add(Integer.valueOf(getExifOrientation(filePath)));
        intent.putStringArrayListExtra("pictures", this.selectedPaths);
        intent.putIntegerArrayListExtra("orientation", this.selectedOrientations);
        setResult(RESULT_OK, intent);
        finish();
      }
    }
    else
    {
      deleteCameraFile();
    }
  }

  /**
   * Reads the rotation from the file's own EXIF data. Camera and paint results use it because they
   * have no MediaStore orientation column.
   */
  public int getExifOrientation(String path)
  {
    ExifInterface exifInterface;
    try
    {
      exifInterface = new ExifInterface(path);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      exifInterface = null;
    }
    if (exifInterface != null)
    {
      // The three EXIF rotations map to 180, 90 and 270 degrees. Every other value, a missing
      // tag and an unreadable file all give 0.
      int orientation = exifInterface.getAttributeInt("Orientation", -1);
      if (orientation != -1)
      {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
          return 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
          return 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
          return 270;
      }
    }
    return 0;
  }

  @Override
  public void onClick(View view)
  {
    if (view == this.backButton)
    {
      setResult(RESULT_CANCELED);
      exitActivity();
    }
    else if (view == this.completeLayout)
    {
      // With nothing selected, the activity exits without setting a result here.
      if (this.selectedPaths.size() > 0)
      {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("pictures", this.selectedPaths);
        intent.putIntegerArrayListExtra("orientation", this.selectedOrientations);
        setResult(RESULT_OK, intent);
        exitActivity();
      }
      else
      {
        exitActivity();
      }
    }
    else if (view == this.setPermissionLayout)
    {
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // From Gingerbread on, the app-details settings screen opens for this package. Older
      // versions use the legacy settings component with the package name as an extra.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
      {
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
      }
      else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
      {
        intent.setAction("android.intent.action.VIEW");
        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
        intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
      }
      startActivity(intent);
    }
  }

  /**
   * folders is cleared on the calling thread, and the worker then adds entry 0 followed by one
   * entry per bucket. Each bucket also costs one cover query.
   */
  private void loadFolders()
  {
    this.folders.clear();
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // Code 14 shows the loading view. Code 15 from the following picture load hides it.
        SelectLocalPicturesActivity.this.handler.sendEmptyMessage(14);
        ContentResolver resolver = SelectLocalPicturesActivity.this.getContentResolver();
        FolderInfo allFolder = new FolderInfo();
        allFolder.name = "全部图片";
        SelectLocalPicturesActivity.this.folders.add(allFolder);
        try
        {
          // the selection closes the WHERE clause early to group the images by folder
          SelectLocalPicturesActivity.this.folderCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "bucket_display_name", "COUNT(bucket_display_name)" }, "0==0) GROUP BY (bucket_display_name", null, null);
          if (SelectLocalPicturesActivity.this.folderCursor != null)
          {
            while (SelectLocalPicturesActivity.this.folderCursor.moveToNext())
            {
              FolderInfo folderInfo = new FolderInfo();
              folderInfo.name = SelectLocalPicturesActivity.this.folderCursor.getString(0);
              folderInfo.count = SelectLocalPicturesActivity.this.folderCursor.getInt(1);
              SelectLocalPicturesActivity.this.loadFolderCover(folderInfo);
              SelectLocalPicturesActivity.this.folders.add(folderInfo);
            }
            // Code 6 comes before code 2, so the picture load starts as soon as entry 0 and all
            // buckets are in folders.
            SelectLocalPicturesActivity.this.handler.sendEmptyMessage(6);
            SelectLocalPicturesActivity.this.handler.sendEmptyMessage(2);
          }
        }
        catch (Exception e)
        {
          // a failed query leaves only the "all pictures" entry
        }
        finally
        {
          // Closing in finally also covers a query that throws partway through the loop.
          if (SelectLocalPicturesActivity.this.folderCursor != null)
          {
            SelectLocalPicturesActivity.this.folderCursor.close();
            SelectLocalPicturesActivity.this.folderCursor = null;
          }
        }
      }
    }).start();
  }

  /**
   * Runs on the loadFolders thread. Sorting by date_added DESC makes the first row the newest
   * image, which becomes the cover and supplies its path, id and orientation.
   */
  private void loadFolderCover(FolderInfo folderInfo)
  {
    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_data", "_id", "orientation" }, "bucket_display_name=?", new String[] { folderInfo.name }, "date_added DESC");
    if (cursor != null)
    {
      cursor.moveToFirst();
      folderInfo.coverPath = cursor.getString(0);
      folderInfo.coverId = cursor.getLong(1);
      folderInfo.orientation = cursor.getInt(2);
      cursor.close();
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // After the page-view report, a missing permission that the user has since granted in settings
    // leads to hiding the notice and loading the folders.
    EventReporter.report("page_view", -4L, 7, 0, "", "");
    if ((!this.hasPermission) && (checkStoragePermission()))
    {
      this.hasPermission = true;
      this.noPermissionLayout.setVisibility(View.GONE);
      loadFolders();
    }
  }

  /**
   * Stops the image loader and clears its cache on exit. Exceptions are only logged.
   */
  @Override
  protected void onBeforeExit()
  {
    super.onBeforeExit();
    try
    {
      this.imageLoader.pause();
      this.imageLoader.clearCache();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  protected void onDestroy()
  {
    // A picture thread may still be writing the map, so the clear holds the same lock.
    if (this.pictureCache != null)
    {
      synchronized (this.pictureCache)
      {
        this.pictureCache.clear();
      }
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back leaves through exitActivity with a cancelled result.
    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
    {
      setResult(RESULT_CANCELED);
      exitActivity();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void loadPictures()
  {
    // Copied to finals so a later folder tap cannot change what this thread queries. The index
    // also tags the result for the stale check in handler code 15.
    final int folderIndex = this.currentFolderIndex;
    final String folderName = this.currentFolderName;
    new Thread()
    {
      @Override
      public void run()
      {
        SelectLocalPicturesActivity.this.handler.sendEmptyMessage(14);
        // Entry tiles are rebuilt on every call and placed before the pictures. Only the pictures
        // come from or go into the cache.
        if (folderIndex == 0)
        {
          ArrayList<PictureItem> items = new ArrayList<>();
          PictureItem cameraItem = new PictureItem();
          cameraItem.selected = false;
          cameraItem.itemType = 1;
          items.add(cameraItem);
          if (SelectLocalPicturesActivity.this.showPaintEntry)
          {
            PictureItem paintItem = new PictureItem();
            paintItem.selected = false;
            paintItem.itemType = 2;
            items.add(paintItem);
          }
          if (SelectLocalPicturesActivity.this.showDailyEntry)
          {
            PictureItem dailyItem = new PictureItem();
            dailyItem.selected = false;
            dailyItem.itemType = 3;
            items.add(dailyItem);
          }
          ArrayList<PictureItem> cached;
          synchronized (SelectLocalPicturesActivity.this.pictureCache)
          {
            cached = SelectLocalPicturesActivity.this.pictureCache.get(folderIndex);
          }
          if (cached != null)
          {
            items.addAll(cached);
          }
          else
          {
            FolderInfo allFolder = SelectLocalPicturesActivity.this.folders.get(0);
            // All images on external storage, newest first, with no selection.
            Cursor cursor = SelectLocalPicturesActivity.this.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, SelectLocalPicturesActivity.PROJECTION, null, null, "date_added DESC");
            ArrayList<PictureItem> loaded = new ArrayList<>();
            if ((cursor != null) && (cursor.moveToFirst()))
            {
              int index = 0;
              do
              {
                PictureItem pictureItem = new PictureItem();
                pictureItem.path = cursor.getString(0);
                pictureItem.id = cursor.getLong(4);
                pictureItem.orientation = cursor.getInt(5);
                if (pictureItem.path != null)
                {
                  // Rows whose file no longer exists are skipped here. The cover of entry 0 is
                  // taken from the first row if it has none yet.
                  if (new File(pictureItem.path).exists())
                    loaded.add(pictureItem);
                  if ((index == 0) && (TextUtils.isEmpty(allFolder.coverPath)))
                    allFolder.coverPath = pictureItem.path;
                }
                index++;
              }
              while (cursor.moveToNext());
            }
            items.addAll(loaded);
            if (cursor != null)
              cursor.close();
            synchronized (SelectLocalPicturesActivity.this.pictureCache)
            {
              // The cached list holds the pictures only, without the tiles in items.
              SelectLocalPicturesActivity.this.pictureCache.put(folderIndex, loaded);
            }
          }
          Message message = SelectLocalPicturesActivity.this.handler.obtainMessage();
          message.obj = items;
          message.arg1 = folderIndex;
          message.what = 15;
          SelectLocalPicturesActivity.this.handler.sendMessage(message);
        }
        else
        {
          ArrayList<PictureItem> items;
          synchronized (SelectLocalPicturesActivity.this.pictureCache)
          {
            items = SelectLocalPicturesActivity.this.pictureCache.get(folderIndex);
          }
          if (items == null)
          {
            // Filters on the bucket name through LIKE, newest first. Unlike the all-pictures
            // query, rows are not checked against the file system.
            Cursor cursor = SelectLocalPicturesActivity.this.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, SelectLocalPicturesActivity.PROJECTION, "bucket_display_name LIKE ?", new String[] { folderName }, "date_added DESC");
            items = new ArrayList<>();
            if ((cursor != null) && (cursor.moveToFirst()))
            {
              do
              {
                PictureItem pictureItem = new PictureItem();
                pictureItem.path = cursor.getString(0);
                pictureItem.id = cursor.getLong(4);
                pictureItem.orientation = cursor.getInt(5);
                items.add(pictureItem);
              }
              while (cursor.moveToNext());
            }
            if (cursor != null)
              cursor.close();
            synchronized (SelectLocalPicturesActivity.this.pictureCache)
            {
              SelectLocalPicturesActivity.this.pictureCache.put(folderIndex, items);
            }
          }
          Message message = SelectLocalPicturesActivity.this.handler.obtainMessage();
          message.obj = items;
          message.arg1 = folderIndex;
          message.what = 15;
          SelectLocalPicturesActivity.this.handler.sendMessage(message);
        }
      }
    }.start();
  }

  /**
   * count comes from the grouped folder query, and the cover fields from loadFolderCover. Entry 0
   * has count 0 and gets its cover in loadPictures.
   */
  class FolderInfo
  {
    int count;
    String coverPath;
    long coverId;
    int orientation;
    String name = "";
  }

  /**
   * The selected flag lives on the item, so it persists while the item's list stays in
   * pictureCache.
   */
  class PictureItem
  {
    long id;
    String path = "";
    int orientation = 0;
    boolean selected = false;
    // 0 picture, 1 camera entry, 2 finger paint entry, 3 daily sign entry
    int itemType = 0;
  }

  class FolderViewHolder
  {
    TextView nameText;
    TextView countText;
    ETNetworkImageView coverImage;
  }

  /**
   * One row per entry in folders. Row 0 hides its count.
   */
  private class FolderAdapter extends BaseAdapter
  {
    @Override
    public int getCount()
    {
      return SelectLocalPicturesActivity.this.folders.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      FolderViewHolder holder;
      if (convertView == null)
      {
        convertView = SelectLocalPicturesActivity.this.inflater.inflate(R.layout.folder_select_item, null);
        holder = new FolderViewHolder();
        holder.nameText = ((TextView)convertView.findViewById(R.id.tv_name));
        holder.countText = ((TextView)convertView.findViewById(R.id.tv_count));
        holder.coverImage = ((ETNetworkImageView)convertView.findViewById(R.id.imageView1));
        convertView.setTag(holder);
      }
      else
      {
        holder = (FolderViewHolder)convertView.getTag();
      }
      FolderInfo folderInfo = SelectLocalPicturesActivity.this.folders.get(position);
      holder.nameText.setText(folderInfo.name);
      if (position == 0)
      {
        holder.countText.setVisibility(View.INVISIBLE);
      }
      else
      {
        holder.countText.setVisibility(View.VISIBLE);
        holder.countText.setText("(" + folderInfo.count + "张)");
      }
      // Loads the cover from its file path into the row.
      holder.coverImage.loadImage(folderInfo.coverPath, -1);
      return convertView;
    }

    @Override
    public Object getItem(int position)
    {
      return null;
    }

    @Override
    public long getItemId(int position)
    {
      return 0L;
    }
  }

  class PictureViewHolder
  {
    TuKuImageView image;
    ImageView checkIcon;
    View alphaView;
    View numBackground;
    LinearLayout rootLayout;
    TextView numText;
    TextView coverText;
  }

  /**
   * Shows the items list that handler code 15 passes in through setItems. holder is reused for
   * each getView call.
   */
  private class PictureAdapter extends BaseAdapter
  {
    private PictureViewHolder holder = null;
    private ArrayList<PictureItem> items = new ArrayList<>();
    private boolean refreshing = false;

    public void setItems(ArrayList<PictureItem> items)
    {
      this.items = items;
    }

    @Override
    public int getCount()
    {
      return this.items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // The item is read before inflating so a newly created tile view can report its view event.
      PictureItem item = this.items.get(position);
      if (convertView == null)
      {
        convertView = SelectLocalPicturesActivity.this.inflater.inflate(R.layout.select_pictures_from_device_activity_item, parent, false);
        this.holder = new PictureViewHolder();
        // The cell height is set to itemSize, a quarter of the screen width less the gaps, and the
        // image decodes at that width.
        convertView.getLayoutParams().height = SelectLocalPicturesActivity.this.itemSize;
        this.holder.image = ((TuKuImageView)convertView.findViewById(R.id.imageView1));
        this.holder.checkIcon = ((ImageView)convertView.findViewById(R.id.imageView2));
        this.holder.image.setCustomBitmapWidth(SelectLocalPicturesActivity.this.itemSize);
        this.holder.alphaView = convertView.findViewById(R.id.view_alpha);
        this.holder.rootLayout = ((LinearLayout)convertView.findViewById(R.id.linearLayout_root));
        this.holder.numText = ((TextView)convertView.findViewById(R.id.tv_num));
        this.holder.numBackground = convertView.findViewById(R.id.view_bg_num);
        this.holder.coverText = ((TextView)convertView.findViewById(R.id.tv_cover));
        convertView.setTag(this.holder);
        // The view event is reported only when a new cell view is inflated for a tile, not when a
        // recycled view is rebound.
        if (item.itemType == 1)
          EventReporter.report("view", -4001L, 7, 0, "", "");
        else if (item.itemType == 3)
          EventReporter.report("view", -4002L, 7, 0, "", "");
      }
      else
      {
        this.holder = (PictureViewHolder)convertView.getTag();
      }
      // Each tile hides the check icon, the selection overlay and the number. Recycled views need
      // these reset because an earlier picture may have shown them.
      if (item.itemType == 1)
      {
        this.holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.holder.rootLayout.setBackgroundColor(SelectLocalPicturesActivity.this.getResources().getColor(R.color.color_333333));
        this.holder.image.setImageResource(R.drawable.icon_photo);
        this.holder.checkIcon.setVisibility(View.GONE);
        this.holder.alphaView.setVisibility(View.GONE);
        this.holder.numText.setVisibility(View.GONE);
        this.holder.numBackground.setVisibility(View.GONE);
      }
      else if (item.itemType == 2)
      {
        this.holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.holder.rootLayout.setBackgroundColor(SelectLocalPicturesActivity.this.getResources().getColor(R.color.green));
        this.holder.image.setImageResource(R.drawable.btn_ic_draw);
        this.holder.checkIcon.setVisibility(View.GONE);
        this.holder.alphaView.setVisibility(View.GONE);
        this.holder.numText.setVisibility(View.GONE);
        this.holder.numBackground.setVisibility(View.GONE);
      }
      else if (item.itemType == 3)
      {
        this.holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.holder.rootLayout.setBackgroundColor(SelectLocalPicturesActivity.this.getResources().getColor(R.color.color_333333));
        this.holder.image.setImageResource(R.drawable.feed_icon_rijian);
        this.holder.checkIcon.setVisibility(View.GONE);
        this.holder.alphaView.setVisibility(View.GONE);
        this.holder.numText.setVisibility(View.GONE);
        this.holder.numBackground.setVisibility(View.GONE);
      }
      else
      {
        this.holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.holder.rootLayout.setBackgroundColor(Color.TRANSPARENT);
        // The last argument is true while the grid is flinging, so decoding is deferred. The idle
        // state triggers a notify, which redraws with loading allowed.
        SelectLocalPicturesActivity.this.imageLoader.loadImage(this.holder.image, item.path, R.drawable.blank, item.id, !SelectLocalPicturesActivity.this.canLoadImages);
        this.holder.checkIcon.setVisibility(View.VISIBLE);
        this.holder.alphaView.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        // In publish mode the number follows the order of picks, after the existing images.
        // Example: with 2 existing, the first pick shows 3. With none existing, the first pick
        // shows the cover label and the second shows 2.
        if (SelectLocalPicturesActivity.this.fromPublish)
        {
          this.holder.coverText.setVisibility(View.GONE);
          this.holder.numText.setVisibility(item.selected ? View.VISIBLE : View.GONE);
          this.holder.numBackground.setVisibility(item.selected ? View.VISIBLE : View.GONE);
          int selectedIndex = SelectLocalPicturesActivity.this.selectedPaths.indexOf(item.path);
          if (SelectLocalPicturesActivity.this.existingImageCount > 0)
            this.holder.numText.setText("" + (SelectLocalPicturesActivity.this.existingImageCount + selectedIndex + 1));
          else if (selectedIndex > 0)
            this.holder.numText.setText("" + (selectedIndex + 1));
          else if (selectedIndex == 0)
            // the first selected picture becomes the cover
            this.holder.coverText.setVisibility(View.VISIBLE);
        }
        else
        {
          this.holder.numText.setVisibility(View.GONE);
          this.holder.numBackground.setVisibility(View.GONE);
          this.holder.coverText.setVisibility(View.GONE);
          this.holder.checkIcon.setImageResource(item.selected ? R.drawable.icon_message_choosed : R.drawable.icon_message_choose);
        }
      }
      return convertView;
    }

    @Override
    public Object getItem(int position)
    {
      return null;
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }
  }
}
