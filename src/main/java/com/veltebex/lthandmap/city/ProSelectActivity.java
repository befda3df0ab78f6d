/*
 * Builds a two-level province/city picker from the ltcitylist XML resource, plus an auto-complete
 * search box over the city names. onCreate parses the resource into the static provinces and
 * cities lists and turns each province's groupStart..groupEnd index range into child rows. It then
 * preselects the entry named by the "cityhz" extra and wires the listeners. confirmCity matches
 * typed text against cities and returns the match with result code 2, while applyState writes into
 * the shared map State and returns 3001. selectedGroup is read and reset by onCreate and both
 * event dispatchers: -1 means nothing highlighted, -2 the nationwide header row, and any other
 * value is a group index.
 */
package com.veltebex.lthandmap.city;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.TitleView;
import com.veltebex.lingtumap.map.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProSelectActivity extends Activity {
	private ExpandableListView cityList;       //第一级选择列表（Province）
    private RelativeLayout searchLayout;       //第二级查询窗口
    private CityExpandableAdapter adapter;     //适配器
    private CitySearchAdapter searchAdapter;   //查询功能适配器
    private Button searchButton;
    AutoCompleteTextView  searchText;          //查询输入窗口
    List groupData;
    List childData;
    View headerView;                           //第一级列表的列头
    TextView headerText;                       //选中"全国"之后回传的字符。
    boolean merchantSelector;         //是否城市选择待定
    int mode = 0;	// 模式不为1时，剔除台湾
    
    private int pendingGroup = -1;
    
    private CityListParser cityParser = null;


    /**
     * Static lists, replaced only when the parser reports status 0, so a failed parse leaves
     * whatever an earlier instance loaded.
     */
    public static ArrayList provinces;
    public static ArrayList cities;

    public static State sharedState = null;

    String province = null;
    String nationwideKey = "quanguo";
    int zoomLevel = 4;
    
    /**
     * -1 means no highlight and -2 means the header row; selectedChild is an offset inside the
     * group, not an index into cities.
     */
    int selectedGroup = -1;
    int selectedChild = -1;

    State mapState = State.getSingleton();
    
    /**
     * Parallel lists filled by buildSearchList: the id at position i belongs to the name at
     * position i.
     */
    List cityNames = new ArrayList();      //存放查询城市名称列表
    List cityIds = new ArrayList();        //城市ID列表

    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {
        // Any key event drops the current highlight before normal dispatch; for the header row
        // (-2) only its background is reset, since the adapter holds no selection for it.
        if ( selectedGroup != -1 ) {
        	if(selectedGroup != -2)
        		adapter.setSelected( -1, -1 );
        	else
        		headerText.setBackgroundResource(com.welnelio.elocal.R.drawable.lt_list_normal);
            adapter.notifyDataSetInvalidated();
            selectedGroup = -1;
        }

        return super.dispatchKeyEvent( event );

    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {
        if ( selectedGroup != -1 && selectedGroup != -2) {
        	//之所以当选中"全国"时不清楚背景色和选中状态，是因为当 截断\触摸消息到头标栏使其能够被点击时，不能换回下层顺序。
            adapter.setSelected( -1, -1 );
            adapter.notifyDataSetInvalidated();
            selectedGroup = -1;
        }
        return super.dispatchTouchEvent( event );

    }
    
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.lt_autocompletetext );
        TitleView titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleText(getString(R.string.merchant_corrention_city_selector));
        titleView.findViewById(R.id.title_btn_left).setOnClickListener(new BackClickListener(this));
        
        province = getString(R.string.main_activity_all_state);
        
        cityList = ( ExpandableListView ) findViewById( R.id.citylist );
        
        // The parser reads the whole resource up front, so the XML parser can be closed right
        // after the lists are taken.
        XmlResourceParser ltcitylist = getResources().getXml(R.xml.ltcitylist);
        cityParser = new CityListParser( ltcitylist );
        if (cityParser.getStatus() == 0){
	        provinces = cityParser.getProvinces();
	        cities = cityParser.getCities();
        }
        ltcitylist.close();
        
        // Without both lists nothing below can be built, so the screen closes and no views or
        // listeners are wired.
        if(provinces == null || cities == null){
        	Toast.makeText(this, getString(R.string.city_list_error), Toast.LENGTH_LONG).show();
        	finish();
        }else{
            searchText = ( AutoCompleteTextView ) findViewById( R.id.actv );
            searchButton = ( Button ) findViewById( R.id.btn_m04search01_search );
            
            groupData = new ArrayList();
            childData = new ArrayList();
            
            /**
             * 根据拿到的providers列表XML解析器生成父级目录列表
             */
            for( int i=0;i<provinces.size();i++ ){
            	Map curGroupMap = new HashMap();
            	groupData.add( curGroupMap );
            	// The display name is name plus suffix when a suffix exists, for example a name
            	// "A" with suffix "B" shows as "AB".
            	String parentName =((CityInfo) (provinces.get( i ))).suffix == null ? ((CityInfo) (provinces.get( i ))).name : ((CityInfo) (provinces.get( i ))).name+ ((CityInfo) (provinces.get( i ))).suffix;
            	curGroupMap.put( "NAME", parentName );
            	
            	/**
            	 * 根据父级城市的区域范围确定子集范围 并生成子集列表
            	 */
            	List children = new ArrayList();
            	// Children are the cities at indices groupStart..groupEnd inclusive; a groupStart
            	// of -1 or an inverted range gives an empty list, but it is still added so
            	// childData stays index-aligned with groupData.
            	if(((CityInfo) (provinces.get( i ))).groupStart <= ((CityInfo) (provinces.get( i ))).groupEnd &&
            	   ((CityInfo) (provinces.get( i ))).groupStart != -1) {
            		for( int j = ((CityInfo) (provinces.get( i ))).groupStart; j<=((CityInfo) (provinces.get( i ))).groupEnd; j++ ){
                    	Map curChildMap = new HashMap();
                    	children.add( curChildMap );
                    	String childName = ((CityInfo) (cities.get( j ))).suffix == null ? ((CityInfo) (cities.get( j ))).name : ((CityInfo) (cities.get( j ))).name + ((CityInfo) (cities.get( j ))).suffix;
                    	curChildMap.put( "NAME", childName );
            		}
            		
            	}
            	childData.add( children );
            }
            adapter = new CityExpandableAdapter( this, this );
            cityList.setGroupIndicator( null );
            
            // mode must be set before buildSearchList, which uses it to decide whether to keep
            // Taiwan.
            mode = getIntent().getIntExtra("mode", 0);
            buildSearchList();
            searchAdapter = new CitySearchAdapter(this, R.layout.loong_search_history_list_item, cityNames, cityIds);
            searchText.setAdapter( searchAdapter );

            searchText.setText( getIntent().getExtras().getString( "child" ) );
            searchButton.setOnClickListener(new SearchClickListener(this));
            
            searchText.setOnItemClickListener(new ItemClickListener(this));
            searchText.setOnKeyListener( new SearchKeyListener(this));
            headerView = getLayoutInflater().inflate( R.layout.lt_headview, null );
            
	        headerText = ( TextView ) headerView.findViewById( R.id.text1 );
	        headerText.setOnClickListener(new HeaderClickListener(this));
	        headerText.setOnTouchListener( new HeaderTouchListener(this));
	        cityList.setOnKeyListener( new ListKeyListener(this) );

            searchLayout=(RelativeLayout)findViewById(R.id.city_serch);
            
            Intent intent = getIntent();
			mode=intent.getIntExtra("mode", 0);
			Bundle bundle = intent.getExtras();
			// When the caller marks this as a merchant selector, the search layout keeps the
			// visibility set in the layout file.
			if (bundle != null) {
				merchantSelector = bundle.getBoolean("isMerchantSelector");
				if (!merchantSelector) {
					searchLayout.setVisibility(View.VISIBLE);
				}
			}
			
			province = bundle.getString("cityhz");
			if ( province == null ){
				province = getString(R.string.main_activity_all_state);
			}
			// For a named city, the first case-insensitive name match in cities fixes index i; the
			// first province whose groupEnd reaches i becomes the group. For example i = 12 with
			// groupStart 10 gives selectedChild 2. The scan relies on provinces being listed in
			// ascending range order.
			if (!(province.equalsIgnoreCase(getString(R.string.main_activity_all_state)))) {
				headerText.setBackgroundResource(R.drawable.lt_list_normal);
                for (int i = 0; i < cities.size(); i++) {
                    if (province.equalsIgnoreCase(((CityInfo) cities.get(i)).name)) {
                        for (int j=0; j<provinces.size(); j++) {
                            if(((CityInfo)provinces.get(j)).groupEnd >= i){
                            	selectedGroup = j;
                            	selectedChild = i - ((CityInfo)provinces.get(j)).groupStart;
                            	adapter.setSelected( selectedGroup, selectedChild );
                                break;
                            }
                        }
                        break;
                    }
                }
			} else {
				// The nationwide choice highlights the header instead of a list row and marks it
				// with -2.
				headerText.setBackgroundResource(com.welnelio.elocal.R.drawable.lt_list_pressed_two);
				selectedGroup = -2;
			}
            
            // The header is added before setAdapter, which ListView requires on older Android
            // versions.
            cityList.addHeaderView( headerView );
            cityList.setAdapter(adapter);
            cityList.setOnTouchListener( new ListTouchListener(this) );
            
            // Only a real group index can be expanded and scrolled to.
            if(selectedGroup != -1 && selectedGroup != -2){ 
                cityList.expandGroup( selectedGroup );
                cityList.setSelectedChild( selectedGroup, selectedChild, true );
            }

            /**
             *  响应列表点击
             */
            cityList.setOnChildClickListener( new ChildClickListener(this));
        }
     
    }
    
    /**
     * Spaces are stripped from the typed text. Taiwan is rejected unless mode is 1, and the text
     * must equal a city's name or its name plus suffix. A match returns result 2 with "city" (the
     * typed text), "child" (full name), lon, lat, pinyin and a fixed scale of 11.
     */
    final void confirmCity() {
    	Boolean found = false;
		String typedName = searchText.getText().toString().replaceAll(" ", "");
        if(getString(R.string.city_taiwan).equals(typedName) && mode != 1){
        	Toast.makeText(getApplication().getApplicationContext(), getString(R.string.city_dissuport_taiwan), Toast.LENGTH_SHORT).show();
        	return;
        }
        for (int i = 0; i < cities.size(); i++) {
            if (typedName.equals(((CityInfo) cities.get(i)).name)
                    	|| typedName.equals(((CityInfo) cities.get(i)).name + ((CityInfo) cities.get(i)).suffix)) {
	            found = true;
            	CityInfo city = ((CityInfo) cities.get(i));
            	Intent intent = new Intent();
	            Bundle bundle = new Bundle();
	            bundle.putString("city", typedName);
            	//输入城市名称添加地区名称
            	String child = city.name;
        		if (city.suffix != null)
        			child += city.suffix;
				bundle.putString("child",child);
		        bundle.putInt("lon", city.lon);
		        bundle.putInt("lat", city.lat);
		        bundle.putInt("scale", 11);
		        bundle.putString("pinyin", city.pinyin);
	            intent.putExtras(bundle);
	            setResult(2, intent);
	            finish();
            }
        }
        // Blank input and an unknown name get different toasts; typedName comes from toString, so
        // it is never null here.
        if (!found) {
            if (typedName != null && !"".equals(typedName)) {
                Toast.makeText(this, getString(R.string.city_name_error), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.city_no_name), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * State.setState takes scale first, then lon and lat; the caller sees result code 3001 with no
     * data intent.
     */
    final void applyState(int lon, int lat, int scale) {

        mapState.setState(scale, lon, lat);
        setResult(3001);
        finish();
    }
    
    /**
   	 * 构建搜索列表数据
   	 */
    private void buildSearchList() {
		for (int i = 0; i < cities.size(); i++) {
			// Uses the same Taiwan rule as confirmCity, so suggestions never offer a city that
			// confirmCity would reject.
			if(mode == 1 || !((CityInfo) cities.get(i)).name.equalsIgnoreCase(getString(R.string.city_taiwan))){
				String name = ((CityInfo) cities.get(i)).name;
				cityNames.add(name);
				cityIds.add(((CityInfo) cities.get(i)).id);
			}
		}
	}
}
