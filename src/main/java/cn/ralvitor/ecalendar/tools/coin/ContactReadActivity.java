package cn.ralvitor.ecalendar.tools.coin;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.ContactResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.ContactsBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.ralvitor.ecalendar.tools.coin.adapter.ContactListAdapter;
import cn.ralvitor.ecalendar.tools.coin.api.ContactNetUnit;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the address book once the user allows it, uploads it, and lists who already uses the app
 * and who can be invited; the ticked ones get one SMS invite together.
 */
public class ContactReadActivity extends EFragmentActivity implements View.OnClickListener {
    private static final int REQUEST_CONTACTS = 201;

    private ContactListAdapter adapter;
    private TextView emptyText;
    private TextView inviteAllText;
    private final List<ContactsBean> contacts = new ArrayList<>();
    private String inviteText = "";

    public static void openContactReadActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ContactReadActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_read);
        ImageView backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        emptyText = findViewById(R.id.tv_empty);
        inviteAllText = findViewById(R.id.tv_invite_all);
        inviteAllText.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.rv_contacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactListAdapter(this, true);
        adapter.setListener(new ViewIndexListener() {
            @Override
            public void onItemClick(View view, int position) {
                ContactsBean bean = contacts.get(position);
                bean.isCheck = !bean.isCheck;
                adapter.notifyItemChanged(position);
            }
        });
        recyclerView.setAdapter(adapter);
        if (hasContactsPermission()) {
            readAndUpload();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        }
    }

    private boolean hasContactsPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CONTACTS) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            readAndUpload();
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void readAndUpload() {
        String body = buildUploadBody(readContacts(getContentResolver()));
        ContactNetUnit.uploadContacts(this, body, new NetRequestHelper.NetCallback<ContactResultBean>() {
            @Override
            public void onSuccess(ContactResultBean result) {
                if (!alive) return;
                if (result == null || result.data == null) {
                    emptyText.setVisibility(View.VISIBLE);
                    return;
                }
                UserPrefs.getInstance(ContactReadActivity.this).setUploadContact(1);
                showContacts(result.data);
            }

            @Override
            public void onError(VolleyError error) {
                if (alive) emptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each name once, with all its numbers, in the address book's order.
     */
    static Map<String, List<String>> readContacts(ContentResolver resolver) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) return result;
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (TextUtils.isEmpty(number)) continue;
                number = number.replaceAll("[\\s-]", "");
                if (TextUtils.isEmpty(name)) name = number;
                List<String> numbers = result.get(name);
                if (numbers == null) {
                    numbers = new ArrayList<>();
                    result.put(name, numbers);
                }
                if (!numbers.contains(number)) numbers.add(number);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * [{"nick": name, "phones": [number, ...]}, ...]
     */
    static String buildUploadBody(Map<String, List<String>> contacts) {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, List<String>> entry : contacts.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("nick", entry.getKey());
                item.put("phones", new JSONArray(entry.getValue()));
                array.put(item);
            }
        } catch (JSONException ignored) {
        }
        return array.toString();
    }

    /**
     * Users of the app first, then those to invite; the first of each group heads its section.
     */
    void showContacts(ContactResultBean.ContactResultDataBean data) {
        contacts.clear();
        addSection(data.registered, 1);
        addSection(data.un_registered, 2);
        inviteText = data.invite_multi_text == null ? "" : data.invite_multi_text;
        adapter.setContacts(contacts);
        emptyText.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        inviteAllText.setVisibility(data.un_registered == null || data.un_registered.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void addSection(List<ContactsBean> list, int headTag) {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            ContactsBean bean = list.get(i);
            bean.tag = i == 0 ? headTag : 0;
            contacts.add(bean);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_invite_all) {
            inviteChecked();
        }
    }

    private void inviteChecked() {
        StringBuilder phones = new StringBuilder();
        for (ContactsBean bean : contacts) {
            if (!bean.isCheck || bean.phones == null) continue;
            for (String phone : bean.phones) {
                phones.append(phone).append(",");
            }
        }
        if (phones.length() == 0) return;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phones));
        intent.putExtra("sms_body", inviteText);
        startActivity(intent);
    }
}
