/*
 * Collects the string constants shared across screens and the readers of values saved at login.
 * Each preference-backed getter goes through get, which opens a private SharedPreferences file and
 * returns a default when the key is absent. The file name and the key are both chosen from the
 * constants above. The user fields (id, mobile, company, name, image, admin flag) live in the file
 * named by XBMT_COOKIE. Some getters read no stored data at all and return string resources or
 * fixed constants.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirarex.panyun.R;

/**
 * Shared constants (Intent extra keys, SharedPreferences names/keys, request values, local status
 * labels) and getters for the values stored at login.
 */
public class Params {

    // SharedPreferences files and keys
    public static final String XBMT_COOKIE = "XBMT_COOKIE";
    /**
     * Key strings for the user fields kept in the XBMT_COOKIE file; changing any value makes the
     * getters miss data already saved under the old key.
     */
    public static final String USER_ID = "USER_ID";
    public static final String USER_MOBILE = "USER_MOBILE";
    public static final String USER_COMPANYID = "USER_COMPANYID";
    public static final String USER_NANME = "USER_NANME";
    public static final String USER_IMG = "USER_IMG";
    public static final String USER_ISADMIN = "USER_ISADMIN";
    public static final String COMPANYISRZ = "COMPANYISRZ";
    public static final String LOGIN_COOKIE = "LOGIN_COOKIE";
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    /**
     * AUTHKEY, LOGINFLAG and INVITECODEFLAG each name both a preferences file and the single key
     * read from it.
     */
    public static final String AUTHKEY = "AUTHKEY";
    public static final String LOGINFLAG = "LOGINFLAG";
    public static final String INVITECODEFLAG = "INVITECODEFLAG";
    /**
     * JPUSH_ISOPEN is the file name and JPUSH_OPENED the key within it; getPushisopen reads them
     * together.
     */
    public static final String JPUSH_ISOPEN = "JPUSH_ISOPEN";
    public static final String JPUSH_OPENED = "JPUSH_OPENED";

    // Intent extra keys
    public static final String ARTICLE_ID = "ARTICLE_ID";
    /**
     * Intent extra keys only have to match between the sender's putExtra and the receiver's get
     * call, so renaming one side alone loses the extra.
     */
    public static final String BUYER = "BUYER";
    public static final String BUYERID = "BUYERID";
    public static final String SELLER = "SELLER";
    public static final String SELLERID = "SELLERID";
    public static final String CATEGORYID = "CATEGORYID";
    public static final String CATEGORYNAME = "CATEGORYNAME";
    public static final String CATEGORYPLACE = "CATEGORYPLACE";
    public static final String CATEGORY_PRICE_OR_COUNT = "CATEGORY_PRICE_OR_COUNT";
    public static final String CATEGORY_PUT_OR_GET = "CATEGORY_PUT_OR_GET";
    public static final String CATEGORY_QUALITYLIST = "CATEGORY_QUALITYLIST";
    public static final String COMPANYCOLLECT_ID = "COMPANYCOLLECT_ID";
    public static final String COMPANY_ID = "COMPANY_ID";
    public static final String COMPANY_NAME = "COMPANY_NAME";
    public static final String DELIVERY_ID = "DELIVERY_ID";
    public static final String HOMEPAGESTAUE = "HOMEPAGESTAUE";
    public static final String ISCOLLECTION = "ISCOLLECTION";
    public static final String ISCOLLECTIONLIST = "ISCOLLECTIONLIST";
    public static final String ISHOMPAGETOLOGIN = "ISHOMPAGETOLOGIN";
    public static final String ISOVER_FLAG = "ISOVER_FLAG";
    public static final String IS_MATCH = "IS_MATCH";
    public static final String MANAGER_ID = "MANAGER_ID";
    public static final String NEWS_ID = "NEWS_ID";
    public static final String ORDER_ID = "ORDER_ID";
    public static final String ORDER_LISTTODETAILS = "ORDER_LISTTODETAILS";
    public static final String ORDER_STATUE = "ORDER_STATUE";
    public static final String ORDER_STATUETYPE = "ORDER_STATUETYPE";
    public static final String OVER_PASSFLAG = "OVER_PASSFLAG";
    public static final String PASSFLAG = "PASSFLAG";
    public static final String PASSMOBULE = "PASSMOBULE";
    public static final String PAY_ID = "PAY_ID";
    public static final String PRODUCT_ID = "PRODUCT_ID";
    public static final String PRODUCT_NAME = "PRODUCT_NAME";
    public static final String PRODUCT_PRICE = "PRODUCT_PRICE";
    public static final String PUT_PRODUCT = "PUT_PRODUCT";
    public static final String PUT_TOLIST = "PUT_TOLIST";
    public static final String SETTLEMENT_ID = "SETTLEMENT_ID";
    public static final String STORE_ID = "STORE_ID";
    public static final String TRADEAREA_ID = "TRADEAREA_ID";
    public static final String TRADEAREA_NAME = "TRADEAREA_NAME";
    public static final String UPDOWN_MONTH = "UPDOWN_MONTH";
    public static final String UPDOWN_STREAM = "UPDOWN_STREAM";
    public static final String URL = "URL";

    // Extra values
    public static final String PUT_PRODUCT_TYPE = "0";// PutProductActivity: "0" = supply tab
    /**
     * PUT_BUY_TYPE, CATEGORYGET and DOWNSTREAM_VALUE are the "1" counterparts of the "0" values
     * just above them.
     */
    public static final String PUT_BUY_TYPE = "1";
    public static final String CATEGORYPUT = "0";// SurePutActivity: "0" = sell product
    public static final String CATEGORYGET = "1";
    public static final String UPSTREAM_VALUE = "0";// seller side: service fee shown negative
    public static final String DOWNSTREAM_VALUE = "1";

    // Request values
    public static final String PRODUCT = "0";
    /**
     * Several request constants share the same text: PRODUCT, MANAGER_PRODUCT and
     * COLLECTION_PRODUCT are all "0", so a value alone does not tell which set it came from. The
     * test builds a list path as PRODUCT followed by "-0-0-0-2-10".
     */
    public static final String BUYINFO = "1";
    public static final String MANAGER_PRODUCT = "0";
    public static final String MANAGER_BUYINFO = "1";
    /**
     * The five COLLECTION_ values are the distinct strings "0" through "4".
     */
    public static final String COLLECTION_PRODUCT = "0";
    public static final String COLLECTION_BUYINFO = "1";
    public static final String COLLECTION_COMPANY = "2";
    public static final String COLLECTION_MANAGER = "3";
    public static final String COLLECTION_NEWS = "4";
    public static final String IMG_ADS = "0";// AdType
    public static final String MAIN_ADS = "0";// Position: home banner

    // Buy-info time labels (local)
    public static final String BUYINFO_NOTSTART = "未开始";
    public static final String BUYINFO_STARTING = "进行中";
    public static final String BUYINFO_NOTIME = "不足一天";
    public static final String BUYINFO_OVER = "已结束";

    // Order labels (local; differ from the server codes "0".."3")
    public static final String ORDER_WAITE = "待确认";
    public static final String ORDER_CANCLE = "已取消";
    public static final String ORDER_GOING = "执行中";
    public static final String ORDER_OVER = "已终止";
    public static final String ORDER_COMPLETE = "已完成";
    public static final String ORDER_DELETE = "已删除";

    // Product states: WAITE/PUTED are the server codes of my/product/list, WAITDO/CANCLE local labels
    public static final String PRODUCT_WAITE = "0";
    public static final String PRODUCT_PUTED = "1";
    public static final String PRODUCT_WAITDO = "审核中";
    public static final String PRODUCT_CANCLE = "审核未通过";

    /**
     * getTel and getLogo return these regardless of the context passed in.
     */
    private static final String SERVICE_TEL = "4008008888";
    private static final String LOGO_PATH = "/img/logo.png";

    /**
     * Shared reader for every preference-backed getter: MODE_PRIVATE keeps the file to this app,
     * and def is returned when the key has never been written.
     */
    private static String get(Context context, String file, String key, String def) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, def);
    }

    public static String getAuthKey(Context context) {
        // An empty string means no key has been stored yet.
        return get(context, AUTHKEY, AUTHKEY, "");
    }

    public static String getLoginFlag(Context context) {
        // Defaults to "0" when nothing has been saved, the same default as getInviteCodeFlag and
        // getUserIsadmin.
        return get(context, LOGINFLAG, LOGINFLAG, "0");
    }

    public static String getInviteCodeFlag(Context context) {
        return get(context, INVITECODEFLAG, INVITECODEFLAG, "0");
    }

    public static String getPushisopen(Context context) {
        // Defaults to "1" rather than "0", unlike the other flag getters, so an absent value reads
        // the opposite way.
        return get(context, JPUSH_ISOPEN, JPUSH_OPENED, "1");
    }

    public static String getUserId(Context context) {
        // Returns "" when no value has been stored under USER_ID.
        return get(context, XBMT_COOKIE, USER_ID, "");
    }

    public static String getUserMobile(Context context) {
        return get(context, XBMT_COOKIE, USER_MOBILE, "");
    }

    public static String getUserCompanyid(Context context) {
        return get(context, XBMT_COOKIE, USER_COMPANYID, "");
    }

    public static String getUserName(Context context) {
        return get(context, XBMT_COOKIE, USER_NANME, "");
    }

    public static String getUserImg(Context context) {
        return get(context, XBMT_COOKIE, USER_IMG, "");
    }

    public static String getUserIsadmin(Context context) {
        return get(context, XBMT_COOKIE, USER_ISADMIN, "0");
    }

    public static String getAgreemtn(Context context) {
        // Reads the text from string resources, so it follows the device's configuration rather
        // than anything stored at login.
        return context.getString(R.string.agreement_text);
    }

    public static String getStep(Context context) {
        return context.getString(R.string.company_step_text);
    }

    public static String getTel(Context context) {
        return SERVICE_TEL;
    }

    public static String getLogo(Context context) {
        return LOGO_PATH;
    }
}
