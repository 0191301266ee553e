package cn.ralvitor.ecalendar.tools.life;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.LifeGroupBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.List;

/**
 * All related reads of one group (mold) of a post, opened from the "more" row under the related
 * reads. Extras: tid, mold_id, mold_name, index, ad_item_id.
 */
public class LifeRelatedReadActivity extends EFragmentActivity {
    private LifeListAdapter adapter;
    private int moldId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_related_read_activity);
        String tid = getIntent().getStringExtra("tid");
        moldId = getIntent().getIntExtra("mold_id", 0);
        String moldName = getIntent().getStringExtra("mold_name");
        int index = getIntent().getIntExtra("index", 0);
        long adItemId = getIntent().getLongExtra("ad_item_id", 0);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(moldName);
        ListView listView = findViewById(R.id.lv_related);
        adapter = new LifeListAdapter(this, "related_read", index, moldId, adItemId);
        listView.setAdapter(adapter);

        LifeRelatedReads.fetchRelatedReads(this, adItemId, tid == null ? "" : tid, new LifeRelatedReads.Callback<List<LifeGroupBean>>() {
            @Override
            public void onSuccess(List<LifeGroupBean> groups) {
                for (LifeGroupBean group : groups) {
                    if (group.type == moldId) {
                        adapter.setItems(group.items);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                CommonUtils.showToast(getString(R.string.net_error));
            }
        });
    }
}
