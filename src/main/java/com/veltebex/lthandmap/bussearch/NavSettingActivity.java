/*
 * Shows the navigation settings list: three fixed rows titled from string resources, under a
 * header that holds a slip switch. The switch starts from the "savegeopoint" preferences, and
 * NavSwitchListener handles later changes.
 */
package com.veltebex.lthandmap.bussearch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welnelio.elocal.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavSettingActivity extends Activity {
    private ListView settingList;

    private List buildSettingItems() {
        Map interestItem;
        List settingItems = new ArrayList();
        Map goHomeItem = new HashMap();
        goHomeItem.put("title", getString(R.string.go_home));
        settingItems.add(goHomeItem);
        Map goCompanyItem = new HashMap();
        goCompanyItem.put("title", getString(R.string.go_company));
        settingItems.add(goCompanyItem);
        interestItem = new HashMap();
        interestItem.put("title", getString(R.string.interest_poit_1));
        settingItems.add(interestItem);
        return settingItems;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lt_navsetting);
		settingList = (ListView) findViewById(R.id.lv_nav_setting);
        SimpleAdapter settingAdapter = new SimpleAdapter(this, buildSettingItems(), R.layout.lt_navsetting_listitem, new String[]{"title"}, new int[]{R.id.tv_title});

        View listHeader = LayoutInflater.from(NavSettingActivity.this).inflate(R.layout.lt_navsetting_header, null);
        SlipSwitch ss = (SlipSwitch) listHeader.findViewById(R.id.slipswitch);
        ss.setSwitchImages(R.drawable.lt_nav_switchbg, R.drawable.lt_nav_switchbg, R.drawable.lt_nav_switchslip);
        SharedPreferences preferences = getSharedPreferences("savegeopoint",0);
        String tts = preferences.getString("NavModleFlag", null);
        Boolean flag = preferences.getBoolean("NavFlag", true);
        // The stored "NavFlag" is used only once "NavModleFlag" has been saved. Until then the
        // switch starts off, even though the flag defaults to true.
        if (tts == null)
            ss.setSwitchState(false);
        else
            ss.setSwitchState(flag);
        ss.setOnSwitchListener(new NavSwitchListener(this));
        
        // The header is added before the adapter is set, which ListView requires on older Android
        // versions; it is not selectable.
        settingList.addHeaderView(listHeader, null, false);
        settingList.setAdapter(settingAdapter);
	}

}
