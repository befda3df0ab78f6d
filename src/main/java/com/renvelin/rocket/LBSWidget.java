/*
 * Loads a widget package from a directory. The constructor reads config.xml with an XML pull
 * parser into metadata fields, then resolves the start, icon, preload and fusion-search pages to
 * absolute paths. When a configured file is absent, it falls back to fixed default file names.
 * Failures are recorded as a STATE_ code in mStatus rather than thrown, and the constructor
 * returns at the first fatal state, so later fields keep whatever they held then. Paths are joined
 * by plain concatenation, so the package directory must end with a separator; afterwards
 * everything is read through getters.
 */
package com.renvelin.rocket;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 程序包的config.xml文件的定义
 */
public class LBSWidget {
	// 返回状态的定义
    public static final int STATE_OK = 0;
	/**
	 * Only a status of 0 lets the constructor go on after parsing; any nonzero code set by
	 * parseConfigXml makes it return at once.
	 */
	public static final int STATE_NOAPPLICATION = 1;
	public static final int STATE_NOCONFIG = 2;
	public static final int STATE_NOSTARTPAGE = 3;
	public static final int STATE_NOPRELOADPAGE = 4;
	public static final int STATE_CONFIG_XMLMALFORMED = 5;
	public static final int STATE_CONFIG_ROOTMALFORMED = 6;
	public static final int STATE_INVALID_APPURL = 7;

	/** 程序包文件名称定义 */
	private static final String CONFIG_FILE = "config.xml";
	/** 程序包默认的icon文件名 */
	private static final String[] defaultIcons = {
		"icon.png",
		"icon.gif",
		"icon.jpg",
		"icon.ico"
	};
	/** 程序包默认的启动页面文件名 */
	private static final String[] defaultStartPages = {
		"index.html",
		"index.htm",
		"index.xhtml"
	};
    /**
     * Candidate preload page names, tried in array order when config.xml gives no preload src or
     * the file it names does not exist.
     */
    private static final String[] defaultPreLoadPages = {
        "preload.html",
        "preload.htm",
        "preload.xhtml"
    };
	/** 程序包默认的融合搜索页面文件名 */
	private static final String[] defaultFusionSearchPages = {
		"fusionsearch.html",
		"fusionsearch.htm",
		"fusionsearch.xhtml"
	};

	/** 程序包作者信息 */
	private String mAuthor = "";
	/** 程序包描述 */
	private String mDescription = "";
	/** 程序包昵称 */
	private String mName = "";
	/** 程序包名称 */
	private String mShortName = "";
	/** 程序包版本号 */
	private String mVersion = "";
	/** 程序包ID */
	private String mId = "";
	/** 程序包发布者E-MAIL */
	private String mAuthorEmail = "";
	/** 程序包发布者信息页面 */
	private String mAuthorHref = "";
	private Object mPreferences = null;
	/** 缺省的程序包高度 */
	private long mHeight = 0;
	/** 缺省的程序包宽度 */
	private long mWidth = 0;
	/** 解析的返回状态 */
	private int mStatus = 0;
	/** 程序包的Icon文件的完全路径 */
	private String mIconPath = null;
	/** 程序包的启动页面的完全路径 */
	private String mStartPagePath = null;
    /**
     * Holds the relative preload src from config.xml until the constructor replaces it with the
     * absolute path, a default page, or null when neither exists.
     */
    private String mPreLoadPath = null;
	/** 程序包的融合搜索页面的完全路径 */
	private String mFusionSearchPath = null;
	/**
	 * Comes from the mode attribute of the first launchMode element and stays 0 when that element
	 * or attribute is absent.
	 */
	private int mLaunchMode = 0;

	/**
	 * 解析程序包目录下的config.xml并确定各页面路径
	 */
	public LBSWidget(String wgtPath, int width, int height) {
		// Nonzero sizes passed in take precedence; parseConfigXml replaces both width and height
		// from the root element's attributes if either one passed here is 0.
		mWidth = width;
		mHeight = height;
	    // 程序包需要具备通用的配置文件,config.xml
	    String configPath =checkFilePath(wgtPath, CONFIG_FILE);
	    if (configPath == null) {
	        // 如果config.xml不存在,程序包不合法
	        mStatus = STATE_NOCONFIG;
	    } else {
	        // On success this leaves relative src values in mStartPagePath, mIconPath and
	        // mPreLoadPath, which the steps below turn into absolute paths.
	        parseConfigXml(configPath);
	        if (mStatus != 0) {
	            return;
	        }

	        // 赋融合搜索页面地址
	        mFusionSearchPath = getDefaultFusionSearchPagePath(wgtPath);

	        // 如果配置文件里提供的StartPage还存在则返回原有的path,所以使用当前的路径和配置文件取得的页面路径进行组合
	        //如果有相关请求页面请求不到，再从默认路径去找
	        String startPagePath = checkFilePath(wgtPath, mStartPagePath);
	        if (startPagePath == null) {
	            startPagePath = getDefaultStartPagePath(wgtPath);
	            // A missing start page is fatal, so the status becomes STATE_NOSTARTPAGE and the
	            // icon and preload fields stay as read from config.xml.
	            if (startPagePath == null) {
	                mStatus = STATE_NOSTARTPAGE;
	                return;
	            }
	        }
	        mStartPagePath = startPagePath;

	        // 取得程序包的icon文件路径，如果存在的话
	        String iconPath = checkFilePath(wgtPath, mIconPath);
	        // The icon is optional: mIconPath may end up null without changing the status.
	        if (iconPath == null) {
	        	iconPath = getDefaultIconPath(wgtPath);
	        }
	        mIconPath = iconPath;

            // 如果提供了preload页面的路径验证文件的存在,否则使用缺省页面
            String preLoadPath = checkFilePath(wgtPath, mPreLoadPath);
            if (preLoadPath == null) {
                preLoadPath = getDefaultPreLoadPagePath(wgtPath);
            }
            mPreLoadPath = preLoadPath;
            // Unlike the icon, a missing preload page sets STATE_NOPRELOADPAGE, although every
            // other path has already been resolved by this point.
            if (mPreLoadPath == null) {
                mStatus = STATE_NOPRELOADPAGE;
            }
	    }
	}

	private String checkFilePath(String rootPath, String path) {
	    // No separator is inserted, e.g. "/data/w/" + "index.html". A null path concatenates as
	    // the text "null", so an unset src checks for a file of that name.
	    String absPath = rootPath + path;
	    File f = new File(absPath);
	    if (!f.exists()) {
	        return null;
	    }
	    return absPath;
	}
	
	/**
	 * Returns the first default name that exists, in array order, so fusionsearch.html wins over
	 * fusionsearch.htm when both exist; returns null if none exists.
	 */
	private String getDefaultFusionSearchPagePath(String wgtPath) {

		String startPagePath;
		for (int i = 0; i < defaultFusionSearchPages.length; i++) {
			startPagePath = checkFilePath(wgtPath, defaultFusionSearchPages[i]);
			if (startPagePath != null) {
				return startPagePath;
			}
		}
		return null;
	}
	
	/**
	 * Same first-match search as above, over the default icon names.
	 */
	private String getDefaultIconPath(String wgtPath) {

		String startPagePath;
		for (int i = 0; i < defaultIcons.length; i++) {
			startPagePath = checkFilePath(wgtPath, defaultIcons[i]);
			if (startPagePath != null) {
				return startPagePath;
			}
		}
		return null;
	}

	/**
	 * Same first-match search, over the default preload page names.
	 */
	private String getDefaultPreLoadPagePath(String wgtPath) {
	    String preLoadPagePath;
	    for (int i = 0; i < defaultPreLoadPages.length; i++) {
	        preLoadPagePath = checkFilePath(wgtPath, defaultPreLoadPages[i]);
	        if (preLoadPagePath != null) {
	            return preLoadPagePath;
	        }
	    }
	    return null;
	}

	/**
	 * Same first-match search, over the default start page names.
	 */
	private String getDefaultStartPagePath(String wgtPath) {

		String startPagePath;
		for (int i = 0; i < defaultStartPages.length; i++) {
			startPagePath = checkFilePath(wgtPath, defaultStartPages[i]);
			if (startPagePath != null) {
				return startPagePath;
			}
		}
		return null;
	}

	/**
	 * 获取属性,数据按整数取出,不存在时返回0
	 * 
	 * @param parser XmlPullParser实例
	 * @param name String 属性名称
	 * @return long 属性值
	 */
	private long getLongAttribute(XmlPullParser parser, String name) {
		// A null namespace tells XmlPullParser not to check namespaces when matching the attribute
		// name.
		String value = parser.getAttributeValue(null, name);
		if (value == null)
			return 0;
		// The value must fit in an int. A non-numeric value throws NumberFormatException, which
		// the catch-all in parseConfigXml turns into STATE_CONFIG_XMLMALFORMED.
		return Integer.parseInt(value);
	}

	/**
	 * 获取属性
	 * 
	 * @param parser XmlPullParser实例
	 * @param name String 属性名称
	 * @return String 属性值
	 */
	private String getStringAttribute(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		if (value == null)
			return "";
		// Attribute text is normalized the same way as element text.
		return getTextContent(value);
	}
    
	/**
	 * Turns each CR, LF and tab into a space, trims, then collapses runs of spaces to one. For
	 * example, "  a\n\t b " becomes "  a   b ", then "a   b", then "a b". Null gives "".
	 */
	private String getTextContent(String text) {
		if (text == null)
			return "";
        
		text = text.replaceAll("\\r|\\n|\\t", " ");
		text = text.trim();
		char[] chars = text.toCharArray();
		char lasttext = 0;
		int len = chars.length;
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < len; i++) {
			// lasttext starts as 0, so a space is dropped only when the character kept just before
			// it was also a space.
			if (lasttext == ' ' && chars[i] == ' ') {
				continue;
			} else {
				lasttext = chars[i];
				strBuffer.append(lasttext);
			}
		}
		return new String(strBuffer);
	}

	/**
	 * 解析config.xml配置文件
	 */
	private void parseConfigXml(String path) {
		File configFile = new File(path);
		FileReader configReader = null;
		// A file that cannot be opened yields STATE_NOCONFIG before any parsing starts.
		try {
			configReader = new FileReader(configFile);
		} catch (FileNotFoundException e) {
			Log.d("LBSWidget", "new FileReader fail.", e);
			mStatus = STATE_NOCONFIG;
			return;
		}

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(configReader);

			boolean isFirstName = true;
			boolean isFirstDescription = true;
			boolean isFirstAuthor = true;
			boolean isFirstContent = true;
			boolean isFirstIcon = true;
			boolean isFirstPreLoad = true;
			boolean isFirstLaunchMode = true;
			// 确认XML配置文件的根标签
			XmlUtils.beginDocument(parser, "widget");
			// version and id are read from the root element's attributes while the parser is still
			// positioned on it.
			mVersion = getStringAttribute(parser, "version");
			mId = getStringAttribute(parser, "id");
			if (mWidth == 0 || mHeight == 0) {
			    mHeight = getLongAttribute(parser,"height");
			    mWidth = getLongAttribute(parser,"width");
			}

			String tag;
			while (true) {
				// The loop exits only when getName() yields null after advancing; every other
				// element, whether matched or not, goes round again.
				XmlUtils.nextElement(parser);
				tag = parser.getName();
				if (tag == null)
					break;
				// 如果存在多个同名标签节点,只取第一个标签的数据
				if (isFirstName == true && "name".equals(tag)) {
					mShortName = getStringAttribute(parser, "short");
					// next() steps onto the element's content; if that is not text (an empty
					// element or a child first), mName keeps its default "".
					if (parser.next() == XmlPullParser.TEXT)
						mName = getTextContent(parser.getText());
					isFirstName = false;
					continue;
				}
				if (isFirstDescription == true && "description".equals(tag)) {
					if (parser.next() == XmlPullParser.TEXT)
						mDescription = getTextContent(parser.getText());
					isFirstDescription = false;
					continue;
				}
				if (isFirstAuthor == true && "author".equals(tag)) {
					mAuthorEmail = getStringAttribute(parser, "email");
					mAuthorHref = getStringAttribute(parser, "href");
					if (parser.next() == XmlPullParser.TEXT)
						mAuthor = getTextContent(parser.getText());
					isFirstAuthor = false;
					continue;
				}
				if (isFirstContent == true && "content".equals(tag)) {
					// Unlike icon and preload, a content element without src sets mStartPagePath
					// to null, which the constructor then resolves to a default page.
					mStartPagePath = parser.getAttributeValue(null, "src");
					isFirstContent = false;
					continue;
				}
				if (isFirstIcon == true&& "icon".equals(tag)) {
					String srcText = parser.getAttributeValue(null, "src");
					if (srcText != null)
						mIconPath = srcText;
					isFirstIcon = false;
					continue;
				}
				if (isFirstPreLoad == true && "preload".equals(tag)) {
				    String srcText = parser.getAttributeValue(null, "src");
				    if (srcText != null) {
				        mPreLoadPath = srcText;
				    }
				    isFirstPreLoad = false;
				    continue;
				}
				// 读取启动模式配置，如果没有“mode”属性默认为0
				if (isFirstLaunchMode == true && "launchMode".equals(tag)) {
					String modeText = parser.getAttributeValue(null, "mode");
				    if (modeText != null) {
				    	// A non-numeric mode throws NumberFormatException, which the generic catch
				    	// below reports as STATE_CONFIG_XMLMALFORMED.
				    	mLaunchMode = Integer.parseInt(modeText);
				    }
				    isFirstLaunchMode = false;
				    continue;
				}
			}
		} catch (XmlPullParserException e) {
            String xmlError = e.toString();
            // Parser errors whose text contains "mismatched tag" after index 0 map to
            // STATE_CONFIG_ROOTMALFORMED; every other parser error maps to
            // STATE_CONFIG_XMLMALFORMED.
            int ipos = xmlError.indexOf("mismatched tag");
            if (ipos > 0) {
                mStatus = STATE_CONFIG_ROOTMALFORMED;
            } else {
                mStatus = STATE_CONFIG_XMLMALFORMED;
            }
			Log.d("LBSWidget", "XmlPullParserException.", e);
		} catch (IOException e) {
			// An IOException marks the config as unreadable.
			Log.d("LBSWidget", "IOException", e);
			mStatus = STATE_NOCONFIG;
		} catch (Exception e) {
			Log.d("LBSWidget", "Exception", e);
			mStatus = STATE_CONFIG_XMLMALFORMED;
		}finally{
			// The reader is closed on every path out of parsing; a failure to close is only logged
			// and leaves mStatus unchanged.
			if (configReader != null) {
				try {
					configReader.close();
				} catch (IOException e) {
					Log.d("LBSWidget", "close:IOException", e);
				} catch (Exception e) {
					Log.d("LBSWidget", "close:Exception", e);
				}
			}
		}
	}

	/**
	 * 取得程序包的作者信息
	 * 
	 * @return String 程序包的作者信息
	 */
	public String getAuthor() {
		return mAuthor;
	}

	/**
	 * 取得程序包的作者的电子邮件
	 * 
	 * @return String 程序包的作者的电子邮件
	 */
	public String getAuthorEmail() {
		return mAuthorEmail;
	}

	/**
	 * 取得程序包的作者的个人信息页面
	 * 
	 * @return String 程序包的作者的个人信息页面
	 */
	public String getAuthorHref() {
		return mAuthorHref;
	}

	/**
	 * 取得程序包的描述信息
	 * 
	 * @return String 程序包的描述信息
	 */
	public String getDescription() {
		return mDescription;
	}
	
	/**
	 * 取得程序包的融合搜索页面
	 * @return String 程序包的融合搜索页面
	 */
	public String getFusionSearchPath() {
		return mFusionSearchPath;
	}

	/**
	 * 取得程序包窗口显示时的高度
	 * 
	 * @return long 程序包窗口显示时的高度
	 */
	public long getHeight() {
		// Either the size passed to the constructor or, when either passed value was 0, the root
		// element's attribute; it is 0 if that attribute is missing too.
		return mHeight;
	}

	/**
	 * 取得程序包的icon文件的路径
	 * 
	 * @return String 程序包的icon文件的路径
	 */
	public String getIconPath() {
		return mIconPath;
	}

	/**
	 * 取得程序包的ID
	 * 
	 * @return String 程序包的ID
	 */
	public String getId() {
		return mId;
	}

	/**
	 * 取得程序包的启动模式
	 * @return int 程序包的启动模式
	 */
	public int getLaunchMode() {
		return mLaunchMode;
	}
	/**
	 * 取得程序包的全名
	 * 
	 * @return String 程序包的全名
	 */
	public String getName() {
		return mName;
	}

	/** The widget's name as the apps around it name it. */
	public String getAppName() {
		// Returns the same field as getName, the text of the name element, not its short
		// attribute.
		return mName;
	}

    /**
     * 取得程序包的预加载页面
     *
     * @return String 程序包的预加载页面路径
     */
    public String getPreLoadPath() {
        return mPreLoadPath;
    }

	/**
	 * 取得程序包的偏好设置信息
	 * 
	 * @return Object 程序包的偏好设置信息
	 */
	public Object getPreferences() {
		return mPreferences;
	}

	/**
	 * 取得程序包的短名称
	 * 
	 * @return String 程序包的短名称
	 */
	public String getShortName() {
		return mShortName;
	}

	/**
	 * 取得程序包的起始页面
	 * 
	 * @return String 程序包的起始页面
	 */
	public String getStartPagePath() {
		// After a successful constructor this is an absolute path; after an early failure it may
		// still hold the raw src or null.
		return mStartPagePath;
	}

	/**
	 * 程序包的解析状态
	 * @return int 程序包的解析状态
	 */
	public int getStatus() {
		// 0 means parsing succeeded and the start and preload pages were found; check this before
		// relying on any path getter.
		return mStatus;
	}

	/**
	 * 取得程序包的版本号
	 * 
	 * @return String 程序包的版本号
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * 取得程序包窗口显示时的宽度
	 * 
	 * @return long 程序包窗口显示时的宽度
	 */
	public long getWidth() {
		return mWidth;
	}
}
