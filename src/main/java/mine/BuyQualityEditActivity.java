/*
 * Shows an editable list of quality fields received from the caller and returns a list through
 * setResult, using BuyEditActivity.REQUESTCODE as the result code. Cancelling, from the title-bar
 * button or the back key, sends back the list as currently held, while confirming first checks
 * that every required field has a value. Values are read from QualityEditAdapter.getValue by
 * position, so the adapter rows and the list entries must stay in the same order.
 */
package mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.PutProductQualityInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mine.myproductandbuyadapters.QualityEditAdapter;

import utils.ExitAppliation;
import utils.Params;
import utils.ToastTip;

/**
 * 发布信息/求购质量编辑
 */
public class BuyQualityEditActivity extends Activity{
    private ImageButton cancle_btn;
    private TextView sure_btn;
    private ListView quality_listview;
    private QualityEditAdapter qualityEditAdapter;
    /**
     * Filled once in setData and handed to the adapter; backData returns this list.
     */
    private List<PutProductQualityInfo> qualityInfoList = new ArrayList<>();
    /**
     * Outcome of the last check in editedData; only true lets the edited list be returned.
     */
    private boolean isnext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qualityedit_layout);
        ExitAppliation.getInstance().addActivity(this);
        initView();
        setData();
    }

    private void initView(){
        cancle_btn = (ImageButton) findViewById(R.id.title_left);
        sure_btn = (TextView) findViewById(R.id.title_right);
        quality_listview = (ListView) findViewById(R.id.qualityedit_listview);
        sure_btn.setOnClickListener(onClickListener);
        cancle_btn.setOnClickListener(onClickListener);

    }

    //读取传入的质量列表并显示
    private void setData(){
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(Params.CATEGORY_QUALITYLIST);
        // The caller must put a Bundle under CATEGORY_QUALITYLIST that itself holds a serializable
        // collection under the same key; an unchecked cast then copies its items into
        // qualityInfoList.
        qualityInfoList.addAll((Collection<? extends PutProductQualityInfo>) bundle.getSerializable(Params.CATEGORY_QUALITYLIST));
        qualityEditAdapter = new QualityEditAdapter(this,qualityInfoList);
        quality_listview.setAdapter(qualityEditAdapter);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_left:
                    backData();
                    break;
                case R.id.title_right:
                    editedData();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backData();
            return true;
        }else
            return super.onKeyDown(keyCode, event);
    }



    private void backData(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Params.CATEGORY_QUALITYLIST,(Serializable) qualityInfoList);
        intent.putExtra(Params.CATEGORY_QUALITYLIST,bundle);
        // Uses the same result code as editedData, so the caller receives both outcomes under one
        // code and tells them apart only by the list content.
        setResult(BuyEditActivity.REQUESTCODE,intent);
        finish();
    }

    /**
     * Walks the rows in order. A row whose mustinput is "1" needs a non-empty value, otherwise the
     * loop stops with a toast and no result is set; optional rows are accepted even when empty.
     * For example, with rows [required "5", optional "", required ""] the third row stops the
     * loop. setValue writes into the shared list items, so values set before the stop remain on
     * them and backData would return them.
     */
    private void editedData(){
        List<PutProductQualityInfo> post_list = new ArrayList<>();
        for (int i = 0;i < qualityInfoList.size();i++){
            String value = qualityEditAdapter.getValue(i);
            if(qualityInfoList.get(i).getMustinput().equals("1")){
                if(value.equals("")){
                    isnext = false;
                    ToastTip.showToast(this,getString(R.string.error_inputs));
                    break;
                }else{
                    PutProductQualityInfo qualityInfo = qualityInfoList.get(i);
                    qualityInfo.setValue(value);
                    post_list.add(qualityInfo);
                    isnext = true;
                }
            }else{
                PutProductQualityInfo qualityInfo = qualityInfoList.get(i);
                qualityInfo.setValue(value);
                post_list.add(qualityInfo);
                isnext = true;
            }

        }


        if(isnext){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(Params.CATEGORY_QUALITYLIST,(Serializable) post_list);
            intent.putExtra(Params.CATEGORY_QUALITYLIST,bundle);
            setResult(BuyEditActivity.REQUESTCODE,intent);
            finish();
        }
    }

}
