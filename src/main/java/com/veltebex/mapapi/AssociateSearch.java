/*
 * Fetches keyword suggestions for a city: getAssociateSearchKey builds a GBK-encoded query,
 * requests it synchronously and hands the reply to SearchResultParser, which fills the results
 * list the method returns.
 */
package com.veltebex.mapapi;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lingtumap.net.NetRequestFunc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 关键字联词搜索
 */
public class AssociateSearch {
  	/**
  	 * Filled by SearchResultParser, whose constructor replaces it with a new list on each call.
  	 */
  	List results = null;

	/**
	 * 关键字联词搜索
	 * @param CityName /城市   ； KeyWord / 关键词   ；  count / 条数
	 */
	public List getAssociateSearchKey( String CityName, String KeyWord, int count)
	{			
		try {
				String query;
				
				query =  "city=" + URLEncoder.encode(CityName.toString(), "GBK")  + 
				"&word=" + URLEncoder.encode(KeyWord.toString(), "GBK")   + 
				"&num=" + Integer.toString(count) + "&type=" + "1";								
				
				StringBuffer reqst = new StringBuffer( query );		
				String url = Constant.ASSOCIATESEARCH_HOST + reqst;
				
				String response = NetRequestFunc.NetSyncRequestForString(url);
				if (null == response )
					return null;

				SearchResultParser parser = new SearchResultParser( this,response );
				parser.parse();
				
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// After an encoding error this is whatever an earlier call left, or null on first use.
		return results;
	}
}
