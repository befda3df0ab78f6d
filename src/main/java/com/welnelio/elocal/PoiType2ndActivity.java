/*
 * Shows the second-level POI types under the first-level type passed in the "poiType" extra, and
 * returns the tapped one to its caller. onCreate reads that extra, titles the screen with its
 * typeName, and starts GetPoiTypeTask. That task's background call fetches the child types using
 * the parent's typeCode. When the list arrives it is stored in mDataList and bound to the
 * ListView. Tapping a row puts the chosen PoiTypeInfo into a result Intent under the same
 * "poiType" key, sets RESULT_OK and finishes.
 */
package com.welnelio.elocal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welnelio.elocal.adapter.PoiTypeAdapter;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.PoiTypeInfo;
import com.welnelio.elocal.view.TitleControl;

import java.util.List;

/** POI二级分类 */
public class PoiType2ndActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    private ListView mLv;
    private PoiTypeAdapter mDataAdapter;
    private List<PoiTypeInfo> mDataList;
    private GetPoiTypeTask mGetPoiTypeTask; // 获取二级分类列表的异步任务
    private PoiTypeInfo mPoiType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_type);

        // If the extra is missing, mPoiType stays null and the title is left untouched.
        mPoiType = (PoiTypeInfo) getIntent().getSerializableExtra("poiType");
        TitleControl mTitleControl = (TitleControl) findViewById(R.id.tc);
        if (mPoiType != null)
            mTitleControl.setTitle(mPoiType.typeName);

        mLv = (ListView) findViewById(R.id.lv);
        mLv.setOnItemClickListener(this);

        if (mGetPoiTypeTask != null
                && mGetPoiTypeTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetPoiTypeTask.cancel(true);
        }
        mGetPoiTypeTask = new GetPoiTypeTask();
        mGetPoiTypeTask.execute();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the list size are ignored; with 3 items, position 3 does nothing.
        if (mDataList.size() > position) {
            Intent i = new Intent();
            // Reusing the "poiType" key lets PoiType1stActivity forward this Intent unchanged to
            // its own caller.
            i.putExtra("poiType", mDataList.get(position));
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /** 获取二级分类列表 */
    private class GetPoiTypeTask extends AsyncTask<Void, Void, DataSet<PoiTypeInfo>> {

        private ProgressDialog mPd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPd = ProgressDialog.show(mContext, "提示", "加载中...");
        }

        @Override
        protected DataSet<PoiTypeInfo> doInBackground(Void... params) {
            // Reads mPoiType.typeCode on the background thread, so this relies on the extra read
            // in onCreate.
            return Accessor.requestPoiType2nd(mContext, mPoiType.typeCode);
        }

        @Override
        protected void onPostExecute(DataSet<PoiTypeInfo> result) {
            if (mPd != null && mPd.isShowing()) {
                mPd.dismiss();
            }
            // Null, a null list and an empty list all show the same error toast and leave the list
            // view as it was.
            if (result != null && result.getList() != null && result.getList().size() > 0) {
                mDataList = result.getList();
                if (mDataAdapter == null) {
                    // Passes 1 here where the first-level screen passes 0 to the same adapter.
                    mDataAdapter = new PoiTypeAdapter(mContext, mDataList, 1);
                    mLv.setAdapter(mDataAdapter);
                } else {
                    mDataAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(mContext, "发生错误，请稍后...", Toast.LENGTH_SHORT).show();
            }
        }
    }




}
